/*
 * Reads and writes AppInfo rows in appTable through the shared DaoSupport helpers. insert (INSERT
 * OR REPLACE) and update both write every column, binding values() in one shared column order, and
 * read() maps a row back field by field. The other methods each run one query or update on a
 * column or two. Booleans are stored as 1 or 0, and a null download status is stored as
 * 'downloaded' on both insert and update.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cysavex.Models.AppInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class AppDaoImpl implements RecordDao {
  /**
   * The SET list for update(). Its order must match values(), and the app id is bound after it for
   * the WHERE.
   */
  private static final String COLUMNS = "`app_title`=?,`app_version`=?,`app_description`=?,`app_icon`=?,`app_owner`=?,`app_video_url`=?,`app_create_right`=?,`app_version_status`=?,`app_badge_count`=?,`app_theme`=?,`app_published_for_test_count`=?,`app_account_id`=?,`app_metadata_value`=?,`app_manifest_value`=?,`app_minor_version`=?,`app_widget_shortcuts`=?,`total_form_count`=?,`app_pagination_count`=?,`app_download_status`=coalesce(?, 'downloaded')";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppInfo> __insertionAdapterOfAppInfo;

  public AppDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE replaces a row on a key conflict instead of failing. The column list puts
    // app_id first, followed by the COLUMNS columns in the same order that values() follows.
    this.__insertionAdapterOfAppInfo = adapter(__db, "INSERT OR REPLACE INTO `appTable` (`app_id`,`app_title`,`app_version`,`app_description`,`app_icon`,`app_owner`,`app_video_url`,`app_create_right`,`app_version_status`,`app_badge_count`,`app_theme`,`app_published_for_test_count`,`app_account_id`,`app_metadata_value`,`app_manifest_value`,`app_minor_version`,`app_widget_shortcuts`,`total_form_count`,`app_pagination_count`,`app_download_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,coalesce(?, 'downloaded'))",
        value -> args(value.getAppId(), values(value)));
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /** Every column but app_id, in the order of COLUMNS. */
  private static List<Object> values(AppInfo value) {
    // Nineteen values, one for each COLUMNS placeholder. A new column has to be added here, in
    // COLUMNS, in the insert statement and in read(), at matching positions.
    return java.util.Arrays.asList(value.getName(), value.getVersion(), value.getDescription(), value.getIconUrl(), value.getOwner(), value.getVersionUrl(), value.isInstallable() ? 1 : 0,
        value.getAvailability(), value.getIndex(), value.getAuthentication(), value.getPageCount(), value.getAccountId(), value.getMainVersions(), value.getHostAppMetadata(),
        value.getAppMinVersion(), value.getWidgetShortcuts(), value.getTotalFormCount(), value.getWidgetPageCount(), value.getDownloadStatus());
  }

  private static AppInfo read(Cursor cursor) {
    final AppInfo _item = new AppInfo();
    _item.setAppId((int) num(cursor, "app_id"));
    _item.setName(str(cursor, "app_title"));
    _item.setVersion(str(cursor, "app_version"));
    _item.setDescription(str(cursor, "app_description"));
    _item.setIconUrl(str(cursor, "app_icon"));
    _item.setOwner(str(cursor, "app_owner"));
    _item.setVersionUrl(str(cursor, "app_video_url"));
    // Only a stored 1 reads back as true.
    _item.setInstallable(num(cursor, "app_create_right") == 1);
    _item.setAvailability(str(cursor, "app_version_status"));
    _item.setIndex((int) num(cursor, "app_badge_count"));
    _item.setAuthentication(str(cursor, "app_theme"));
    _item.setPageCount((int) num(cursor, "app_published_for_test_count"));
    _item.setAccountId((int) num(cursor, "app_account_id"));
    _item.setMainVersions(str(cursor, "app_metadata_value"));
    _item.setHostAppMetadata(str(cursor, "app_manifest_value"));
    _item.setAppMinVersion(str(cursor, "app_minor_version"));
    _item.setWidgetShortcuts(str(cursor, "app_widget_shortcuts"));
    _item.setTotalFormCount((int) num(cursor, "total_form_count"));
    _item.setPendingCount((int) num(cursor, "app_pagination_count"));
    _item.setDownloadStatus(str(cursor, "app_download_status"));
    return _item;
  }

  @Override
  public void insert(AppInfo app) {
    DaoSupport.insert(__db, __insertionAdapterOfAppInfo, app);
  }

  @Override
  public void insertAll(List<AppInfo> apps) {
    DaoSupport.insertAll(__db, __insertionAdapterOfAppInfo, apps);
  }

  @Override
  public void update(AppInfo app) {
    // values() fills the SET placeholders and the id fills the WHERE. An unknown id changes
    // nothing and, unlike insert, adds no row.
    write(__db, "UPDATE `appTable` SET " + COLUMNS + " WHERE `app_id`=?", values(app), app.getAppId());
  }

  @Override
  public int delete(int appId) {
    return write(__db, "delete from appTable where app_id=?", appId);
  }

  @Override
  public void truncate() {
    write(__db, "delete from appTable");
  }

  @Override
  public AppInfo findById(long appId) {
    return first(__db, AppDaoImpl::read, "select * from appTable where app_id=?", appId);
  }

  @Override
  public List<AppInfo> getAll() {
    // Ordered by app_id, so the order is the same on every call.
    return list(__db, AppDaoImpl::read, "select * from appTable order by app_id");
  }

  @Override
  public boolean existsById(long appId) {
    // exists() yields 1 or 0, so any nonzero value means the row is there.
    return number(__db, "select exists(select 1 from appTable where app_id=?)", appId) != 0;
  }

  @Override
  public boolean existsByIdAndVersion(long appId, String version) {
    return number(__db, "select exists(select 1 from appTable where app_id=? and app_version=?)", appId, version) != 0;
  }

  @Override
  public List<Integer> findIdsByTitle(String title) {
    return list(__db, c -> c.getInt(0), "select app_id from appTable where app_title=?", title);
  }

  @Override
  public List<Integer> findIdsByVersionStatus(String versionStatus) {
    return list(__db, c -> c.getInt(0), "select app_id from appTable where app_version_status=?", versionStatus);
  }

  @Override
  public int getBadgeCount(long appId) {
    return (int) number(__db, "select app_badge_count from appTable where app_id=?", appId);
  }

  @Override
  public int updateBadgeCount(int badgeCount, long appId) {
    return write(__db, "update appTable set app_badge_count=? where app_id=?", badgeCount, appId);
  }

  @Override
  public int countByIdAndCreateRight(int appId, int createRight) {
    // values() stores app_create_right as 1 or 0, so createRight 1 matches installable apps.
    return (int) number(__db, "select count(*) from appTable where app_id=? and app_create_right=?", appId, createRight);
  }

  @Override
  public int updatePaginationCount(int appId, int count) {
    return write(__db, "update appTable set app_pagination_count=? where app_id=?", count, appId);
  }

  @Override
  public Cursor getFormCountsCursor() {
    // Returns one row per app: aId, afcount (the stored total_form_count) and fcount (the number
    // of formsTable rows with that form_app_id, 0 when there are none). The cursor is returned
    // open.
    return cursor(__db, "select app.app_id as aId, app.total_form_count as afcount, (select count(*) from formsTable where form_app_id = app.app_id) as fcount from appTable as app");
  }

  @Override
  public void updateDownloadStatus(Set<Integer> appIds, String status) {
    // The status is bound first and the ids after it, in the order of the placeholders. There is
    // no coalesce here, so the status is written exactly as given.
    write(__db, "update appTable set app_download_status=? where app_id in " + in(appIds), status, appIds);
  }
}
