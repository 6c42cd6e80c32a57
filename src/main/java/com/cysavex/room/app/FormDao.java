/*
 * Static helpers over the form DAO of the given database: inserts, updates, deletes and flag
 * changes on form rows, plus lookups by id, app, parent, asset and tracking asset. Several lookups
 * take an id string parsed by AppHelpers.parseIntegerList and switch to the DAO's filtered variant
 * when the parse gives ids. Two methods build ResponseData summaries by parsing the stored form
 * meta through FormSettings. getAssetAndTrackingForms runs a hand-built UNION query and maps the
 * cursor into FormItem objects.
 */
package com.cysavex.room.app;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import app.logging.Logger;
import app.util.AppHelpers;
import app.util.CommonUtils;

import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.Models.FormShortcut;
import com.cysavex.Models.ProfileInfo;
import com.cysavex.Models.ResponseData;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.dao.FormItemDao;

import java.util.ArrayList;
import java.util.List;

public class FormDao {

    /**
     * Tag for the per-row debug log in getAssetAndTrackingForms.
     */
    private static final String LOG_TAG = "f";

    /**
     * Inserts one form; saveForms below inserts a whole list in one DAO call.
     */
    public static void saveForm(FormItem formItem, AndromedaDB mDb) {
        mDb.getFormItemDao().insert(formItem);
    }

    public static void saveForms(List<FormItem> formItems, AndromedaDB mDb) {
        mDb.getFormItemDao().insertAll(formItems);
    }

    public static int deleteForm(int formId, AndromedaDB mDb) {
        return mDb.getFormItemDao().delete(formId);
    }

    /**
     * Reads FormShortcut rows from the sync DAO rather than the form DAO.
     */
    public static List<FormShortcut> getAssetTypes(AndromedaDB mDb) {

        return mDb.getSyncDao().getAll();
    }

    public static FormItem getFormById(double formId, AndromedaDB mDb) {
        return mDb.getFormItemDao().getById(formId);
    }

    public static ResponseData getFormDetails(long formId, AndromedaDB mDb) {
        // Only the first returned row is used; an empty result gives null instead of a
        // ResponseData.
        List<FormItem> assetTrackingInfo = mDb.getFormItemDao().getAssetTrackingInfo(formId);
        List<String> response = new ArrayList<>();
        if (assetTrackingInfo.size() > 0) {
            long appId = assetTrackingInfo.get(0).getAssetFormId();
            String formName = assetTrackingInfo.get(0).getFormName();
            String title_label_name = assetTrackingInfo.get(0).getClientTitle();
            String subtitle_label_name = assetTrackingInfo.get(0).getClientSubtitle();
            String meta_f_settings = assetTrackingInfo.get(0).getFormMeta();
            // The stored form meta is parsed into FormSettings, and its allow-ad-hoc value becomes
            // the third ResponseData field.
            FormSettings formsetting = new FormSettings(meta_f_settings);
            int actionVerb = formsetting.getAllowAdHoc();

            // The label comes from FormItem.nameOrJoin, given the custom subtitle, the form name
            // and the custom title in that order.
            return new ResponseData(appId, FormItem.nameOrJoin(subtitle_label_name, formName, title_label_name), actionVerb);
        } else {
            return null;
        }

    }

    public static List<ResponseData> getFormDetailsList(long formId, AndromedaDB mDb) {

        // Each ProfileInfo row yields one ResponseData, in the same order; an empty result gives
        // an empty list, not null.
        List<ProfileInfo> formdata = mDb.getFormItemDao().getFormData(formId);
        List<ResponseData> detailsList = new ArrayList<>();

        for (int i = 0; i < formdata.size(); i++) {

            String formName = formdata.get(i).getName();
            String assetColumnName = formdata.get(i).getSummary();
            String prodName = formdata.get(i).getFullLabel();
            long trackId = formdata.get(i).getId();
            // Here the nickname field holds the form settings text, and the row's id becomes the
            // ResponseData id.
            String meta_f_settings = formdata.get(i).getNickname();
            FormSettings formSettings = new FormSettings(meta_f_settings);
            int actionVerb = formSettings.getAllowAdHoc();
            detailsList.add(new ResponseData(trackId, ProfileInfo.buildDisplayName(prodName, formName, assetColumnName), actionVerb));

        }

        return detailsList;

    }

    public static List<FormItem> getFormsByAppId(int appId, String formType, AndromedaDB mDb) {
        return mDb.getFormItemDao().getByAppId(appId, formType);
    }

    public static ArrayList<FormItem> getAssetAndTrackingForms(int assetId, AndromedaDB mDb, String assetIds) {

        ArrayList<FormItem> mForms = new ArrayList<>();

        // When the id string gives a blank clause, neither half of the query is limited to
        // specific form ids; otherwise the same clause is appended after "in" in both halves.
        String assetFormIds = AppHelpers.buildWhereClause(assetIds);

        // The first half pairs each asset form with tracking forms that point at it or at 0 (so an
        // asset form without tracking forms still gets a row) and concatenates the "verb name"
        // texts of those that point at it; GROUP BY keeps one row per asset form. Both halves
        // must list columns in the same order because UNION ALL matches them by position.
        String query = "select IFNULL(GROUP_CONCAT(CASE WHEN trackingForm.track_asset_id = assetForm.form_id THEN trackingForm.key_action_verb || ' ' || trackingForm.form_name END,', '),'') as trackingActionVerbsForAsset, assetForm.form_id, assetForm.form_name, assetForm.form_manifest, assetForm.form_type, assetForm.form_app_id, assetForm.form_icon, assetForm.key_badge_count, assetForm.form_object_value_title, assetForm.form_object_value_subtitle, assetForm.form_picture, assetForm.form_object_value_subtitle_format, assetForm.key_parent_form_id, assetForm.key_action_verb, assetForm.custom_lable_name_title, assetForm.custom_lable_name_subtitle, assetForm.form_name as assetNameColumnName  from formsTable assetForm, formsTable trackingForm where (trackingForm.track_asset_id = assetForm.form_id or trackingForm.track_asset_id = 0) and assetForm.form_type='A' and assetForm.form_app_id = " + assetId + " and (assetForm.form_hide=1 OR assetForm.key_parent_form_id <> 0)=0"
                + (!CommonUtils.isBlank(assetFormIds) ? " and assetForm.form_id in" + assetFormIds : "") + " group by assetForm.form_id  UNION ALL  select '' as trackingActionVerbsForAsset,  trackingForm.form_id, trackingForm.form_name, trackingForm.form_manifest, trackingForm.form_type, trackingForm.form_app_id, trackingForm.form_icon, trackingForm.key_badge_count, trackingForm.form_object_value_title, trackingForm.custom_lable_name_subtitle, trackingForm.form_picture, trackingForm.form_object_value_subtitle_format, trackingForm.key_parent_form_id, trackingForm.key_action_verb, trackingForm.custom_lable_name_title, trackingForm.custom_lable_name_subtitle, assetForm.form_name as assetNameColumnName from  formsTable trackingForm, formsTable assetForm where trackingForm.form_app_id =" + assetId + " and trackingForm.form_hide=0  and trackingForm.track_asset_id = assetForm.form_id and trackingForm.form_type='T'" + (!CommonUtils.isBlank(assetFormIds) ? " and trackingForm.form_id in" + assetFormIds : "") + ";";

        // No bind arguments are passed because the asset id and the id clause are already
        // concatenated into the text.
        SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery(query, null);

        // The cursor comes from the DAO's rawQuery, and this method closes it after reading every
        // row.
        Cursor cursor = mDb.getFormItemDao().rawQuery(simpleSQLiteQuery);

        FormItem formItem;

        //Retrieve field index from cursor
        // Fills values from cursor into the list of forms
        int idIndex = cursor.getColumnIndex("form_id");
        // Indexes are found by column name, so they follow the aliases in the query; a name not in
        // the result set, such as form_hide, gives -1.
        int nameIndex = cursor.getColumnIndex("form_name");
        int formTypeind = cursor.getColumnIndex("form_type");
        int appIdIndex = cursor.getColumnIndex("form_app_id");
        int iconIndex = cursor.getColumnIndex("form_icon");
        int badgeCountIndex = cursor.getColumnIndex("key_badge_count");
        int parentIdIndex = cursor.getColumnIndex("key_parent_form_id");
        int actionVerbIndex = cursor.getColumnIndex("key_action_verb");
        int formHideIndex = cursor.getColumnIndex("form_hide");
        int customNameindex = cursor.getColumnIndex("custom_lable_name_title");
        int customsubNameindex = cursor.getColumnIndex("custom_lable_name_subtitle");
        int objectValueTitleIndex = cursor.getColumnIndex("form_object_value_title");
        int objectsubValueTitleIndex = cursor.getColumnIndex("form_object_value_subtitle");
        int formpicture = cursor.getColumnIndex("form_picture");
        int objectValueSubTileFormatIndex = cursor.getColumnIndex("form_object_value_subtitle_format");
        int formManifestIndex = cursor.getColumnIndex("form_manifest");
        int formTrackingTypeIndex = cursor.getColumnIndex("trackingActionVerbsForAsset");
        int assetNameColumnNameIndex = cursor.getColumnIndex("assetNameColumnName");

        // An empty result leaves the cursor after the last row, so no FormItem is built and an
        // empty list is returned.
        cursor.moveToFirst();

        //Iterate through all rows
        while (!cursor.isAfterLast()) {
            formItem = new FormItem();
            // Each row becomes a new FormItem, filled from the indexes found above.
            formItem.setFormId(cursor.getInt(idIndex));
            formItem.setFormName(cursor.getString(nameIndex));
            formItem.setFormType(cursor.getString(formTypeind));
            // form_app_id is stored through setAssetFormId, and key_parent_form_id through
            // setFormPoints as a long.
            formItem.setAssetFormId(cursor.getInt(appIdIndex));
            formItem.setFormImage(cursor.getString(iconIndex));
            formItem.setPendingCount(cursor.getInt(badgeCountIndex));
            formItem.setFormPoints(cursor.getLong(parentIdIndex));
            formItem.setTaskValue(cursor.getString(actionVerbIndex));
            formItem.setClientTitle(cursor.getString(customNameindex));
            formItem.setClientSubtitle(cursor.getString(customsubNameindex));
            formItem.setLastVisitTime(cursor.getString(objectValueTitleIndex));
            formItem.setLastVisitStatus(cursor.getString(objectsubValueTitleIndex));
            formItem.setLastVisitPrompt(cursor.getString(formpicture));
            formItem.setLastVisitSubmission(cursor.getString(objectValueSubTileFormatIndex));
            // For asset rows this holds the joined tracking verb and name text; for example, two
            // tracking forms give "Inspect Pump, Repair Pump". Tracking rows get an empty string.
            formItem.setTarget(cursor.getString(formTrackingTypeIndex));
            // Both halves read this column from the asset form row, so a tracking row carries the
            // name of the asset form it tracks.
            formItem.setRecipient(cursor.getString(assetNameColumnNameIndex));
            formItem.setFormMeta(cursor.getString(formManifestIndex));

            Logger.debug(LOG_TAG, "in db :" + cursor.getInt(nameIndex) + cursor.getString(iconIndex) + cursor.getString(formTypeind));
            //Adds the form to the list
            mForms.add(formItem);

            //Move to next row
            cursor.moveToNext();
        }
        cursor.close();

        return mForms;
    }

    public static Integer countFormsByCacheStatus(String formId, AndromedaDB mDb) {
        // Returns the DAO's count for the given id string as an Integer.
        return mDb.getFormItemDao().countByCacheStatus(formId);
    }

    public static boolean hasForm(double formId, AndromedaDB mDb) {
        // True only when exactly one row has this id; zero rows or more than one give false.
        return (mDb.getFormItemDao().countById(formId) == 1);
    }

    public static List<FormItem> getFormsByParent(long assetId, AndromedaDB mDb) {
        return mDb.getFormItemDao().getByParentId(assetId);
    }

    public static List<FormItem> getFormsByAsset(long assetId, String type, AndromedaDB mDb, String assetIds) {
        FormItemDao formDao = mDb.getFormItemDao();
        List<Integer> formList = AppHelpers.parseIntegerList(assetIds);
        // When the parsed list is non-null and non-empty, the DAO filters by those form ids;
        // otherwise it returns all forms for the asset and type.
        if (!CommonUtils.isNull(formList) && CommonUtils.isListNotEmpty(formList)) {
            return formDao.getByAssetAndTypeIn(assetId, type, formList);
        } else {
            return formDao.getByAssetAndType(assetId, type);
        }
    }

    public static List<FormItem> getFormsByAssetType(long assetId, String type, AndromedaDB mDb, String assetIds) {
        FormItemDao formDao = mDb.getFormItemDao();
        List<Integer> formList = AppHelpers.parseIntegerList(assetIds);
        // Makes the same choice as getFormsByAsset, but against the DAO's visible-by-app queries.
        if (!CommonUtils.isNull(formList) && CommonUtils.isListNotEmpty(formList)) {
            return formDao.getVisibleByAppAndTypeIn(assetId, type, formList);
        } else {
            return formDao.getVisibleByAppAndType(assetId, type);
        }
    }

    public static List<FormItem> getFormsByIds(long assetId, AndromedaDB mDb, List<Integer> formList) {
        // Passes the asset id and the id list straight to getByIds.
        return mDb.getFormItemDao().getByIds(assetId, formList);
    }

    public static List<FormItem> getTrackingForms(long assetId, String type, AndromedaDB mDb, String assetIds) {
        FormItemDao formDao = mDb.getFormItemDao();
        List<Integer> formList = AppHelpers.parseIntegerList(assetIds);
        // Only null is checked here, so an empty parsed list still takes the filtered query,
        // unlike the two methods above; both branches pass the fixed type "T".
        if (!CommonUtils.isNull(formList)) {
            return formDao.getTrackingFormsIn(assetId, type, formList, "T");
        } else {
            return formDao.getTrackingForms(assetId, type, "T");
        }
    }

    public static List<FormItem> getAllForms(AndromedaDB mDb) {
        return mDb.getFormItemDao().getAll();
    }

    public static List<FormItem> getFormsByTrack(long assetId, AndromedaDB mDb) {
        return mDb.getFormItemDao().getByTrackAssetId(assetId);
    }

    public static ArrayList<FormItem> getAllFormsList(AndromedaDB mDb) {
        // The cast assumes getAll returns an ArrayList; any other List type throws
        // ClassCastException.
        return (ArrayList<FormItem>) mDb.getFormItemDao().getAll();
    }

    public static int getNextFormOrder(long parentFormId, AndromedaDB mDb) {
        FormItemDao formDao = mDb.getFormItemDao();
        // The next order is one past the current maximum for the parent, so a maximum of 4 gives
        // 5. The method returns what setOrder returns, not the new order value.
        return formDao.setOrder(formDao.getMaxOrder(parentFormId) + 1, parentFormId);
    }

    public static void updateForm(FormItem formItem, AndromedaDB mDb) {
        mDb.getFormItemDao().update(formItem);
    }

    public static void setFormsCacheStatus(List<Integer> formIds, boolean hide, AndromedaDB mDb) {
        // The cache status is stored as an integer, 1 for cached and 0 for not cached yet.
        mDb.getFormItemDao().setCacheStatus(formIds, hide ? 1 : 0);
    }

    public static void resetForms(AndromedaDB mDb) {
        mDb.getFormItemDao().resetAll();
    }

    public static void setFormHidden(double formId, boolean hide, AndromedaDB mDb) {
        FormItemDao formDao = mDb.getFormItemDao();
        // A hidden form is stored as 1 and a visible one as 0.
        if (hide) {
            formDao.setHiddenById(formId, 1);
        } else {
            formDao.setHiddenById(formId, 0);
        }

    }
}
