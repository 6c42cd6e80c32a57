/*
 * Declares access to stored forms: inserts, updates and deletes, lookups by id, app, parent or
 * tracked asset form with optional type, visibility and id-list filters, plus setters for order,
 * cache status and visibility. Lookups returning lists give an empty list when nothing matches.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.cysavex.Models.FormItem;
import com.cysavex.Models.ProfileInfo;

import java.util.List;

/**
 * formsTable. FormItem assetFormId is the app id (form_app_id), taskAccess the tracked asset form
 * (track_asset_id), formPoints the parent form (key_parent_form_id), sortOrder inline_mode_status
 * and hidden form_hide.
 */
public interface FormItemDao {

    void insert(FormItem form);

    void insertAll(List<FormItem> forms);

    /** Updates the row of the form's id. */
    void update(FormItem form);

    /**
     * Returns the number of rows removed, 0 when no form has the id.
     */
    int delete(int formId);

    /**
     * Null when no form has the id; FormDaoImpl cuts the id to a whole number first.
     */
    FormItem getById(double formId);

    int countById(double formId);

    /**
     * Never null; counts forms whose cache status matches the given text.
     */
    Integer countByCacheStatus(String cacheStatus);

    List<FormItem> getAll();

    /** The form itself, as a list of at most one row. */
    List<FormItem> getAssetTrackingInfo(long formId);

    /** The tracking forms of the asset form, with the asset form's name and the app's title. */
    List<ProfileInfo> getFormData(long assetFormId);

    List<FormItem> getByAppId(int appId, String formType);

    List<FormItem> getByParentId(long parentFormId);

    List<FormItem> getByTrackAssetId(long assetFormId);

    /** Forms tracking the asset form, of the type. */
    List<FormItem> getByAssetAndType(long assetFormId, String formType);

    /**
     * Like getByAssetAndType, limited to the listed form ids.
     */
    List<FormItem> getByAssetAndTypeIn(long assetFormId, String formType, List<Integer> formIds);

    /** Visible forms of the app, of the type. */
    List<FormItem> getVisibleByAppAndType(long appId, String formType);

    List<FormItem> getVisibleByAppAndTypeIn(long appId, String formType, List<Integer> formIds);

    List<FormItem> getByIds(long appId, List<Integer> formIds);

    /** Visible forms tracking the asset form whose type is either of the two. */
    List<FormItem> getTrackingForms(long assetFormId, String formType, String otherType);

    List<FormItem> getTrackingFormsIn(long assetFormId, String formType, List<Integer> formIds, String otherType);

    /** The highest order (inline_mode_status) among the children of the parent form. */
    int getMaxOrder(long parentFormId);

    /** Sets the order of the form; returns the changed rows. */
    int setOrder(int order, long formId);

    /**
     * A status of 1 makes the forms read back as locked.
     */
    void setCacheStatus(List<Integer> formIds, int cacheStatus);

    /**
     * hidden is stored as given; only 1 reads back as hidden.
     */
    void setHiddenById(double formId, int hidden);

    /** Makes every form visible again. */
    void resetAll();

    /**
     * Runs the query as given; the caller closes the cursor.
     */
    Cursor rawQuery(SupportSQLiteQuery query);
}
