/*
 * Static helpers that read and write asset form object rows through the task DAO of the Room
 * database, either by calling a DAO method directly or by building raw SQL and walking a Cursor by
 * hand. The cursor readers copy named columns into AssetFormObject instances, and the filter
 * queries build SQL text whose "?" placeholders must line up, in order, with an args array. Sync
 * payloads come from getDraftJson and getDoneJson, which emit each matching row and then the rows
 * reached through its child-record and subform widgets, found by loadObjectTree and
 * collectWidgetRecords calling each other. Each method takes the database as its last argument,
 * and the class keeps no state between calls.
 */
package com.cysavex.room.app;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.dao.TaskDao;

import app.analytics.AnalyticsTracker;
import app.form.widget.BaseWidget;
import app.form.widget.ChildRecordsField;
import app.form.widget.SubformWidget;
import app.util.WidgetFactory;
import app.activitylog.AssetLogEntry;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and no instance methods, so every call depends only on its arguments and the
 * database contents.
 */
public class AssetFormObjectRepo {

    /**
     * Delegates to findByParent with the key unchanged and returns the DAO's list as is.
     */
    public static List<AssetFormObject> getObjectsByKey(String key, AndromedaDB andromedaDB) {
        return andromedaDB.getTaskDao().findByParent(key);
    }

    /**
     * Parses JSON array text into a list of strings, such as uid lists stored as widget values. A
     * null input gives an empty list. On malformed JSON the stack trace is printed and the list
     * keeps whatever elements were added before the failure.
     */
    private static List<String> parseStringArray(String json, AndromedaDB andromedaDB) {
        List<String> uidList = new ArrayList<>();
        if (json == null) {
            return uidList;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                uidList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uidList;
    }

    /**
     * Builds a JSON array with one {"afoid": id} object per deleted-record id of type "A". For
     * example, ids "x1" and "x2" give [{"afoid":"x1"},{"afoid":"x2"}]. Any exception is printed
     * and the objects built so far are still returned.
     */
    public static JSONArray getAfoIdJson(AndromedaDB andromedaDB) {
        JSONArray afoIdJson = new JSONArray();
        try {
            List<String> ids = andromedaDB.getDeletedRecordDao().findIdsByType("A");
            for (String value : ids) {
                JSONObject curobj = new JSONObject();
                curobj.put("afoid", value);
                afoIdJson.put(curobj);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return afoIdJson;
    }

    /**
     * Returns one AssetLogEntry per row the DAO cursor yields for the given ids. Column indexes
     * are looked up once, before the loop, and the cursor is closed after the last row.
     */
    public static List<AssetLogEntry> readFormSummaries(List<String> ids, AndromedaDB andromedaDB) {
        List<AssetLogEntry> objectList = new ArrayList<>();
        Cursor cursor = andromedaDB.getTaskDao().getCursorByGuids(ids);
        int formId = cursor.getColumnIndex("form_id");
        int formName = cursor.getColumnIndex("form_name");
        int appId = cursor.getColumnIndex("app_id");
        int appVersion = cursor.getColumnIndex("app_version");
        int appVersionStatus = cursor.getColumnIndex("app_version_status");
        int accountId = cursor.getColumnIndex("account_id");
        int assetName = cursor.getColumnIndex("asset_name");
        int afoId = cursor.getColumnIndex("asset_form_object_id");

        // On an empty cursor moveToFirst leaves the position past the end, so isAfterLast is true
        // and the loop body never runs, giving an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AssetLogEntry log = new AssetLogEntry();
            log.setUserId(cursor.getInt(formId));
            log.setUserName(cursor.getString(formName));
            log.setAppId(cursor.getInt(appId));
            log.setAppVersion(cursor.getString(appVersion));
            log.setAppVersionStatus(cursor.getInt(accountId));
            log.setFormName(cursor.getString(appVersionStatus));
            log.setAssetName(cursor.getString(assetName));
            log.setFormObjectId(cursor.getString(afoId));

            objectList.add(log);
            cursor.moveToNext();
        }
        cursor.close();
        return objectList;
    }

    /**
     * Each of the uid lookups below gets the task DAO and returns its result unchanged; whether a
     * missing uid gives null or zero is decided by the DAO.
     */
    public static AssetFormObject getObjectByUid(String uid, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.findByGuid(uid);
    }

    public static int countByUid(String uid, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.countByGuid(uid);
    }

    public static int getIdByUid(String uid, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.getIdByGuid(uid);
    }

    public static String getStatusByUid(String uid, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.getStatusByGuid(uid);
    }

    /**
     * Returns top-level rows (no parent uid) of one app, form and status, narrowed by a
     * caller-built join clause and where fragment. Status is escaped inline, so it uses no
     * placeholder slot. For example, filterArgs ["a","b"] with constraint "Pump" gives args
     * ["a","b","%pump%","%pump%"].
     */
    public static List<AssetFormObject> queryObjectsByFilterList(int appId, String status, int formId, String constraint, String join, String filteredFieldVal, List<String> filterArgs, AndromedaDB andromedaDB) {
        // The filter fragment is appended last and its "?" placeholders must line up with filterArgs,
        // because those values fill the first args slots in order.
        String query = "select * from AssetFormObjectsTable as afo ,formsTable as forms" + join + " where afo.asset_form_id= forms.form_id and forms.form_app_id = " + appId + "  and afo.asset_status=" + DatabaseUtils.sqlEscapeString(String.valueOf(status)) + " AND form_id=" + formId + "  AND key_parent_object_asset_uid IS NULL AND " + filteredFieldVal;
        String[] args;
        // A non-empty constraint adds a title-or-subtitle LIKE test; both the columns and the
        // pattern are lower-cased, so the match ignores case.
        if (!TextUtils.isEmpty(constraint)) {
            query = query + " AND ( lower(asset_form_object_title) like ?  OR lower(asset_form_object_subtitle) like ? )";
            args = new String[filterArgs.size() + 2];
            for (int i = 0; i < filterArgs.size(); i++) {
                args[i] = filterArgs.get(i);
            }
            // The two LIKE values take the last two slots because their placeholders are appended
            // after the caller's filter fragment.
            args[args.length - 2] = "%" + constraint.toLowerCase() + "%";
            args[args.length - 1] = "%" + constraint.toLowerCase() + "%";
        } else {
            // Without a constraint the args are exactly the filter values, so the fragment's
            // placeholder count must equal filterArgs.size().
            args = new String[filterArgs.size()];
            for (int i = 0; i < filterArgs.size(); i++) {
                args[i] = filterArgs.get(i);
            }
        }
        return runFilterQuery(query, args, andromedaDB);
    }

    /**
     * Appends, for each element of childRecords, every object in its "tfo" object's "childs" array
     * to itemObject, in order, and returns the same itemObject. For example, two records with 2
     * and 3 childs add 5 objects after those already present. A null childRecords returns
     * itemObject unchanged.
     */
    public static JSONArray collectChildRecords(JSONArray childRecords, JSONArray itemObject, AndromedaDB andromedaDB) {
        if (childRecords == null) return itemObject;

        for (int i = 0; i < childRecords.length(); i++) {
            JSONArray childs = childRecords.optJSONObject(i).optJSONObject("tfo").optJSONArray("childs");
            for (int j = 0; j < childs.length(); j++) {
                itemObject.put(childs.optJSONObject(j));
            }

        }

        return itemObject;
    }

    public static boolean existsByUid(String uid, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.existsByGuid(uid);
    }

    /**
     * Reports whether the top-level row with this uid in the given app and form also passes the
     * caller's join and filter fragment; true means the query returned at least one row.
     */
    public static boolean hasMatchingObject(int appId, int formId, String uid, String join, String filteredFieldVal, List<String> filterArgs, AndromedaDB andromedaDB) {
        // uid is escaped inline, so args holds only the values for the placeholders in join and
        // filteredFieldVal, in the same order.
        String query = "select afo.asset_form_object_id from AssetFormObjectsTable as afo ,formsTable as forms" + join + " where afo.asset_form_id= forms.form_id and forms.form_app_id = " + appId + "  AND form_id=" + formId + "  AND key_parent_object_asset_uid IS NULL AND afo.asset_form_object_uid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uid)) + " AND " + filteredFieldVal;
        String[] args = new String[filterArgs.size()];
        for (int i = 0; i < filterArgs.size(); i++) {
            args[i] = filterArgs.get(i);
        }
        SimpleSQLiteQuery sqlQuery = new SimpleSQLiteQuery(query, args);
        TaskDao dao = andromedaDB.getTaskDao();
        Cursor cursor = dao.queryCursor(sqlQuery);
        // The cursor is closed on both branches before returning, so no path leaves it open.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public static long disableForeignKeys(AndromedaDB andromedaDB) {
        SimpleSQLiteQuery pragma = new SimpleSQLiteQuery("PRAGMA foreign_keys = OFF", null);
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.executeQuery(pragma);
    }

    public static long enableForeignKeys(AndromedaDB andromedaDB) {
        SimpleSQLiteQuery pragma = new SimpleSQLiteQuery("PRAGMA foreign_keys = ON", null);
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.executeQuery(pragma);
    }

    /**
     * Writes the object's fields through the DAO's updateRow, keyed by the object's id.
     */
    public static void insertObject(AssetFormObject object, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        // NaN coordinates are replaced with 0 before the row is written, so no NaN is ever passed
        // to updateRow.
        if (Double.isNaN(object.getLongitude())) {
            object.setLongitude(0);
        }
        if (Double.isNaN(object.getLatitude())) {
            object.setLatitude(0);
        }
        // The analytics event is sent before the update, so it is recorded even if the update then
        // fails.
        AnalyticsTracker.getInstance().trackAssetFormCreated(object.toString());
        dao.updateRow(object.getId(), object.getSubtitle(), object.getTitle(), object.getAssetFormId(), object.getFieldValueJson(), object.getLongitude(), object.getLatitude(), object.getStatus(), object.getParentUid(), object.getSourceName(), object.getTargetName(), object.getThumbnail(), object.getRowVersion(), object.getSectionName(), object.getTctText(), object.getNote(), object.getTcsText());
    }

    /**
     * Sets the status of the row with the given uid through the DAO.
     */
    public static void updateAssetValue(String uid, String status, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        dao.updateStatusByGuid(uid, status);
    }

    /**
     * Sets the field text of the row with the given uid through the DAO.
     */
    public static void updateAssetField(String uid, String field, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        dao.updateFieldsByGuid(uid, field);
    }

    /**
     * Inserts one object and returns the long the DAO's insert gives back.
     */
    public static long insertObjectsTask(AssetFormObject object, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.insert(object);
    }

    /**
     * Inserts the whole list in one DAO call.
     */
    public static void insertObjects(List<AssetFormObject> objects, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        dao.insertAll(objects);
    }

    public static void deleteByUid(String uid, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        dao.deleteByGuid(uid);
    }

    public static void deleteById(long id, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        dao.deleteById(id);
    }

    public static void deleteByIds(List<Integer> ids, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        dao.deleteByIds(ids);
    }

    /**
     * Deletes each uid in list order, sending a deletion analytics event after each delete.
     * Returns 1 whatever the number of rows removed, including for an empty list. An exception
     * from one delete stops the remaining uids.
     */
    public static int deleteAllByUids(List<String> uidList, AndromedaDB andromedaDB) {
        String idSet = TextUtils.join("','", uidList);
        TaskDao dao = andromedaDB.getTaskDao();

        for (int i = 0; i < uidList.size(); i++) {
            dao.deleteByGuid(uidList.get(i));
            AnalyticsTracker.getInstance().trackAssetFormDeleted(uidList.get(i));
        }

        int result = 1;
        return result;
    }

    /**
     * Walks widgets and appends records they reference to objects. A child-record widget's value
     * is a JSON array of uids; the DRAFT rows of its child form with those uids are appended and
     * each is then expanded by loadObjectTree. A subform widget's value is a JSON array of widget
     * definitions, loaded against the parent object's form id and uid and walked by this same
     * method. A null widget list adds nothing.
     */
    private static void collectWidgetRecords(AssetFormObject object, List<BaseWidget> widgets, List<AssetFormObject> objects, AndromedaDB andromedaDB) {
        if (widgets != null) {
            for (BaseWidget widget : widgets) {
                // The cast relies on the type string; a widget reporting "childrecords-widget"
                // must be a ChildRecordsField.
                if ("childrecords-widget".equals(widget.getType())) {
                    ChildRecordsField field = (ChildRecordsField) widget;
                    List<String> uids = parseStringArray(widget.getValue(), andromedaDB);
                    List<AssetFormObject> fetched = getObjectsByFormAndStatus(field.getChildForm(), "DRAFT", uids, andromedaDB);
                    objects.addAll(fetched);
                    for (AssetFormObject afo : fetched) {
                        loadObjectTree(afo.getId(), objects, andromedaDB);
                    }
                } else if ("subform-widget".equals(widget.getType())) {
                    SubformWidget field = (SubformWidget) widget;
                    JSONArray subform = null;
                    try {
                        subform = new JSONArray(field.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ArrayList<BaseWidget> fields = null;
                    try {
                        fields = WidgetFactory.loadWidgets(subform, object.getAssetFormId(), object.getUid(), false);
                    } catch (WidgetFactory.WidgetLoadException e) {
                        e.printStackTrace();
                        // On a load failure the exception carries the widgets built so far, so
                        // those are still walked instead of the whole subform being dropped.
                        fields = e.getWidgetArrayList();
                    }
                    collectWidgetRecords(object, fields, objects, andromedaDB);
                }
            }
        }
    }

    /**
     * Appends one {"afoid","fid","ff"} entry per descendant of the row with id pid, in the order
     * loadObjectTree collects them. A JSONException from parsing a descendant's field JSON
     * propagates and stops the remaining descendants.
     */
    private static void appendChildJson(long pid, JSONArray draftJson, AndromedaDB andromedaDB) throws JSONException {
        List<AssetFormObject> objects = new ArrayList<>();
        loadObjectTree(pid, objects, andromedaDB);
        for (AssetFormObject child : objects) {
            JSONObject curObj = new JSONObject();
            curObj.put("afoid", child.getUid());
            curObj.put("fid", child.getAssetFormId());
            // replaceAll("''", "") deletes each pair of adjacent single quotes before the text is
            // parsed; for example ["O''Neil"] becomes ["ONeil"].
            curObj.put("ff", new JSONArray(child.getFieldValueJson().replaceAll("''", "")));
            draftJson.put(curObj);
        }
    }

    /**
     * Loads every row and keeps, in memory, those with status DRAFT. Each becomes an entry with
     * its uid, form id and parsed field array, followed directly by entries for its draft
     * descendants.
     */
    public static JSONArray getDraftJson(AndromedaDB andromedaDB) {
        List<AssetFormObject> allItems = andromedaDB.getTaskDao().getAll();
        JSONArray draftSyncForms = new JSONArray();
        for (int i = 0; i < allItems.size(); i++) {

            String status = allItems.get(i).getStatus();
            if ("DRAFT".equals(status)) {
                JSONObject entry = null;
                try {
                    entry = new JSONObject();
                    entry.put("afoid", allItems.get(i).getUid());
                    entry.put("fid", allItems.get(i).getAssetFormId());
                    entry.put("ff", new JSONArray(allItems.get(i).getFieldValueJson().replaceAll("''", "")));
                    draftSyncForms.put(entry);
                    // The entry is already in the array here, so a JSONException from a descendant
                    // keeps the parent but skips the descendants after the failing one; a parse
                    // error in the parent's own fields skips the parent too.
                    appendChildJson(allItems.get(i).getId(), draftSyncForms, andromedaDB);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return draftSyncForms;
    }

    /**
     * The cast fails with ClassCastException if the DAO returns a List that is not an ArrayList.
     */
    public static ArrayList<AssetFormObject> getObjectsByFormId(long formId, AndromedaDB andromedaDB) {
        return (ArrayList<AssetFormObject>) andromedaDB.getTaskDao().findByFormId(formId);
    }

    /**
     * Same as getDraftJson but keeps DONE rows. Descendants still come from loadObjectTree, which
     * only follows children whose status is DRAFT.
     */
    public static JSONArray getDoneJson(AndromedaDB andromedaDB) {
        List<AssetFormObject> allItems = andromedaDB.getTaskDao().getAll();
        JSONArray draftSyncForms = new JSONArray();
        for (int i = 0; i < allItems.size(); i++) {

            String status = allItems.get(i).getStatus();
            if ("DONE".equals(status)) {
                JSONObject entry = null;
                try {
                    entry = new JSONObject();
                    entry.put("afoid", allItems.get(i).getUid());
                    entry.put("fid", allItems.get(i).getAssetFormId());
                    entry.put("ff", new JSONArray(allItems.get(i).getFieldValueJson().replaceAll("''", "")));
                    draftSyncForms.put(entry);
                    appendChildJson(allItems.get(i).getId(), draftSyncForms, andromedaDB);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return draftSyncForms;
    }

    /**
     * Returns one {"afoid": uid, "ud": time} object per row the DAO yields for the app, with the
     * update time read as a long. A JSONException skips only that row.
     */
    public static JSONArray getUpdateTimesJson(int appId, AndromedaDB andromedaDB) {

        Cursor cursor = andromedaDB.getTaskDao().getCursorByAppId(appId);
        int uid = cursor.getColumnIndex("asset_form_object_uid");
        int updateTime = cursor.getColumnIndex("asset_update_time");
        JSONArray updateTimeArray = new JSONArray();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                JSONObject object = new JSONObject();
                object.put("afoid", cursor.getString(uid));
                object.put("ud", cursor.getLong(updateTime));
                updateTimeArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return updateTimeArray;
    }

    // Adds the child records of the given object to objectList, following child-record and subform widgets recursively.
    public static void loadObjectTree(long id, List<AssetFormObject> objectList, AndromedaDB andromedaDB) {
        // All rows of this cursor are written into one object, so with several rows the last one
        // wins, and with none the object keeps its default values.
        Cursor cursor = andromedaDB.getTaskDao().getCursorById(id);
        int afo_id = cursor.getColumnIndex("asset_form_object_id");
        int afo_uid = cursor.getColumnIndex("asset_form_object_uid");
        int afo_title = cursor.getColumnIndex("asset_form_object_title");
        int afo_subtitle = cursor.getColumnIndex("asset_form_object_subtitle");
        int assetLongitude = cursor.getColumnIndex("asset_longitude");
        int assetLatitude = cursor.getColumnIndex("asset_form_object_field_json");
        int assetForm_id = cursor.getColumnIndex("asset_form_id");
        int assetFieldValue = cursor.getColumnIndex("asset_field_value_json");
        int assetStatus = cursor.getColumnIndex("asset_status");
        int keyParentObjectUid = cursor.getColumnIndex("key_parent_object_asset_uid");
        int assetPicture = cursor.getColumnIndex("asset_picture");
        int updateTime = cursor.getColumnIndex("asset_update_time");
        AssetFormObject itemObject = new AssetFormObject();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            itemObject.setId(cursor.getInt(afo_id));
            itemObject.setUid(cursor.getString(afo_uid));
            itemObject.setAssetFormId(cursor.getInt(assetForm_id));
            itemObject.setTitle(cursor.getString(afo_title));
            itemObject.setSubtitle(cursor.getString(afo_subtitle));
            itemObject.setFieldValueJson(cursor.getString(assetFieldValue));
            itemObject.setLongitude(cursor.getDouble(assetLongitude));
            itemObject.setLatitude(cursor.getDouble(assetLatitude));
            itemObject.setStatus(cursor.getString(assetStatus));
            itemObject.setParentUid(cursor.getString(keyParentObjectUid));
            itemObject.setThumbnail(cursor.getString(assetPicture));
            try {
                // The update time is stored as text and parsed as a long. A non-numeric or null
                // value throws NumberFormatException, which is printed and leaves the row version
                // unset.
                itemObject.setRowVersion(Long.valueOf(cursor.getString(updateTime)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        JSONArray asset_field = null;
        try {
            // The field JSON is turned into widgets under this object's form id and uid, so the
            // widgets' types decide which children are followed.
            asset_field = new JSONArray(itemObject.getFieldValueJson());
            List<BaseWidget> fields = null;
            try {
                fields = WidgetFactory.loadWidgets(asset_field, itemObject.getAssetFormId(), itemObject.getUid(), false);
            } catch (WidgetFactory.WidgetLoadException e) {
                fields = e.getWidgetArrayList();
                e.printStackTrace();
            }
            if (fields != null) {
                for (BaseWidget field : fields) {
                    if ("childrecords-widget".equals(field.getType())) {
                        ChildRecordsField crcwf = (ChildRecordsField) field;
                        List<String> uids = parseStringArray(field.getValue(), andromedaDB);
                        // Only children of the widget's child form whose uid is in the widget
                        // value and whose status is DRAFT are added.
                        List<AssetFormObject> objects = getObjectsByFormAndStatus(crcwf.getChildForm(), "DRAFT", uids, andromedaDB);
                        objectList.addAll(objects);
                        for (AssetFormObject afo : objects) {
                            // Each fetched child is expanded in turn, so objectList ends up in
                            // depth-first order: a child's descendants follow the whole batch of
                            // its siblings.
                            loadObjectTree(afo.getId(), objectList, andromedaDB);
                        }
                    } else if ("subform-widget".equals(field.getType())) {
                        SubformWidget subformField = (SubformWidget) field;
                        try {
                            JSONArray subformFields = new JSONArray(subformField.getValue());
                            ArrayList<BaseWidget> subformWidgets = null;
                            try {
                                subformWidgets = WidgetFactory.loadWidgets(subformFields, itemObject.getAssetFormId(), itemObject.getUid(), false);
                            } catch (WidgetFactory.WidgetLoadException e) {
                                e.printStackTrace();
                                subformWidgets = e.getWidgetArrayList();
                            }
                            // Subform widgets go to collectWidgetRecords with this object as
                            // parent, and that method can call back into loadObjectTree for the
                            // child records it finds.
                            collectWidgetRecords(itemObject, subformWidgets, objectList, andromedaDB);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each uid to the app id of the form its row belongs to. Each uid is quoted by
     * appendEscapedSQLString and joined with commas into the IN list; for example ["a","b"] gives
     * 'a','b'. An empty uid list leaves the list empty, so no query runs and an empty map is
     * returned.
     */
    public static Map<String, Integer> mapAppIdsByUid(List<String> uids, AndromedaDB andromedaDB) {
        StringBuilder quotedUids = new StringBuilder();
        for (String uid : uids) {
            if (quotedUids.length() > 0) quotedUids.append(',');
            // String.valueOf turns a null uid into the text "null", which is then quoted like any
            // other value.
            DatabaseUtils.appendEscapedSQLString(quotedUids, String.valueOf(uid));
        }
        String args = quotedUids.toString();
        String query = "SELECT afo.asset_form_object_uid, appTable.app_id FROM AssetFormObjectsTable as afo join formsTable on afo.asset_form_id = formsTable.form_id join appTable as appTable on appTable.app_id = form_app_id WHERE asset_form_object_uid in (" + args + ")";
        SimpleSQLiteQuery sqlQuery = new SimpleSQLiteQuery(query, null);
        TaskDao dao = andromedaDB.getTaskDao();
        Map<String, Integer> map = new HashMap<>();
        if (!args.equals("")) {
            Cursor cursor = dao.queryCursor(sqlQuery);
            int appIdColumn = cursor.getColumnIndex("app_id");
            int afo_uid = cursor.getColumnIndex("asset_form_object_uid");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(appIdColumn);
                String uid = cursor.getString(afo_uid);
                // If the same uid comes back on several rows, the later row's app id replaces the
                // earlier one.
                map.put(uid, id);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return map;
    }

    /**
     * The double id is cast to long, which drops the fraction (12.9 becomes 12). A new object is
     * always returned: with no matching row its fields keep their defaults, and with several rows
     * the last one wins.
     */
    public static AssetFormObject getObjectById(double id, AndromedaDB andromedaDB) {
        Cursor cursor = andromedaDB.getTaskDao().getCursorById((long) id);
        int afo_id = cursor.getColumnIndex("asset_form_object_id");
        int afo_uid = cursor.getColumnIndex("asset_form_object_uid");
        int afo_title = cursor.getColumnIndex("asset_form_object_title");
        int afo_subtitle = cursor.getColumnIndex("asset_form_object_subtitle");
        int assetLongitude = cursor.getColumnIndex("asset_longitude");
        int assetLatitude = cursor.getColumnIndex("asset_form_object_field_json");
        int assetForm_id = cursor.getColumnIndex("asset_form_id");
        int assetFieldValue = cursor.getColumnIndex("asset_field_value_json");
        int assetStatus = cursor.getColumnIndex("asset_status");
        int keyParentObjectUid = cursor.getColumnIndex("key_parent_object_asset_uid");
        int assetPicture = cursor.getColumnIndex("asset_picture");
        int updateTime = cursor.getColumnIndex("asset_update_time");
        int lastUpdate = cursor.getColumnIndex("asset_last_updated_date_time");
        AssetFormObject itemObject = new AssetFormObject();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            itemObject.setId(cursor.getInt(afo_id));
            itemObject.setUid(cursor.getString(afo_uid));
            itemObject.setAssetFormId(cursor.getInt(assetForm_id));
            itemObject.setTitle(cursor.getString(afo_title));
            itemObject.setSubtitle(cursor.getString(afo_subtitle));
            itemObject.setFieldValueJson(cursor.getString(assetFieldValue));
            itemObject.setLongitude(cursor.getDouble(assetLongitude));
            itemObject.setLatitude(cursor.getDouble(assetLatitude));
            itemObject.setStatus(cursor.getString(assetStatus));
            itemObject.setParentUid(cursor.getString(keyParentObjectUid));
            itemObject.setThumbnail(cursor.getString(assetPicture));
            // The last-updated column is stored in the object's section name.
            itemObject.setSectionName(cursor.getString(lastUpdate));
            try {
                itemObject.setRowVersion(Long.valueOf(cursor.getString(updateTime)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return itemObject;
    }

    /**
     * Never returns null: when the DAO finds no row for the uid, a new empty AssetFormObject is
     * returned in its place.
     */
    public static AssetFormObject findObjectByUid(String uid, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        AssetFormObject object = new AssetFormObject();
        object = dao.findByGuid(uid);
        if (object == null) {
            return new AssetFormObject();
        }
        return object;
    }

    /**
     * Passes the double id to the DAO's findById unchanged and returns its result.
     */
    public static AssetFormObject getFirstObject(double id, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.findById(id);
    }

    /**
     * Counts rows through the DAO for one app, status and form.
     */
    public static int countObjects(int appId, String status, int actualFormId, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.countByAppStatusAndForm(appId, status, actualFormId);
    }

    /**
     * Same top-level filter as queryObjectsByFilter but returns only the uids. Status is bound to
     * the first placeholder; String.valueOf makes a null status the text "null". For example
     * constraint "Ab" gives args [status, "%ab%", "%ab%"].
     */
    public static List<String> getObjectUidsByFilter(int appId, String status, int actualFormId, String constraint, AndromedaDB andromedaDB) {
        String query = "select afo. asset_form_object_uid from AssetFormObjectsTable as afo ,formsTable as forms where afo.asset_form_id= forms.form_id and forms.form_app_id = " + appId + "  and afo.asset_status=? AND form_id=" + actualFormId + "  AND key_parent_object_asset_uid IS NULL";
        String[] args = new String[]{String.valueOf(status)};
        if (!TextUtils.isEmpty(constraint)) {
            query = query + " AND ( lower(asset_form_object_title) like ?  OR lower(asset_form_object_subtitle) like ? )";
            args = new String[]{String.valueOf(status), "%" + constraint.toLowerCase() + "%", "%" + constraint.toLowerCase() + "%"};
        }
        SimpleSQLiteQuery filterQuery = new SimpleSQLiteQuery(query, args);
        TaskDao dao = andromedaDB.getTaskDao();
        Cursor cursor = dao.queryCursor(filterQuery);
        int afo_uid = cursor.getColumnIndex("asset_form_object_uid");
        List<String> uids = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String uid = cursor.getString(afo_uid);
            uids.add(uid);
            cursor.moveToNext();
        }
        cursor.close();
        return uids;
    }

    /**
     * Returns top-level rows of one app, form and status, optionally narrowed by a
     * case-insensitive title-or-subtitle match; status always fills the first placeholder and the
     * two LIKE patterns, when present, fill the next two.
     */
    public static List<AssetFormObject> queryObjectsByFilter(int appId, String status, int actualFormId, String constraint, AndromedaDB andromedaDB) {
        String[] args = new String[]{String.valueOf(status)};
        String query = "select * from AssetFormObjectsTable as afo ,formsTable as forms where afo.asset_form_id= forms.form_id and forms.form_app_id = " + appId + "  and afo.asset_status=? AND form_id=" + actualFormId + "  AND key_parent_object_asset_uid IS NULL";
        if (!TextUtils.isEmpty(constraint)) {
            query = query + " AND ( lower(asset_form_object_title) like ?  OR lower(asset_form_object_subtitle) like ? )";
            args = new String[]{String.valueOf(status), "%" + constraint.toLowerCase() + "%", "%" + constraint.toLowerCase() + "%"};
        }
        return runFilterQuery(query, args, andromedaDB);
    }

    public static List<AssetFormObject> getChildObjects(long pid, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.findChildrenById(pid);
    }

    public static List<AssetFormObject> getObjectsByUids(List<String> uids, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.findByGuids(uids);
    }

    /**
     * Runs the query and copies every row into a new AssetFormObject, unlike loadObjectTree and
     * getObjectById, which fill a single object. The SQL text and argument count are written to
     * the log at error level before any row is read.
     */
    private static List<AssetFormObject> runFilterQuery(String query, String[] args, AndromedaDB andromedaDB) {
        SimpleSQLiteQuery filterQuery = new SimpleSQLiteQuery(query, args);
        TaskDao dao = andromedaDB.getTaskDao();
        Cursor cursor = dao.queryCursor(filterQuery);
        Logger.error("FilterQuery", filterQuery.getSql());
        Logger.error("FilterQuery", "Argument count = " + filterQuery.getArgCount());
        int afo_id = cursor.getColumnIndex("asset_form_object_id");
        int afo_uid = cursor.getColumnIndex("asset_form_object_uid");
        int afo_title = cursor.getColumnIndex("asset_form_object_title");
        int afo_subtitle = cursor.getColumnIndex("asset_form_object_subtitle");
        int assetLongitude = cursor.getColumnIndex("asset_longitude");
        int assetLatitude = cursor.getColumnIndex("asset_form_object_field_json");
        int assetForm_id = cursor.getColumnIndex("asset_form_id");
        int assetFieldValue = cursor.getColumnIndex("asset_field_value_json");
        int assetStatus = cursor.getColumnIndex("asset_status");
        int keyParentObjectUid = cursor.getColumnIndex("key_parent_object_asset_uid");
        int assetPicture = cursor.getColumnIndex("asset_picture");
        int afo_identifier_status = cursor.getColumnIndex("asset_form_object_identifier_status");
        int afo_identifier_image = cursor.getColumnIndex("asset_form_object_identifier_status_image");
        int updateTime = cursor.getColumnIndex("asset_update_time");
        int lastUpdate = cursor.getColumnIndex("asset_last_updated_date_time");
        int assetError = cursor.getColumnIndex("asset_error");
        List<AssetFormObject> objects = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AssetFormObject itemObject = new AssetFormObject();
            itemObject.setId(cursor.getInt(afo_id));
            itemObject.setUid(cursor.getString(afo_uid));
            itemObject.setTitle(cursor.getString(afo_title));
            itemObject.setSubtitle(cursor.getString(afo_subtitle));
            itemObject.setAssetFormId(cursor.getInt(assetForm_id));
            itemObject.setFieldValueJson(cursor.getString(assetFieldValue));
            itemObject.setLongitude(cursor.getDouble(assetLongitude));
            itemObject.setLatitude(cursor.getDouble(assetLatitude));
            // The identifier status goes to source name, the identifier image to target name, the
            // last-updated time to section name and the error column to note.
            itemObject.setSourceName(cursor.getString(afo_identifier_status));
            itemObject.setTargetName(cursor.getString(afo_identifier_image));
            itemObject.setStatus(cursor.getString(assetStatus));
            itemObject.setParentUid(cursor.getString(keyParentObjectUid));
            itemObject.setThumbnail(cursor.getString(assetPicture));
            itemObject.setSectionName(cursor.getString(lastUpdate));
            itemObject.setNote(cursor.getString(assetError));
            try {
                itemObject.setRowVersion(Long.valueOf(cursor.getString(updateTime)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A row whose update time fails to parse is still added, only without a row version.
            objects.add(itemObject);
            cursor.moveToNext();
        }
        cursor.close();
        return objects;
    }

    /**
     * Returns the DAO's filtered rows for the given form, status and uid list; loadObjectTree and
     * collectWidgetRecords pass "DRAFT" here when following child records.
     */
    public static List<AssetFormObject> getObjectsByFormAndStatus(int actualFormId, String status, List<String> uids, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();
        return dao.findFiltered(uids, actualFormId, status);
    }

    /**
     * Returns the DAO's rows matching both the form id and the uid list.
     */
    public static List<AssetFormObject> getObjectsByFormIdAndUids(int formId, List<String> uids, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();

        return dao.findByFormIdAndGuids(formId, uids);
    }

    /**
     * Returns every row whose status equals the given value, as the DAO's findByStatus gives them.
     */
    public static List<AssetFormObject> getObjectsByStatus(String status, AndromedaDB andromedaDB) {
        TaskDao dao = andromedaDB.getTaskDao();

        return dao.findByStatus(status);
    }
}
