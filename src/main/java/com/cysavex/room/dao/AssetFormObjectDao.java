/*
 * Reads and writes AssetFormObject rows in AssetFormObjectsTable through the DaoSupport helpers. A
 * row is found either by its numeric asset_form_object_id or by its text uid (the Guid methods). A
 * child row points at its parent by holding the parent's uid in key_parent_object_asset_uid. The
 * insert statement and read() share one column order, while updateRow rewrites a fixed subset. The
 * cursor queries join formsTable on asset_form_id = form_id, and appTable on form_app_id, and
 * return the cursor open.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.cysavex.Models.AssetFormObject;

import java.util.Collections;
import java.util.List;

public final class AssetFormObjectDao implements TaskDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AssetFormObject> __insertionAdapterOfAssetFormObject;

  public AssetFormObjectDao(RoomDatabase __db) {
    this.__db = __db;
    // nullif turns an id of 0 into NULL, so a new object gets the next autoincrement id.
    this.__insertionAdapterOfAssetFormObject = adapter(__db, "INSERT OR REPLACE INTO `AssetFormObjectsTable` (`asset_form_object_id`,`asset_form_object_uid`,`asset_form_object_title`,`asset_form_object_subtitle`,`asset_form_id`,`asset_field_value_json`,`asset_longitude`,`asset_form_object_field_json`,`asset_track_object_id`,`asset_status`,`asset_picture`,`asset_form_object_identifier_status`,`asset_form_object_identifier_status_image`,`key_parent_object_asset_uid`,`asset_update_time`,`asset_copy_fields`,`asset_last_updated_date_time`,`asset_error`,`asset_custom_title`,`asset_custom_subtitle`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,coalesce(?, ''),coalesce(?, ''),coalesce(?, ''))",
        value -> new Object[]{value.getId(), value.getUid(), value.getTitle(), value.getSubtitle(), value.getAssetFormId(), value.getFieldValueJson(), value.getLongitude(), value.getLatitude(),
            value.getTrackAssetObjectId(), value.getStatus(), value.getThumbnail(), value.getSourceName(), value.getTargetName(), value.getParentUid(), value.getRowVersion(), value.getChildForms(),
            value.getSectionName(), value.getNote(), value.getTctText(), value.getTcsText()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Each field comes from the column that insert writes it to. Latitude is read from
   * asset_form_object_field_json and the section name from asset_last_updated_date_time.
   */
  private static AssetFormObject read(Cursor cursor) {
    final AssetFormObject _item = new AssetFormObject();
    _item.setId(num(cursor, "asset_form_object_id"));
    _item.setUid(str(cursor, "asset_form_object_uid"));
    _item.setTitle(str(cursor, "asset_form_object_title"));
    _item.setSubtitle(str(cursor, "asset_form_object_subtitle"));
    _item.setAssetFormId(num(cursor, "asset_form_id"));
    _item.setFieldValueJson(str(cursor, "asset_field_value_json"));
    _item.setLongitude(real(cursor, "asset_longitude"));
    _item.setLatitude(real(cursor, "asset_form_object_field_json"));
    _item.setTrackAssetObjectId((int) num(cursor, "asset_track_object_id"));
    _item.setStatus(str(cursor, "asset_status"));
    _item.setThumbnail(str(cursor, "asset_picture"));
    _item.setSourceName(str(cursor, "asset_form_object_identifier_status"));
    _item.setTargetName(str(cursor, "asset_form_object_identifier_status_image"));
    _item.setParentUid(str(cursor, "key_parent_object_asset_uid"));
    _item.setRowVersion(num(cursor, "asset_update_time"));
    _item.setChildForms(str(cursor, "asset_copy_fields"));
    _item.setSectionName(str(cursor, "asset_last_updated_date_time"));
    _item.setNote(str(cursor, "asset_error"));
    _item.setTctText(str(cursor, "asset_custom_title"));
    _item.setTcsText(str(cursor, "asset_custom_subtitle"));
    return _item;
  }

  /**
   * where is pasted in as SQL text, so it must pass values only through placeholders; args bind to
   * those placeholders in order.
   */
  private List<AssetFormObject> objects(String where, Object... args) {
    return list(__db, AssetFormObjectDao::read, "select * from AssetFormObjectsTable where " + where, args);
  }

  @Override
  public long insert(AssetFormObject object) {
    // An object whose id is already stored replaces that row instead of adding one.
    return DaoSupport.insert(__db, __insertionAdapterOfAssetFormObject, object);
  }

  @Override
  public void insertAll(List<AssetFormObject> objects) {
    DaoSupport.insertAll(__db, __insertionAdapterOfAssetFormObject, objects);
  }

  @Override
  public void updateRow(long id, String subtitle, String title, long assetFormId, String fieldValueJson, double longitude, double latitude, String status, String parentUid,
                        String identifierStatus, String identifierStatusImage, String picture, long updateTime, String lastUpdatedDateTime, String customTitle, String error, String customSubtitle) {
    // Rewrites every column except the id, the uid, asset_track_object_id and asset_copy_fields.
    // Latitude goes to asset_form_object_field_json as on insert, and a null custom title, error
    // or custom subtitle is stored as ''. Arguments bind in SET order, with the id last.
    write(__db, "update AssetFormObjectsTable set asset_form_object_subtitle=?, asset_form_object_title=?, asset_form_id=?, asset_field_value_json=?, asset_longitude=?, asset_form_object_field_json=?, asset_status=?, key_parent_object_asset_uid=?, "
            + "asset_form_object_identifier_status=?, asset_form_object_identifier_status_image=?, asset_picture=?, asset_update_time=?, asset_last_updated_date_time=?, asset_custom_title=coalesce(?, ''), asset_error=coalesce(?, ''), asset_custom_subtitle=coalesce(?, '') where asset_form_object_id=?",
        subtitle, title, assetFormId, fieldValueJson, longitude, latitude, status, parentUid, identifierStatus, identifierStatusImage, picture, updateTime, lastUpdatedDateTime, customTitle, error, customSubtitle, id);
  }

  @Override
  public void updateStatusByGuid(String uid, String status) {
    write(__db, "update AssetFormObjectsTable set asset_status=? where asset_form_object_uid=?", status, uid);
  }

  @Override
  public void updateFieldsByGuid(String uid, String fieldValueJson) {
    write(__db, "update AssetFormObjectsTable set asset_field_value_json=? where asset_form_object_uid=?", fieldValueJson, uid);
  }

  @Override
  public void deleteByGuid(String uid) {
    write(__db, "delete from AssetFormObjectsTable where asset_form_object_uid=?", uid);
  }

  @Override
  public void deleteById(long id) {
    write(__db, "delete from AssetFormObjectsTable where asset_form_object_id=?", id);
  }

  @Override
  public void deleteByIds(List<Integer> ids) {
    write(__db, "delete from AssetFormObjectsTable where asset_form_object_id in " + in(ids), ids);
  }

  @Override
  public boolean existsByGuid(String uid) {
    // exists() yields 1 or 0, so any nonzero value means a row is there.
    return number(__db, "select exists(select 1 from AssetFormObjectsTable where asset_form_object_uid=?)", uid) != 0;
  }

  @Override
  public int countByGuid(String uid) {
    return (int) number(__db, "select count(*) from AssetFormObjectsTable where asset_form_object_uid=?", uid);
  }

  @Override
  public int getIdByGuid(String uid) {
    // The stored long id is narrowed to int.
    return (int) number(__db, "select asset_form_object_id from AssetFormObjectsTable where asset_form_object_uid=?", uid);
  }

  @Override
  public String getStatusByGuid(String uid) {
    return text(__db, "select asset_status from AssetFormObjectsTable where asset_form_object_uid=?", uid);
  }

  @Override
  public AssetFormObject findByGuid(String uid) {
    return first(__db, AssetFormObjectDao::read, "select * from AssetFormObjectsTable where asset_form_object_uid=?", uid);
  }

  @Override
  public AssetFormObject findById(double id) {
    // Casting the double to long drops any fraction, so 12.9 looks up id 12.
    return first(__db, AssetFormObjectDao::read, "select * from AssetFormObjectsTable where asset_form_object_id=?", (long) id);
  }

  @Override
  public List<AssetFormObject> getFormObjectsByUid(String uid) {
    return objects("asset_form_object_uid=?", uid);
  }

  @Override
  public List<AssetFormObject> findByGuids(List<String> uids) {
    return objects("asset_form_object_uid in " + in(uids), uids);
  }

  @Override
  public List<AssetFormObject> findByFormId(long assetFormId) {
    return objects("asset_form_id=?", assetFormId);
  }

  @Override
  public List<AssetFormObject> findByStatus(String status) {
    return objects("asset_status=?", status);
  }

  @Override
  public List<AssetFormObject> findByParent(String parentUid) {
    return objects("key_parent_object_asset_uid=?", parentUid);
  }

  @Override
  public List<AssetFormObject> findChildrenById(long id) {
    // The subquery turns the id into that row's uid. If no row has the id it yields NULL, and =
    // NULL matches nothing, so the list comes back empty.
    return objects("key_parent_object_asset_uid=(select asset_form_object_uid from AssetFormObjectsTable where asset_form_object_id=?)", id);
  }

  @Override
  public List<AssetFormObject> findFiltered(List<String> uids, int assetFormId, String status) {
    // The args follow the placeholder order: the uid list first, then the form id, then the
    // status.
    return objects("asset_form_object_uid in " + in(uids) + " and asset_form_id=? and asset_status=?", uids, assetFormId, status);
  }

  /** Its callers (child records) pass the child form's id, as the SQLite twin getByFormIdAndUids filters. */
  @Override
  public List<AssetFormObject> findByFormIdAndGuids(int assetFormId, List<String> uids) {
    // Here the form id comes before the uid list because its placeholder does.
    return objects("asset_form_id=? and asset_form_object_uid in " + in(uids), assetFormId, uids);
  }

  @Override
  public List<AssetFormObject> getAll() {
    // There is no order by, so the row order is whatever SQLite returns.
    return list(__db, AssetFormObjectDao::read, "select * from AssetFormObjectsTable");
  }

  @Override
  public long findLinkedId(long id) {
    return number(__db, "select asset_track_object_id from AssetFormObjectsTable where asset_form_object_id=?", id);
  }

  @Override
  public int countByAppStatusAndForm(int appId, String status, int assetFormId) {
    // Counts only top-level objects (those with no parent uid) of that form with that status. The
    // form must also belong to appId, otherwise the count is 0.
    return (int) number(__db, "select count(*) from AssetFormObjectsTable as afo, formsTable as forms where afo.asset_form_id=forms.form_id and forms.form_app_id=? and afo.asset_status=? and forms.form_id=? and afo.key_parent_object_asset_uid is null", appId, status, assetFormId);
  }

  @Override
  public Cursor getCursorByAppId(int appId) {
    // One row for each object in any form of the app, holding its uid and asset_update_time.
    // Objects whose form row is missing are left out.
    return cursor(__db, "select afo.asset_form_object_uid, afo.asset_update_time from AssetFormObjectsTable as afo join formsTable as forms on afo.asset_form_id=forms.form_id where forms.form_app_id=?", appId);
  }

  @Override
  public Cursor getCursorByGuids(List<String> uids) {
    // The inner joins drop objects whose form or app row is missing. The column aliased
    // asset_form_object_id holds the uid, not the numeric id. account_id is the app's account and
    // asset_name is the object's title.
    return cursor(__db, "select forms.form_id, forms.form_name, app.app_id, app.app_version, app.app_version_status, app.app_account_id as account_id, afo.asset_form_object_title as asset_name, afo.asset_form_object_uid as asset_form_object_id "
        + "from AssetFormObjectsTable as afo join formsTable as forms on afo.asset_form_id=forms.form_id join appTable as app on app.app_id=forms.form_app_id where afo.asset_form_object_uid in " + in(uids), uids);
  }

  @Override
  public Cursor getCursorById(long id) {
    return cursor(__db, "select * from AssetFormObjectsTable where asset_form_object_id=?", id);
  }

  @Override
  public Cursor queryCursor(SupportSQLiteQuery query) {
    // Runs the caller's query as given; the caller must close the returned cursor.
    return __db.query(query);
  }

  @Override
  public long executeQuery(SupportSQLiteQuery query) {
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Gives the first column of the first row as a long, for example the value of a count(*). It
      // gives 0 when the query returns no row or no column, and the finally block closes the
      // cursor even if reading throws.
      return _cursor.moveToFirst() && _cursor.getColumnCount() > 0 ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
    }
  }
}
