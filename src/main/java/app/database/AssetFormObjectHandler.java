/*
 * Stores form records in the SQLite table AssetFormObjectsTable and reads them back, either as
 * AssetFormObject instances filled column by column from a cursor or as JSON arrays that carry
 * uid, form id and parsed field values. open() must run before any other method, because every
 * query goes through the database field it sets. Many queries join formsTable on ASSET_FORM_ID =
 * FORM_ID to filter by app and form, and "root" records are those with no parent uid. Child
 * records are found by parsing a parent's field JSON into widgets through WidgetFactory and
 * following childrecords and subform widgets recursively to DRAFT rows of the child forms.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.form.widget.BaseWidget;
import app.form.widget.ChildRecordsField;
import app.form.widget.SubformWidget;
import app.util.LogInfo;
import app.util.WidgetFactory;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetFormObjectHandler {

    /**
     * Null until open() runs, so a call to any query or write method before open() ends in a
     * NullPointerException.
     */
    private SQLiteDatabase database;
    /**
     * Source of the writable database handed out by open(); kept so the database is obtained only
     * when open() is called.
     */
    private AndromedaDataManager.DatabaseHelper dbHelper;
    private final String logTag = AssetFormObjectHandler.class.getSimpleName();

    /**
     * The context argument is not stored and no database is opened here; only the helper is kept
     * for the later open() call.
     */
    public AssetFormObjectHandler(Context context, AndromedaDataManager.DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns this so construction and opening can be chained in one expression;
     * getWritableDatabase may create or upgrade the database through the helper.
     */
    public AssetFormObjectHandler open() {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Rewrites the row whose ASSET_FORM_OBJECT_ID equals afo.getId(). The UID and COPY_FIELDS
     * columns are not in the value set, so they keep what the row already holds. If no row has
     * that id, nothing changes and no error is raised, so the id must first come from insert() or
     * from one of the readers.
     */
    public void update(AssetFormObject afo) {

        ContentValues values = new ContentValues();
        values.put("ASSET_FORM_OBJECT_ID", Long.valueOf(afo.getId()));
        values.put("ASSET_FORM_OBJECT_TITLE", afo.getTitle());
        values.put("ASSET_FORM_OBJECT_SUBTITLE", afo.getSubtitle());
        values.put("ASSET_FORM_ID", Long.valueOf(afo.getAssetFormId()));
        values.put("FIELD_VALUE_JSON", afo.getFieldValueJson());
        values.put("KEY_LONGITUDE", afo.getLongitude());
        // Latitude is written to ASSET_FORM_OBJECT_FIELD_JSON, and every reader in this class
        // reads latitude back from that same column, so the writers and readers must change
        // together.
        values.put("ASSET_FORM_OBJECT_FIELD_JSON", afo.getLatitude());
        values.put("KEY_STATUS", afo.getStatus());
        // Source name and target name go into the two IDENTIFIER_STATUS columns; getAll, getByUid,
        // getByFormId, the root queries and queryByRawSql read them back into the same fields.
        values.put("ASSET_FORM_OBJECT_IDENTIFIER_STATUS", afo.getSourceName());
        values.put("ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE", afo.getTargetName());
        values.put("KEY_PARENT_ASSET_OBJECT_UID", afo.getParentUid());
        values.put("PICTURE_URI", afo.getThumbnail());
        // The row version is stored as decimal text, for example 42 becomes "42"; the readers turn
        // it back with Long.valueOf or Long.parseLong.
        values.put("UPATED_TIME", String.valueOf(afo.getRowVersion()));

        Log.d("AFO_Handler", "AFO updated:" + afo.getId());

        Logger.debug(logTag, "Updated AFO FF : " + afo.getFieldValueJson());

        // The id is concatenated into the where clause as a quoted literal, and the count of
        // affected rows returned by update is discarded.
        database.update("AssetFormObjectsTable", values, "ASSET_FORM_OBJECT_ID='" + afo.getId() + "'", null);
    }

    /**
     * Inserts a full record, including UID and COPY_FIELDS, which update() never writes. No
     * ASSET_FORM_OBJECT_ID is put, so SQLite assigns the row id.
     */
    public long insert(AssetFormObject afo) {
        ContentValues values = new ContentValues();

        values.put("ASSET_FORM_OBJECT_UID", afo.getUid());
        values.put("ASSET_FORM_OBJECT_TITLE", afo.getTitle());
        values.put("ASSET_FORM_OBJECT_SUBTITLE", afo.getSubtitle());
        values.put("ASSET_FORM_ID", Long.valueOf(afo.getAssetFormId()));
        values.put("FIELD_VALUE_JSON", afo.getFieldValueJson());
        values.put("KEY_LONGITUDE", afo.getLongitude());
        values.put("ASSET_FORM_OBJECT_FIELD_JSON", afo.getLatitude());
        values.put("KEY_STATUS", afo.getStatus());
        values.put("KEY_PARENT_ASSET_OBJECT_UID", afo.getParentUid());
        values.put("PICTURE_URI", afo.getThumbnail());
        values.put("COPY_FIELDS", afo.getChildForms());
        values.put("ASSET_FORM_OBJECT_IDENTIFIER_STATUS", afo.getSourceName());
        values.put("ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE", afo.getTargetName());
        values.put("UPATED_TIME", String.valueOf(afo.getRowVersion()));

        LogInfo.info(logTag, afo.getTitle() + " AFO saved");
        LogInfo.info(logTag, "AFO FF : " + afo.getFieldValueJson());

        // With CONFLICT_REPLACE, if the new values violate a uniqueness constraint of the table,
        // SQLite deletes the clashing row and inserts this one; insertWithOnConflict returns -1 if
        // the insert fails.
        long newRowId = database.insertWithOnConflict("AssetFormObjectsTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The new row id, or -1 on failure, is written back into afo so that a later update(afo)
        // can find the row by id.
        afo.setId(newRowId);
        return newRowId;
    }

    /**
     * The uid is bound as a parameter; String.valueOf turns a null uid into the text "null", so a
     * null argument matches only rows whose uid is that literal text.
     */
    public void deleteByUid(String uid) {
        database.delete("AssetFormObjectsTable", "ASSET_FORM_OBJECT_UID= ?", new String[]{String.valueOf(uid)});
        Logger.debug(logTag, "AFO deleted from local db : " + uid);
    }

    public void deleteByAppId(int appId) {
        // The statement is built but never executed
        String sql = "DELETE FROM AssetFormObjectsTableas afo join formsTable as form join appsTableas app on (afo.ASSET_FORM_ID=form.id) AND (form.APP_ID=app.KEY_ID)  WHERE app.KEY_ID="
                + appId;
        Logger.debug(logTag, "Delete all AFO of app with ID " + appId);
    }

    /**
     * Removes every record of the form, whatever its status and whether it is a root or a child;
     * formId is concatenated as a plain number.
     */
    public void deleteByFormId(long formId) {
        database.delete("AssetFormObjectsTable", "ASSET_FORM_ID=" + formId, null);
        Logger.debug(logTag, "AFO's having form id" + formId + " deleted from local db ");

    }

    /**
     * uids is inserted into the IN list as raw SQL, so the caller must pass it already quoted and
     * comma-separated, for example "'a','b'" yields IN ('a','b').
     */
    public void deleteByUids(String uids) {
        database.delete("AssetFormObjectsTable", "ASSET_FORM_OBJECT_UID IN (" + uids + ")", null);
    }

    /**
     * Returns all records whose form belongs to the app. The join is written with a comma and a
     * where condition, and select * returns the formsTable columns too. Thumbnail, source, target
     * and child forms are not filled here.
     */
    public ArrayList<AssetFormObject> getAllByAppId(int appId) {
        String selectQuery = "select * from AssetFormObjectsTable as afo ,formsTable as forms where afo.ASSET_FORM_ID= forms.FORM_ID and forms.APP_ID = "
                + appId;

        Cursor cursor = database.rawQuery(selectQuery, null);

        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subtitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int longIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        int pUidIndex = cursor.getColumnIndex("KEY_PARENT_ASSET_OBJECT_UID");
        int uptIndex = cursor.getColumnIndex("UPATED_TIME");

        ArrayList<AssetFormObject> objectList = new ArrayList<>();

        // looping through all rows and adding to list
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            AssetFormObject object = new AssetFormObject();
            object.setId(cursor.getInt(idIndex));
            object.setUid(cursor.getString(uidIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setSubtitle(cursor.getString(subtitleIndex));
            object.setAssetFormId(cursor.getInt(formIdIndex));
            object.setFieldValueJson(cursor.getString(ffIndex));
            object.setLongitude(cursor.getDouble(longIndex));
            object.setLatitude(cursor.getDouble(latIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setParentUid(cursor.getString(pUidIndex));

            // A null or non-numeric UPATED_TIME makes Long.parseLong throw NumberFormatException;
            // it is caught so the row is still added, with its row version left at the object's
            // default.
            try {
                // TODO taking rowversion timestamp as string
                object.setRowVersion(Long.parseLong(cursor.getString(uptIndex)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Adding object to list
            objectList.add(object);

        }
        cursor.close();
        return objectList;

    }

    /**
     * Scans every row of the table and keeps only those with status DONE, filtering in Java rather
     * than in SQL. Each DONE record is appended as {afoid, fid, ff}, followed at once by its
     * descendants, so the result is flat with every parent just before its children. An empty
     * table or no DONE rows gives an empty array.
     */
    public JSONArray getDoneJson() {
        String[] columns = new String[]{"ASSET_FORM_OBJECT_ID", "ASSET_FORM_OBJECT_UID", "ASSET_FORM_ID", "FIELD_VALUE_JSON", "KEY_STATUS"};
        Cursor cursor = database.query("AssetFormObjectsTable", columns, null, null, null, null, null);
        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        JSONArray doneRecords = new JSONArray();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String status = cursor.getString(statusIndex);
            if ("DONE".equals(status)) {
                try {
                    JSONObject recs = new JSONObject();
                    recs.put("afoid", cursor.getString(uidIndex));
                    recs.put("fid", cursor.getInt(formIdIndex));
                    // Every pair of consecutive single quotes is removed before parsing, so a
                    // stored it''s becomes its. The stored FIELD_VALUE_JSON must be non-null,
                    // because replaceAll is called on it directly.
                    JSONArray fieldValues = new JSONArray(cursor.getString(ffIndex).replaceAll("''", ""));
                    recs.put("ff", fieldValues);
                    // The parent is put into the array before its children are collected, so a
                    // JSONException thrown while adding children leaves the parent in place and
                    // may leave only some of its children.
                    doneRecords.put(recs);
                    long id = cursor.getLong(idIndex);
                    // Uses the local row id, not the uid, because collectChildRecords on the data
                    // manager is keyed by local id.
                    addChildrenJson(id, doneRecords);
                } catch (JSONException e) {
                    // A record whose field JSON fails to parse is left out along with its
                    // children, and the loop goes on to the next row.
                    e.printStackTrace();
                }
            }
        }
        cursor.close();

        return doneRecords;
    }

    /**
     * Lists SAVED records of one app as [{afoid, ud}], where ud is UPATED_TIME read with getLong,
     * so the stored decimal text comes back as a number, for example "42" gives 42.
     */
    public JSONArray getSavedTimestamps(int appId) {
        String query = "Select ASSET_FORM_OBJECT_UID, UPATED_TIME FROM AssetFormObjectsTable JOIN formsTable ON ASSET_FORM_ID = FORM_ID Where KEY_STATUS = 'SAVED'  AND APP_ID = "
                + appId;

        Cursor cursor = database.rawQuery(query, null);

        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int rvIndex = cursor.getColumnIndex("UPATED_TIME");
        JSONArray alreadySaved = new JSONArray();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            try {
                JSONObject recs = new JSONObject();
                recs.put("afoid", cursor.getString(uidIndex));
                recs.put("ud", cursor.getLong(rvIndex));
                alreadySaved.put(recs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return alreadySaved;
    }

    /**
     * Loads every row in the table with the widest column set, including COPY_FIELDS into
     * childForms and both identifier columns; there is no filter by app, form or status.
     */
    public List<AssetFormObject> getAll() {
        String[] columns = new String[]{
                "ASSET_FORM_OBJECT_ID",
                "ASSET_FORM_OBJECT_UID",
                "ASSET_FORM_OBJECT_TITLE",
                "ASSET_FORM_OBJECT_SUBTITLE",
                "KEY_LONGITUDE",
                "ASSET_FORM_OBJECT_FIELD_JSON",
                "ASSET_FORM_ID",
                "FIELD_VALUE_JSON",
                "KEY_STATUS",
                "COPY_FIELDS",
                "KEY_PARENT_ASSET_OBJECT_UID",
                "PICTURE_URI",
                "ASSET_FORM_OBJECT_IDENTIFIER_STATUS",
                "ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE",
                "UPATED_TIME"
        };

        Cursor cursor = database.query("AssetFormObjectsTable",
                columns, null, null, null, null, null, null);
        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subtitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int longIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        int cfIndex = cursor.getColumnIndex("COPY_FIELDS");
        int pUidIndex = cursor.getColumnIndex("KEY_PARENT_ASSET_OBJECT_UID");
        int thumbIndex = cursor.getColumnIndex("PICTURE_URI");
        int sourceIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_IDENTIFIER_STATUS");
        int targetIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE");
        int uptIndex = cursor.getColumnIndex("UPATED_TIME");

        List<AssetFormObject> objectList = new ArrayList<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            AssetFormObject object = new AssetFormObject();
            object.setId(cursor.getInt(idIndex));
            object.setUid(cursor.getString(uidIndex));
            object.setAssetFormId(cursor.getInt(formIdIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setSubtitle(cursor.getString(subtitleIndex));
            object.setChildForms(cursor.getString(cfIndex));
            object.setFieldValueJson(cursor.getString(ffIndex));
            object.setLongitude(cursor.getDouble(longIndex));
            object.setLatitude(cursor.getDouble(latIndex));
            object.setSourceName(cursor.getString(sourceIndex));
            object.setTargetName(cursor.getString(targetIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setParentUid(cursor.getString(pUidIndex));
            object.setThumbnail(cursor.getString(thumbIndex));

            try {
                // TODO taking rowversion timestamp as string
                object.setRowVersion(Long.valueOf(cursor.getString((uptIndex))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            objectList.add(object);
        }
        cursor.close();

        return objectList;
    }

    public void reset() {
    }

    /**
     * Appends to overflowRecords every DRAFT descendant of the record with this local id, depth
     * first. The parent's field JSON is turned into widgets; for each childrecords widget, the
     * value is read as a JSON array of child uids, those rows are fetched from the widget's child
     * form, and the walk recurses into each one, so every child is followed by its own
     * descendants. Subform widgets are handled by collectSubformRecords. No visited set is kept,
     * so child links must form a tree.
     */
    public void collectChildren(long parentLocalFOId, List<AssetFormObject> overflowRecords) {
        // getById never returns null; for an unknown id it gives an empty object whose field JSON
        // is whatever the object's default is.
        AssetFormObject parentAFO = getById(parentLocalFOId);
        try {
            JSONArray fieldJsonArray = new JSONArray(parentAFO.getFieldValueJson());
            List<BaseWidget> childWidgets = null;

            try {
                childWidgets = WidgetFactory.loadWidgets(fieldJsonArray,
                        parentAFO.getAssetFormId(), parentAFO.getUid(), false);
            } catch (WidgetFactory.WidgetLoadException e) {
                childWidgets = e.getWidgetArrayList();
                e.printStackTrace();
            }

            if (childWidgets != null) {
                for (BaseWidget widget : childWidgets) {
                    // The type is matched by exact string; any other widget type adds nothing.
                    if ("childrecords-widget".equals(widget.getType())) {
                        ChildRecordsField field = (ChildRecordsField) widget;
                        String val = widget.getValue();
                        List<String> valueList = parseStringArray(val);

                        // Only children whose status is DRAFT are collected; rows in other states,
                        // or uids with no row, are skipped by the query itself. The rows come back
                        // in ascending local id order.
                        List<AssetFormObject> flattenFields = getByFormIdStatusUids(
                                field.getChildForm(), "DRAFT", valueList);
                        overflowRecords.addAll(flattenFields);

                        for (AssetFormObject afo : flattenFields) {
                            // Recursion goes by local id because collectChildren reloads each
                            // record with getById.
                            collectChildren(afo.getId(), overflowRecords);
                        }
                    } else if ("subform-widget".equals(widget.getType())) {
                        SubformWidget subformWidget = (SubformWidget) widget;
                        try {
                            // A subform widget's value is itself a JSON array of field definitions
                            // with values, so it is parsed and loaded as its own widget list.
                            JSONArray subformFieldsJson = new JSONArray(subformWidget.getValue());
                            List<BaseWidget> subfromWidgets;

                            try {
                                // Widgets inside a subform are loaded against the parent's form id
                                // and uid, not against a separate record.
                                subfromWidgets = WidgetFactory.loadWidgets(subformFieldsJson,
                                        parentAFO.getAssetFormId(), parentAFO.getUid(), false);
                            } catch (WidgetFactory.WidgetLoadException e) {
                                e.printStackTrace();
                                subfromWidgets = e.getWidgetArrayList();
                            }

                            collectSubformRecords(parentAFO, subfromWidgets, overflowRecords);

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
     * Handles the widgets found inside a subform the same way collectChildren handles top-level
     * widgets. Childrecords widgets fetch DRAFT rows of their child form and recurse back into
     * collectChildren for each one, while nested subform widgets recurse into this method with the
     * same parent, so subforms of any depth are searched. A null widget list does nothing.
     */
    private void collectSubformRecords(AssetFormObject parent, List<BaseWidget> subformWidgets, List<AssetFormObject> overflowRecords) {
        if (subformWidgets != null) {
            for (BaseWidget subWidget : subformWidgets) {
                if ("childrecords-widget".equals(subWidget.getType())) {
                    ChildRecordsField subformChildField = (ChildRecordsField) subWidget;

                    String subformVal = subWidget.getValue();
                    // An absent or non-array value yields an empty uid list, so the follow-up
                    // query matches no rows.
                    List<String> subformValList = parseStringArray(subformVal);

                    List<AssetFormObject> flattenSubformFields = getByFormIdStatusUids(
                            subformChildField.getChildForm(), "DRAFT", subformValList);
                    overflowRecords.addAll(flattenSubformFields);

                    for (AssetFormObject afo : flattenSubformFields) {
                        collectChildren(afo.getId(), overflowRecords);
                    }

                } else if ("subform-widget".equals(subWidget.getType())) {
                    SubformWidget subform = (SubformWidget) subWidget;
                    JSONArray nestedSubformFieldsJson = null;
                    try {
                        nestedSubformFieldsJson = new JSONArray(subform.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    List<BaseWidget> subFromWidgets;

                    try {
                        // Nested subforms are also loaded with the outer parent's form id and uid,
                        // the same as the first level.
                        subFromWidgets = WidgetFactory.loadWidgets(nestedSubformFieldsJson,
                                parent.getAssetFormId(), parent.getUid(), false);
                    } catch (WidgetFactory.WidgetLoadException e) {
                        e.printStackTrace();
                        subFromWidgets = e.getWidgetArrayList();
                    }

                    collectSubformRecords(parent, subFromWidgets, overflowRecords);
                }
            }
        }
    }

    /**
     * Turns a JSON array string into a list of its elements as strings, for example ["a","b"]
     * gives [a, b]. Null input gives an empty list without parsing, and text that is not a JSON
     * array gives an empty list after the exception is printed. If reading element i fails, the
     * elements before it are kept.
     */
    private List<String> parseStringArray(String val) {
        List<String> valuesList = new ArrayList<>();
        if (val == null) {
            return valuesList;
        }

        try {
            JSONArray arr = new JSONArray(val);
            for (int i = 0; i < arr.length(); i++) {
                valuesList.add(arr.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return valuesList;
    }

    /**
     * Appends the descendants of the record with this local id to array as {afoid, fid, ff}
     * objects, using the same quote-pair stripping as getDoneJson. The children are gathered by a
     * fresh AndromedaDataManager built from the static application context, so this runs on a
     * separate manager from this handler's database. A JSONException from any child propagates to
     * the caller, and children appended before it stay in the array.
     */
    private void addChildrenJson(long id, JSONArray array) throws JSONException {
        List<AssetFormObject> objects = new ArrayList<>();
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        // The cache helper must be set up before collectChildRecords is called, and the manager is
        // closed right after the list is filled; the JSON is then built from the list alone.
        dataManager.initCacheHelper();
        dataManager.collectChildRecords(id, objects);
        dataManager.close();
        for (AssetFormObject ao : objects) {
            JSONObject child = new JSONObject();
            child.put("afoid", ao.getUid());
            child.put("fid", ao.getAssetFormId());
            // Each child must hold non-null field JSON, because replaceAll is called on it before
            // parsing.
            JSONArray fieldValues = new JSONArray(ao.getFieldValueJson().replaceAll("''", ""));
            child.put("ff", fieldValues);
            array.put(child);
        }
    }

    /**
     * Maps each given record uid to the KEY_ID of the app that owns its form, going from record to
     * formsTable to appsTable. Every uid is bound through its own placeholder, so the values need
     * no quoting. Uids with no row, or whose form or app row is missing, are absent from the map.
     */
    public Map<String, Integer> getAppIdsByUid(List<String> uids) {
        String[] args = new String[uids.size()];
        for (int i = 0; i < uids.size(); i++) {
            args[i] = String.valueOf(uids.get(i));
        }
        String query = "SELECT afo.ASSET_FORM_OBJECT_UID, appTable.KEY_ID FROM AssetFormObjectsTable as afo join  formsTable on afo.ASSET_FORM_ID = formsTable.FORM_ID join appsTable as appTable on appTable.KEY_ID = APP_ID WHERE ASSET_FORM_OBJECT_UID in ("
                + placeholders(args.length) + ")";

        Cursor cursor = database.rawQuery(query, args);
        int appIdIndex = cursor.getColumnIndex("KEY_ID");
        int afoIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        Map<String, Integer> appIdsList = new HashMap<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            int appId = cursor.getInt(appIdIndex);
            String afUid = cursor.getString(afoIndex);
            // A uid that appears on several rows keeps the app id of the last row read, since put
            // overwrites the earlier entry.
            appIdsList.put(afUid, appId);
        }
        cursor.close();
        return appIdsList;
    }

    /**
     * Looks a record up by local row id; the double is cast to long before it is put into the
     * where clause, so 12.9 selects id 12. ASSET_FORM_ID is listed twice, and childFormsIndex
     * resolves to the same column as formIdIndex, so the form id is set twice with the same value.
     * When no row matches, a new empty AssetFormObject is returned, never null. COPY_FIELDS and
     * the identifier columns are not loaded.
     */
    public AssetFormObject getById(double id) {

        String[] columns = new String[]{"ASSET_FORM_OBJECT_ID", "ASSET_FORM_OBJECT_UID", "ASSET_FORM_OBJECT_TITLE",
                "ASSET_FORM_OBJECT_SUBTITLE", "KEY_LONGITUDE", "ASSET_FORM_OBJECT_FIELD_JSON",
                "ASSET_FORM_ID", "FIELD_VALUE_JSON", "KEY_STATUS", "ASSET_FORM_ID",
                "KEY_PARENT_ASSET_OBJECT_UID", "PICTURE_URI", "UPATED_TIME"};
        Cursor cursor = database.query("AssetFormObjectsTable",
                columns, "ASSET_FORM_OBJECT_ID=" + (long) id, null, null, null, null, null);
        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subtitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int longIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        int childFormsIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int pUidIndex = cursor.getColumnIndex("KEY_PARENT_ASSET_OBJECT_UID");
        int thumbIndex = cursor.getColumnIndex("PICTURE_URI");
        int uptIndex = cursor.getColumnIndex("UPATED_TIME");

        AssetFormObject object = new AssetFormObject();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            object.setId(cursor.getInt(idIndex));
            object.setUid(cursor.getString(uidIndex));
            object.setAssetFormId(cursor.getInt(childFormsIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setSubtitle(cursor.getString(subtitleIndex));
            object.setAssetFormId(cursor.getInt(formIdIndex));
            object.setFieldValueJson(cursor.getString(ffIndex));
            object.setLongitude(cursor.getDouble(longIndex));
            object.setLatitude(cursor.getDouble(latIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setParentUid(cursor.getString(pUidIndex));
            object.setThumbnail(cursor.getString(thumbIndex));
            try {
                // TODO taking rowversion timestamp as string
                object.setRowVersion(Long.valueOf(cursor.getString((uptIndex))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return object;


    }

    /**
     * Returns the records whose parent uid is parentUid and whose form is formId, in any status.
     * The parent uid is bound as a parameter, while formId is concatenated. Row version, source,
     * target and child forms are not read, so they keep the object's defaults.
     */
    public List<AssetFormObject> getChildObjects(String parentUid, long formId) {
        List<AssetFormObject> objectList = new ArrayList<>();
        String query = "select * from AssetFormObjectsTable  where KEY_PARENT_ASSET_OBJECT_UID = ?" +
                " AND ASSET_FORM_ID=" + formId;
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(parentUid)});
        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subtitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int longIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        int pUidIndex = cursor.getColumnIndex("KEY_PARENT_ASSET_OBJECT_UID");
        int thumbIndex = cursor.getColumnIndex("PICTURE_URI");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            AssetFormObject object = new AssetFormObject();
            object.setId(cursor.getInt(idIndex));
            object.setUid(cursor.getString(uidIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setSubtitle(cursor.getString(subtitleIndex));
            object.setAssetFormId(cursor.getInt(formIdIndex));
            object.setFieldValueJson(cursor.getString(ffIndex));
            object.setLongitude(cursor.getDouble(longIndex));
            object.setLatitude(cursor.getDouble(latIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setParentUid(cursor.getString(pUidIndex));
            object.setThumbnail(cursor.getString(thumbIndex));
            objectList.add(object);

        }
        cursor.close();
        return objectList;

    }

    /**
     * Builds the upload JSON for one record: tfoid is its own uid, afoid is the parentAfoUid
     * passed in, and fot and fost hold title and subtitle, with null turned into an empty string.
     * ff is the parsed field JSON, folat and folnt hold latitude and longitude, and childs holds
     * the descendants gathered by addChildrenJson. Returns null when no row has this uid. On a
     * JSONException, the object filled so far is still returned.
     */
    public JSONObject getObjectJson(String uid, String parentAfoUid) {
        String[] columns = new String[]{"ASSET_FORM_OBJECT_ID",
                "ASSET_FORM_OBJECT_UID",
                "ASSET_FORM_OBJECT_TITLE",
                "ASSET_FORM_OBJECT_SUBTITLE",
                "ASSET_FORM_ID",
                "FIELD_VALUE_JSON",
                "KEY_LONGITUDE",
                "ASSET_FORM_OBJECT_FIELD_JSON"
        };
        Cursor cursor = database.query("AssetFormObjectsTable", columns, "ASSET_FORM_OBJECT_UID=?", new String[]{String.valueOf(uid)}, null, null, null);
        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subtitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int longIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");

        JSONObject object = null;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            try {
                object = new JSONObject();
                object.put("tfoid", cursor.getString(uidIndex));
                object.put("fid", cursor.getInt(formIdIndex));
                String title = cursor.getString(titleIndex);
                if (title == null) {
                    title = "";
                }
                object.put("fot", title);

                String subTitle = cursor.getString(subtitleIndex);
                if (subTitle == null) {
                    subTitle = "";
                }

                object.put("fost", subTitle);
                // Stored field JSON has its doubled single quotes removed before parsing, the same
                // as in getDoneJson, and must be non-null.
                object.put("ff", new JSONArray(cursor.getString(ffIndex).replaceAll("''", "")));
                object.put("afoid", parentAfoUid);
                object.put("folat", cursor.getDouble(latIndex));
                object.put("folnt", cursor.getDouble(longIndex));
                long id = cursor.getLong(idIndex);
                JSONArray childs = new JSONArray();
                this.addChildrenJson(id, childs);
                // Unlike getDoneJson, which lists children flat beside their parent, this nests
                // them under the parent's childs key.
                object.put("childs", childs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return object;

    }

    /**
     * Collects the nested children out of wrapped records: each element of afoJsonArray must be an
     * object with a tfo object that holds a childs array, and every child is appended in order to
     * flattenedArray. For example, [{tfo:{childs:[c1,c2]}},{tfo:{childs:[c3]}}] appends c1, c2 and
     * c3. The same flattenedArray instance is returned, and a null input returns it unchanged.
     */
    public JSONArray flattenChildJson(JSONArray afoJsonArray, JSONArray flattenedArray) {
        if (afoJsonArray == null) {
            return flattenedArray;
        }

        for (int i = 0; i < afoJsonArray.length(); i++) {
            JSONObject objJson = afoJsonArray.optJSONObject(i);
            JSONObject inObjJson = objJson.optJSONObject("tfo");
            JSONArray inArrayJson = inObjJson.optJSONArray("childs");
            for (int j = 0; j < inArrayJson.length(); j++) {
                JSONObject finalObject = inArrayJson.optJSONObject(j);
                flattenedArray.put(finalObject);
            }
        }

        return flattenedArray;
    }

    /**
     * Returns root records, those with no parent uid, of one app, form and status. fRT is pasted
     * right after the formsTable alias, so it must start with a comma or a join clause, and
     * columns is a raw SQL condition appended after AND. The bind list holds the draftRootUids
     * first and then, only when searchText is not empty, two search patterns, so columns must
     * contain exactly draftRootUids.size() question marks, placed before the search clause.
     */
    public List<AssetFormObject> searchRootObjects(int appId, String statusDraft, int formId, String searchText, String fRT, String columns, List<String> draftRootUids) {
        String selectQuery = "select * from AssetFormObjectsTable as afo ,formsTable as forms" + fRT +
                " where afo.ASSET_FORM_ID= forms.FORM_ID and forms.APP_ID = " + appId +
                "  and afo.KEY_STATUS='" + statusDraft + "' AND FORM_ID=" + formId +
                "  AND KEY_PARENT_ASSET_OBJECT_UID IS NULL AND " + columns;
        Cursor cursor = null;
        if (!TextUtils.isEmpty(searchText)) {
            // The search matches the text anywhere in the title or subtitle; SQLite's lower()
            // folds only ASCII letters.
            selectQuery += " AND ( lower(ASSET_FORM_OBJECT_TITLE) like ?  OR lower(ASSET_FORM_OBJECT_SUBTITLE) like ? )";
            String[] list = new String[draftRootUids.size() + 2];
            for (int j = 0; j < draftRootUids.size(); j++) {
                list[j] = draftRootUids.get(j);
            }
            // Both patterns go into the last two slots to match the two question marks appended
            // above. With two uids and search text Pump, the bind list is [u1, u2, %pump%,
            // %pump%].
            list[list.length - 2] = "%" + searchText.toLowerCase() + "%";
            list[list.length - 1] = "%" + searchText.toLowerCase() + "%";
            cursor = database.rawQuery(selectQuery, list);
        } else {
            // Without search text, the bind list holds only the uids, which the placeholders
            // inside columns must consume.
            String[] list = new String[draftRootUids.size()];
            for (int j = 0; j < draftRootUids.size(); j++) {
                list[j] = draftRootUids.get(j);
            }
            cursor = database.rawQuery(selectQuery, list);
        }

        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subtitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int longIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        int pUidIndex = cursor.getColumnIndex("KEY_PARENT_ASSET_OBJECT_UID");
        int thumbIndex = cursor.getColumnIndex("PICTURE_URI");
        int sourceIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_IDENTIFIER_STATUS");
        int targetIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE");
        int uptIndex = cursor.getColumnIndex("UPATED_TIME");

        List<AssetFormObject> objectList = new ArrayList<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            AssetFormObject object = new AssetFormObject();
            object.setId(cursor.getInt(idIndex));
            object.setUid(cursor.getString(uidIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setSubtitle(cursor.getString(subtitleIndex));
            object.setAssetFormId(cursor.getInt(formIdIndex));
            object.setFieldValueJson(cursor.getString(ffIndex));
            object.setLongitude(cursor.getDouble(longIndex));
            object.setLatitude(cursor.getDouble(latIndex));
            object.setSourceName(cursor.getString(sourceIndex));
            object.setTargetName(cursor.getString(targetIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setParentUid(cursor.getString(pUidIndex));
            object.setThumbnail(cursor.getString(thumbIndex));

            try {
                // TODO taking rowversion timestamp as string
                object.setRowVersion(Long.valueOf(cursor.getString((uptIndex))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            objectList.add(object);
        }
        cursor.close();
        return objectList;

    }

    /**
     * True when at least one row has this uid; the loop only sets the flag, so any number of
     * matches gives true. A null projection selects every column.
     */
    public boolean exists(String uid) {
        Cursor cursor = database.query("AssetFormObjectsTable",
                null, "ASSET_FORM_OBJECT_UID=?", new String[]{String.valueOf(uid)},
                null, null, null, null);
        boolean result = false;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Checks whether the given uid is a root record of this app and form that also meets the extra
     * condition in columns. The contract for fRT and columns is the same as in searchRootObjects,
     * except that the bind list holds only the draftRootUids. The uid is placed in the SQL inside
     * single quotes.
     */
    public boolean existsRoot(int appId,  int formId,String uid,String fRT,String columns, List<String> draftRootUids) {
        String selectQuery = "select afo.ASSET_FORM_OBJECT_ID from AssetFormObjectsTable as afo ,formsTable as forms" + fRT +
                " where afo.ASSET_FORM_ID= forms.FORM_ID and forms.APP_ID = " + appId +
                "  AND FORM_ID=" + formId +
                "  AND KEY_PARENT_ASSET_OBJECT_UID IS NULL AND afo.ASSET_FORM_OBJECT_UID = '" + uid + "' AND " +
                columns;
        String list[] = new String[draftRootUids.size()];
        for (int i = 0; i < draftRootUids.size(); i++) {
            list[i] = draftRootUids.get(i);
        }
        Cursor cursor = database.rawQuery(selectQuery, list);
        // moveToFirst on an empty result leaves the cursor past the end, which makes the check
        // below return false.
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * Runs the same root filter as getRootObjects but returns only the uids, in the order the
     * query yields them. Without search text, selectionArgs stays null, which matches a query with
     * no placeholders.
     */
    public List<String> getRootUids(int appId, String statusDraft, int formId, String searchText) {
        String selectQuery = "select afo. ASSET_FORM_OBJECT_UID from AssetFormObjectsTable as afo ,formsTable as forms where afo.ASSET_FORM_ID= forms.FORM_ID and forms.APP_ID = "
                + appId + "  and afo.KEY_STATUS='" + statusDraft + "' AND FORM_ID=" + formId
                + "  AND KEY_PARENT_ASSET_OBJECT_UID IS NULL";

        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(searchText)) {
            selectQuery += " AND ( lower(ASSET_FORM_OBJECT_TITLE) like ?  OR lower(ASSET_FORM_OBJECT_SUBTITLE) like ? )";
            selectionArgs = new String[]{"%" + searchText.toLowerCase() + "%", "%" + searchText.toLowerCase() + "%"};
        }
        Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
        int recUidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");

        List<String> uidList = new ArrayList<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            uidList.add(cursor.getString(recUidIndex));
        }
        cursor.close();
        return uidList;

    }

    /**
     * Returns full root records, those with no parent uid, of one app, form and status, optionally
     * narrowed by a case-insensitive substring search on title or subtitle. Status and ids are
     * concatenated into the SQL; only the two search patterns are bound.
     */
    public List<AssetFormObject> getRootObjects(int appId, String statusDraft,int formId, String searchText) {
        String selectQuery = "select * from AssetFormObjectsTable as afo ,formsTable as forms where afo.ASSET_FORM_ID= forms.FORM_ID and forms.APP_ID = "
                + appId + "  and afo.KEY_STATUS='" + statusDraft + "' AND FORM_ID=" + formId
                + "  AND KEY_PARENT_ASSET_OBJECT_UID IS NULL";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(searchText)) {
            selectQuery += " AND ( lower(ASSET_FORM_OBJECT_TITLE) like ?  OR lower(ASSET_FORM_OBJECT_SUBTITLE) like ? )";
            selectionArgs = new String[]{"%" + searchText.toLowerCase() + "%", "%" + searchText.toLowerCase() + "%"};
        }

        Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subtitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int longIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        int pUidIndex = cursor.getColumnIndex("KEY_PARENT_ASSET_OBJECT_UID");
        int thumbIndex = cursor.getColumnIndex("PICTURE_URI");
        int sourceIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_IDENTIFIER_STATUS");
        int targetIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE");
        int uptIndex = cursor.getColumnIndex("UPATED_TIME");

        List<AssetFormObject> objectList = new ArrayList<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            AssetFormObject object = new AssetFormObject();
            object.setId(cursor.getInt(idIndex));
            object.setUid(cursor.getString(uidIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setSubtitle(cursor.getString(subtitleIndex));
            object.setAssetFormId(cursor.getInt(formIdIndex));
            object.setFieldValueJson(cursor.getString(ffIndex));
            object.setLongitude(cursor.getDouble(longIndex));
            object.setLatitude(cursor.getDouble(latIndex));
            object.setSourceName(cursor.getString(sourceIndex));
            object.setTargetName(cursor.getString(targetIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setParentUid(cursor.getString(pUidIndex));
            object.setThumbnail(cursor.getString(thumbIndex));
            try {
                // TODO taking rowversion timestamp as string
                object.setRowVersion(Long.valueOf(cursor.getString((uptIndex))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            objectList.add(object);

        }
        cursor.close();
        return objectList;
    }

    /**
     * Returns every record of one form in any status, roots and children alike. ASSET_FORM_ID is
     * listed twice, so childFormsIndex and formIdIndex point to the same column and both
     * setAssetFormId calls store the same value. COPY_FIELDS is not loaded.
     */
    public List<AssetFormObject> getByFormId(long formId) {

        String[] columns = new String[]{"ASSET_FORM_OBJECT_ID", "ASSET_FORM_OBJECT_UID",
                "ASSET_FORM_OBJECT_TITLE", "ASSET_FORM_OBJECT_SUBTITLE", "KEY_LONGITUDE",
                "ASSET_FORM_OBJECT_FIELD_JSON", "ASSET_FORM_ID", "FIELD_VALUE_JSON",
                "KEY_STATUS", "ASSET_FORM_ID", "KEY_PARENT_ASSET_OBJECT_UID",
                "PICTURE_URI", "ASSET_FORM_OBJECT_IDENTIFIER_STATUS",
                "ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE", "UPATED_TIME"};
        Cursor cursor = database.query("AssetFormObjectsTable",
                columns, "ASSET_FORM_ID=" + formId, null, null,
                null, null, null);
        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subtitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int longIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        int childFormsIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int pUidIndex = cursor.getColumnIndex("KEY_PARENT_ASSET_OBJECT_UID");
        int thumbIndex = cursor.getColumnIndex("PICTURE_URI");
        int sourceIndex = cursor.getColumnIndex(("ASSET_FORM_OBJECT_IDENTIFIER_STATUS"));
        int targetIndex = cursor.getColumnIndex(("ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE"));
        int uptIndex = cursor.getColumnIndex(("UPATED_TIME"));

        List<AssetFormObject> objectList = new ArrayList<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            AssetFormObject object = new AssetFormObject();
            object.setId(cursor.getInt(idIndex));
            object.setUid(cursor.getString(uidIndex));
            object.setAssetFormId(cursor.getInt(childFormsIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setSubtitle(cursor.getString(subtitleIndex));
            object.setAssetFormId(cursor.getInt(formIdIndex));
            object.setFieldValueJson(cursor.getString(ffIndex));
            object.setLongitude(cursor.getDouble(longIndex));
            object.setLatitude(cursor.getDouble(latIndex));
            object.setSourceName(cursor.getString(sourceIndex));
            object.setTargetName(cursor.getString(targetIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setParentUid(cursor.getString(pUidIndex));
            object.setThumbnail(cursor.getString(thumbIndex));
            try {
                // TODO taking rowversion timestamp as string
                object.setRowVersion(Long.valueOf(cursor.getString((uptIndex))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            objectList.add(object);
        }
        cursor.close();
        return objectList;
    }

    /**
     * Like getById, but it also loads COPY_FIELDS into childForms, and it returns null when no row
     * has this id, so callers must check for null. The id is cast from double to long, so 7.5
     * looks up row 7.
     */
    public AssetFormObject findById(double id) {
        String[] columns = new String[]{
                "ASSET_FORM_OBJECT_ID",
                "ASSET_FORM_OBJECT_UID",
                "ASSET_FORM_OBJECT_TITLE",
                "ASSET_FORM_OBJECT_SUBTITLE",
                "KEY_LONGITUDE",
                "ASSET_FORM_OBJECT_FIELD_JSON",
                "ASSET_FORM_ID",
                "FIELD_VALUE_JSON",
                "KEY_STATUS",
                "ASSET_FORM_ID",
                "KEY_PARENT_ASSET_OBJECT_UID",
                "PICTURE_URI",
                "COPY_FIELDS",
                "UPATED_TIME"};
        Cursor cursor = database.query("AssetFormObjectsTable",
                columns, "ASSET_FORM_OBJECT_ID=" + (long) id, null, null, null, null, null);
        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subtitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int longIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        int childFormsIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int pUidIndex = cursor.getColumnIndex("KEY_PARENT_ASSET_OBJECT_UID");
        int thumbIndex = cursor.getColumnIndex("PICTURE_URI");
        int copyFieldIndex = cursor.getColumnIndex("COPY_FIELDS");
        int uptIndex = cursor.getColumnIndex("UPATED_TIME");

        AssetFormObject object = new AssetFormObject();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            object.setId(cursor.getInt(idIndex));
            object.setUid(cursor.getString(uidIndex));
            object.setAssetFormId(cursor.getInt(childFormsIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setSubtitle(cursor.getString(subtitleIndex));
            object.setAssetFormId(cursor.getInt(formIdIndex));
            object.setFieldValueJson(cursor.getString(ffIndex));
            object.setLongitude(cursor.getDouble(longIndex));
            object.setLatitude(cursor.getDouble(latIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setParentUid(cursor.getString(pUidIndex));
            object.setThumbnail(cursor.getString(thumbIndex));
            object.setChildForms(cursor.getString(copyFieldIndex));
            try {
                // TODO taking rowversion timestamp as string
                object.setRowVersion(Long.valueOf(cursor.getString(uptIndex)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Returns from inside the loop after the first row, closing the cursor first; the
            // close after the loop only runs when there are no rows.
            cursor.close();
            return object;
        }
        cursor.close();
        return null;
    }

    /**
     * Loads one record by uid with the widest column set, including COPY_FIELDS and both
     * identifier columns. When no row matches, it returns a new empty object rather than null; if
     * several rows share the uid, the last one read wins, because the same object is overwritten
     * on each pass.
     */
    public AssetFormObject getByUid(String afuid) {
        String[] columns = new String[]{
                "ASSET_FORM_OBJECT_ID",
                "ASSET_FORM_OBJECT_UID",
                "ASSET_FORM_OBJECT_TITLE",
                "ASSET_FORM_OBJECT_SUBTITLE",
                "KEY_LONGITUDE",
                "ASSET_FORM_OBJECT_FIELD_JSON",
                "ASSET_FORM_ID",
                "FIELD_VALUE_JSON",
                "KEY_STATUS",
                "ASSET_FORM_ID",
                "KEY_PARENT_ASSET_OBJECT_UID",
                "PICTURE_URI",
                "COPY_FIELDS",
                "ASSET_FORM_OBJECT_IDENTIFIER_STATUS",
                "ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE",
                "UPATED_TIME"};
        Cursor cursor = database.query("AssetFormObjectsTable",
                columns, "ASSET_FORM_OBJECT_UID=?", new String[]{String.valueOf(afuid)}, null, null, null, null);
        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subtitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int longIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        int childFormsIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int pUidIndex = cursor.getColumnIndex("KEY_PARENT_ASSET_OBJECT_UID");
        int thumbIndex = cursor.getColumnIndex("PICTURE_URI");
        int copyFieldIndex = cursor.getColumnIndex("COPY_FIELDS");
        int sourceIndex = cursor.getColumnIndex(("ASSET_FORM_OBJECT_IDENTIFIER_STATUS"));
        int targetIndex = cursor.getColumnIndex(("ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE"));
        int uptIndex = cursor.getColumnIndex(("UPATED_TIME"));

        AssetFormObject object = new AssetFormObject();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            object.setId(cursor.getInt(idIndex));
            object.setUid(cursor.getString(uidIndex));
            object.setAssetFormId(cursor.getInt(childFormsIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setSubtitle(cursor.getString(subtitleIndex));
            object.setAssetFormId(cursor.getInt(formIdIndex));
            object.setFieldValueJson(cursor.getString(ffIndex));
            object.setLongitude(cursor.getDouble(longIndex));
            object.setLatitude(cursor.getDouble(latIndex));
            object.setSourceName(cursor.getString(sourceIndex));
            object.setTargetName(cursor.getString(targetIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setThumbnail(cursor.getString(thumbIndex));
            object.setParentUid(cursor.getString(pUidIndex));
            object.setChildForms(cursor.getString(copyFieldIndex));
            try {
                // TODO taking rowversion timestamp as string
                object.setRowVersion(Long.valueOf(cursor.getString((uptIndex))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        return object;
    }

    /**
     * Counts root records of one app, form and status. count(*) always yields exactly one row, so
     * the result is 0 when nothing matches rather than a missing row.
     */
    public int countRootObjects(int appId, String statusDraft, int formId) {
        String selectQuery = "select count(*) as COUNT from AssetFormObjectsTable as afo ,formsTable as forms where afo.ASSET_FORM_ID= forms.FORM_ID and forms.APP_ID = "
                + appId + "  and afo.KEY_STATUS='" + statusDraft + "' AND FORM_ID=" + formId
                + "  AND KEY_PARENT_ASSET_OBJECT_UID IS NULL";
        Cursor cursor = database.rawQuery(selectQuery, null);
        int recIndex = cursor.getColumnIndex("COUNT");
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(recIndex);
        }
        cursor.close();
        return count;
    }

    /**
     * Counts records with the given status across all apps and forms, roots and children alike;
     * the status is quoted into the SQL.
     */
    public int countByStatus(String statusCheck) {
        String selectQuery = "SELECT count(*) as COUNT FROM AssetFormObjectsTable AS afo  WHERE   afo.KEY_STATUS='" + statusCheck + "'";
        Cursor cursor = database.rawQuery(selectQuery, null);
        int recIndex = cursor.getColumnIndex("COUNT");
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(recIndex);
        }
        cursor.close();
        return count;
    }

    /**
     * Fetches the rows of one child form that have the given status and one of the given uids,
     * ordered by ascending local id. The status fills the first placeholder, KEY_STATUS=?, and the
     * uids fill the IN list after it. For DRAFT and uids [a, b], the bind list is [DRAFT, a, b]
     * and the list becomes in(?,?).
     */
    public List<AssetFormObject> getByFormIdStatusUids(int childFormId, String status, List<String> uids) {
        String[] args = new String[uids.size() + 1];
        args[0] = String.valueOf(status);
        for (int i = 0; i < uids.size(); i++) {
            args[i + 1] = String.valueOf(uids.get(i));
        }

        String query = "select * from AssetFormObjectsTable as afo where afo.ASSET_FORM_ID = " + childFormId +
                " and afo.KEY_STATUS=?" +
                " AND ASSET_FORM_OBJECT_UID in(" + placeholders(uids.size()) + ")" +
                " ORDER BY ASSET_FORM_OBJECT_ID asc";

        return queryByRawSql(query, args);
    }

    /**
     * Same as getByFormIdStatusUids without the status filter or ordering, so records in any
     * status come back in the order SQLite yields them.
     */
    public List<AssetFormObject> getByFormIdAndUids(int childFormId, List<String> uids) {
        String[] args = new String[uids.size()];
        for (int i = 0; i < uids.size(); i++) {
            args[i] = String.valueOf(uids.get(i));
        }
        String query = "select * from AssetFormObjectsTable as afo where afo.ASSET_FORM_ID = " + childFormId +
                " AND ASSET_FORM_OBJECT_UID in(" + placeholders(args.length) + ")";

        return queryByRawSql(query, args);
    }

    /**
     * Returns the direct children of uid in any form and status; grandchildren are not included.
     */
    public List<AssetFormObject> getChildrenOf(String uid) {
        String query = "select * from AssetFormObjectsTable as afo where afo.KEY_PARENT_ASSET_OBJECT_UID = ?";
        return queryByRawSql(query, new String[]{String.valueOf(uid)});
    }

    /**
     * Builds a comma-separated list of count question marks for an IN clause, for example 3 gives
     * ?,?,? and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Shorthand for a query with no bound parameters.
     */
    private List<AssetFormObject> queryByRawSql(String query) {
        return queryByRawSql(query, null);
    }

    /**
     * The row mapper shared by the uid-list and parent queries. The query must return every column
     * read below, since all of them are read on each row, which the select * queries here provide.
     * COPY_FIELDS is not read, so childForms keeps its default. A null or non-numeric UPATED_TIME
     * leaves the row version at its default while the row is still returned.
     */
    private List<AssetFormObject> queryByRawSql(String query, String[] args) {
        Cursor cursor = database.rawQuery(query, args);

        int idIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int uidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
        int titleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
        int subTitleIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
        int longitudeIndex = cursor.getColumnIndex("KEY_LONGITUDE");
        int latitudeIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
        int formIdIndex = cursor.getColumnIndex("ASSET_FORM_ID");
        int ffIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");
        int statusIndex = cursor.getColumnIndex("KEY_STATUS");
        int pUidIndex = cursor.getColumnIndex("KEY_PARENT_ASSET_OBJECT_UID");
        int thumbIndex = cursor.getColumnIndex("PICTURE_URI");
        int sourceIndex = cursor.getColumnIndex(("ASSET_FORM_OBJECT_IDENTIFIER_STATUS"));
        int targetIndex = cursor.getColumnIndex(("ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE"));
        int uptIndex = cursor.getColumnIndex("UPATED_TIME");

        List<AssetFormObject> objects = new ArrayList<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            AssetFormObject object = new AssetFormObject();
            object.setId(cursor.getInt(idIndex));
            object.setUid(cursor.getString(uidIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setSubtitle(cursor.getString(subTitleIndex));
            object.setAssetFormId(cursor.getInt(formIdIndex));
            object.setFieldValueJson(cursor.getString(ffIndex));
            object.setLongitude(cursor.getDouble(longitudeIndex));
            object.setLatitude(cursor.getDouble(latitudeIndex));
            object.setSourceName(cursor.getString(sourceIndex));
            object.setTargetName(cursor.getString(targetIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setParentUid(cursor.getString(pUidIndex));
            object.setThumbnail(cursor.getString(thumbIndex));
            try {
                // TODO taking rowversion timestamp as string
                object.setRowVersion(Long.valueOf(cursor.getString((uptIndex))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            objects.add(object);
        }
        cursor.close();
        return objects;
    }


}
