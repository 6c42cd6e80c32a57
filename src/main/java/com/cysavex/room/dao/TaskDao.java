/*
 * Declares the storage of asset form objects, each addressed either by a local numeric id or by a
 * uid, which the Guid-named methods take. Writes are inserts, a whole-row update by id, status or
 * field updates by uid, and deletes by uid, id or id list. Reads return AssetFormObject models and
 * lists filtered by form, status, parent or uid, counts, or raw Cursors where callers read
 * particular columns or joins. queryCursor and executeQuery run prebuilt SupportSQLiteQuery
 * statements.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.cysavex.Models.AssetFormObject;

import java.util.List;

/**
 * AssetFormObjectsTable. AssetFormObject latitude is asset_form_object_field_json, thumbnail
 * asset_picture, sourceName/targetName the identifier status and its image, rowVersion
 * asset_update_time, childForms asset_copy_fields, sectionName asset_last_updated_date_time, note
 * asset_error and tctText/tcsText the custom title and subtitle.
 */
public interface TaskDao {

    /** Inserts or replaces the object and returns its row id. */
    long insert(AssetFormObject object);

    void insertAll(List<AssetFormObject> objects);

    /** Updates every stored field but the uid of the object with the given id. */
    void updateRow(long id, String subtitle, String title, long assetFormId, String fieldValueJson, double longitude, double latitude, String status, String parentUid,
                   String identifierStatus, String identifierStatusImage, String picture, long updateTime, String lastUpdatedDateTime, String customTitle, String error, String customSubtitle);

    void updateStatusByGuid(String uid, String status);

    void updateFieldsByGuid(String uid, String fieldValueJson);

    void deleteByGuid(String uid);

    /**
     * Deletes by local id, while deleteByGuid deletes by uid.
     */
    void deleteById(long id);

    /**
     * The ids come as Integer, while the single-id methods take long.
     */
    void deleteByIds(List<Integer> ids);

    /**
     * existsByGuid gives only yes or no, while countByGuid gives the number of rows with that uid.
     */
    boolean existsByGuid(String uid);

    int countByGuid(String uid);

    /** The local id of the object, 0 when there is none. */
    int getIdByGuid(String uid);

    String getStatusByGuid(String uid);

    AssetFormObject findByGuid(String uid);

    /**
     * Takes the id as a double, unlike the other id methods, which take long.
     */
    AssetFormObject findById(double id);

    /**
     * Returns a list for one uid, where findByGuid returns a single object.
     */
    List<AssetFormObject> getFormObjectsByUid(String uid);

    List<AssetFormObject> findByGuids(List<String> uids);

    List<AssetFormObject> findByFormId(long assetFormId);

    List<AssetFormObject> findByStatus(String status);

    /** The children of the object whose uid is parentUid. */
    List<AssetFormObject> findByParent(String parentUid);

    /** The children of the object with the given id. */
    List<AssetFormObject> findChildrenById(long id);

    /**
     * Takes a uid list, a form id and a status as its filters.
     */
    List<AssetFormObject> findFiltered(List<String> uids, int assetFormId, String status);

    List<AssetFormObject> findByFormIdAndGuids(int assetFormId, List<String> uids);

    List<AssetFormObject> getAll();

    /** The tracked object id (asset_track_object_id) of the object. */
    long findLinkedId(long id);

    /** Number of top-level objects of the form of the app with the status. */
    int countByAppStatusAndForm(int appId, String status, int assetFormId);

    /** Columns asset_form_object_uid and asset_update_time of the objects of the app. */
    Cursor getCursorByAppId(int appId);

    /** Form, app and asset name of each object, with the aliases AssetFormObjectRepo reads. */
    Cursor getCursorByGuids(List<String> uids);

    Cursor getCursorById(long id);

    /**
     * Runs a query the caller built and returns its cursor unread.
     */
    Cursor queryCursor(SupportSQLiteQuery query);

    /** Runs the query, e.g. a PRAGMA, and returns its first column of the first row, or 0. */
    long executeQuery(SupportSQLiteQuery query);
}
