/*
 * Stores FormItem rows in formsTable through DaoSupport and answers the lookups FormItemDao
 * declares. Writes map a FormItem to columns through values() and reads map back through read(),
 * so the two must stay in step. Most lookups reuse forms(), which adds a fixed WHERE text to
 * select * and binds the values. Lists of form ids become IN clauses via in(), with the list
 * passed after the values whose placeholders come before it.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.cysavex.Models.FormItem;
import com.cysavex.Models.ProfileInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FormDaoImpl implements FormItemDao {
  /**
   * SET clause for update(): the 26 non-key columns in the order values() returns them, each with
   * its own placeholder; form_id is the WHERE key and form_cache_status is left out, so update()
   * keeps the cache status.
   */
  private static final String COLUMNS = "`form_name`=?,`form_type`=?,`form_app_id`=?,`track_asset_id`=?,`form_icon`=?,`form_field_json`=?,`form_object_value_title`=?,`form_object_value_subtitle`=?,`form_object_value_subtitle_format`=?,`form_picture`=?,`form_location`=?,`key_parent_form_id`=?,`key_action_verb`=?,`key_badge_count`=?,`inline_mode_status`=?,`form_hide`=?,`custom_lable_name_title`=?,`custom_lable_name_subtitle`=?,`form_script`=?,`report_template`=?,`report_template_resource`=?,`generate_report_onsubmit`=?,`form_manifest`=?,`form_help`=?,`object_identifier_status`=?,`is_searchable_offline`=?";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FormItem> __insertionAdapterOfFormItem;

  public FormDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders are form_id plus the 26 columns of values(); the binder flattens the list with
    // args() to 27 values. nullif(?, 0) stores a form id of 0 as NULL. form_cache_status is not
    // listed, so a row replaced here takes that column's default.
    this.__insertionAdapterOfFormItem = adapter(__db, "INSERT OR REPLACE INTO `formsTable` (`form_id`,`form_name`,`form_type`,`form_app_id`,`track_asset_id`,`form_icon`,`form_field_json`,`form_object_value_title`,`form_object_value_subtitle`,`form_object_value_subtitle_format`,`form_picture`,`form_location`,`key_parent_form_id`,`key_action_verb`,`key_badge_count`,`inline_mode_status`,`form_hide`,`custom_lable_name_title`,`custom_lable_name_subtitle`,`form_script`,`report_template`,`report_template_resource`,`generate_report_onsubmit`,`form_manifest`,`form_help`,`object_identifier_status`,`is_searchable_offline`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
        value -> args(value.getFormId(), values(value)));
  }

  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }

  /** Every column but form_id, in the order of COLUMNS. */
  private static List<Object> values(FormItem value) {
    // Booleans go in as 1 or 0 because read() treats only 1 as true.
    return Arrays.asList(value.getFormName(), value.getFormType(), value.getAssetFormId(), value.getTaskAccess(), value.getFormImage(), value.getFormFile(), value.getLastVisitTime(),
        value.getLastVisitStatus(), value.getLastVisitSubmission(), value.getLastVisitPrompt(), value.getLastVisitDate(), value.getFormPoints(), value.getTaskValue(), value.getPendingCount(),
        value.getSortOrder(), value.isHidden() ? 1 : 0, value.getClientTitle(), value.getClientSubtitle(), value.getFormScript(), value.getFormText(), value.getRawText(),
        value.getGrossModeFlag(), value.getFormMeta(), value.getFormHeader(), value.getLastValues(), value.isOffline() ? 1 : 0);
  }

  /**
   * num() and str() give 0 and null for absent or NULL columns, so read() also copes with a select
   * lacking some columns; the int casts keep only the low 32 bits of a larger stored number.
   */
  private static FormItem read(Cursor cursor) {
    final FormItem _item = new FormItem();
    _item.setFormId((int) num(cursor, "form_id"));
    _item.setFormName(str(cursor, "form_name"));
    _item.setFormType(str(cursor, "form_type"));
    _item.setAssetFormId((int) num(cursor, "form_app_id"));
    _item.setTaskAccess((int) num(cursor, "track_asset_id"));
    _item.setFormImage(str(cursor, "form_icon"));
    _item.setFormFile(str(cursor, "form_field_json"));
    _item.setLastVisitTime(str(cursor, "form_object_value_title"));
    _item.setLastVisitStatus(str(cursor, "form_object_value_subtitle"));
    _item.setLastVisitSubmission(str(cursor, "form_object_value_subtitle_format"));
    _item.setLastVisitPrompt(str(cursor, "form_picture"));
    _item.setLastVisitDate(str(cursor, "form_location"));
    _item.setFormPoints(num(cursor, "key_parent_form_id"));
    _item.setTaskValue(str(cursor, "key_action_verb"));
    _item.setPendingCount((int) num(cursor, "key_badge_count"));
    _item.setSortOrder((int) num(cursor, "inline_mode_status"));
    _item.setHidden(num(cursor, "form_hide") == 1);
    // Read as locked only when the status is 1; values() never writes it, only setCacheStatus()
    // does.
    _item.setLocked(num(cursor, "form_cache_status") == 1);
    _item.setClientTitle(str(cursor, "custom_lable_name_title"));
    _item.setClientSubtitle(str(cursor, "custom_lable_name_subtitle"));
    _item.setFormScript(str(cursor, "form_script"));
    _item.setFormText(str(cursor, "report_template"));
    _item.setRawText(str(cursor, "report_template_resource"));
    _item.setGrossMode(num(cursor, "generate_report_onsubmit") == 1);
    _item.setFormMeta(str(cursor, "form_manifest"));
    _item.setFormHeader(str(cursor, "form_help"));
    _item.setLastValues(str(cursor, "object_identifier_status"));
    _item.setOffline(num(cursor, "is_searchable_offline") == 1);
    return _item;
  }

  private List<FormItem> forms(String where, Object... args) {
    // where is pasted into the SQL, so it must hold only fixed text with placeholders; values go
    // in args.
    return list(__db, FormDaoImpl::read, "select * from formsTable where " + where, args);
  }

  @Override
  public void insert(FormItem form) {
    DaoSupport.insert(__db, __insertionAdapterOfFormItem, form);
  }

  @Override
  public void insertAll(List<FormItem> forms) {
    DaoSupport.insertAll(__db, __insertionAdapterOfFormItem, forms);
  }

  @Override
  public void update(FormItem form) {
    // values(form) flattens to the 26 SET values and getFormId() fills the final WHERE
    // placeholder, 27 in all; no match changes nothing.
    write(__db, "UPDATE `formsTable` SET " + COLUMNS + " WHERE `form_id`=?", values(form), form.getFormId());
  }

  @Override
  public int delete(int formId) {
    return write(__db, "delete from formsTable where form_id=?", formId);
  }

  @Override
  public FormItem getById(double formId) {
    // The double is cast to long, dropping any fraction: 12.9 looks up form 12; no match gives
    // null.
    return first(__db, FormDaoImpl::read, "select * from formsTable where form_id=?", (long) formId);
  }

  @Override
  public int countById(double formId) {
    return (int) number(__db, "select count(*) from formsTable where form_id=?", (long) formId);
  }

  @Override
  public Integer countByCacheStatus(String cacheStatus) {
    // count(*) always yields one row, so the result is never null; the String status is compared
    // with form_cache_status under SQLite's type rules.
    return (int) number(__db, "select count(*) from formsTable where form_cache_status=?", cacheStatus);
  }

  @Override
  public List<FormItem> getAll() {
    return list(__db, FormDaoImpl::read, "select * from formsTable");
  }

  @Override
  public List<FormItem> getAssetTrackingInfo(long formId) {
    return forms("form_id=?", formId);
  }

  @Override
  public List<ProfileInfo> getFormData(long assetFormId) {
    // Reads only five columns into a ProfileInfo: form_id as id, custom_lable_name_title as
    // fullLabel, key_action_verb as name, form_name as summary and form_manifest as nickname, for
    // forms whose track_asset_id is the given id.
    return list(__db, cursor -> {
      final ProfileInfo _item = new ProfileInfo();
      _item.setId(num(cursor, "form_id"));
      _item.setFullLabel(str(cursor, "custom_lable_name_title"));
      _item.setName(str(cursor, "key_action_verb"));
      _item.setSummary(str(cursor, "form_name"));
      _item.setNickname(str(cursor, "form_manifest"));
      return _item;
    }, "select form_id, custom_lable_name_title, key_action_verb, form_name, form_manifest from formsTable where track_asset_id=?", assetFormId);
  }

  @Override
  public List<FormItem> getByAppId(int appId, String formType) {
    return forms("form_app_id=? and form_type=?", appId, formType);
  }

  @Override
  public List<FormItem> getByParentId(long parentFormId) {
    return forms("key_parent_form_id=?", parentFormId);
  }

  @Override
  public List<FormItem> getByTrackAssetId(long assetFormId) {
    return forms("track_asset_id=?", assetFormId);
  }

  @Override
  public List<FormItem> getByAssetAndType(long assetFormId, String formType) {
    return forms("track_asset_id=? and form_type=?", assetFormId, formType);
  }

  @Override
  public List<FormItem> getByAssetAndTypeIn(long assetFormId, String formType, List<Integer> formIds) {
    // Arguments follow placeholder order: asset id, type, then the id list spread over
    // in(formIds); an empty list gives in ().
    return forms("track_asset_id=? and form_type=? and form_id in " + in(formIds), assetFormId, formType, formIds);
  }

  @Override
  public List<FormItem> getVisibleByAppAndType(long appId, String formType) {
    return forms("form_app_id=? and form_type=? and form_hide=0", appId, formType);
  }

  @Override
  public List<FormItem> getVisibleByAppAndTypeIn(long appId, String formType, List<Integer> formIds) {
    return forms("form_app_id=? and form_type=? and form_hide=0 and form_id in " + in(formIds), appId, formType, formIds);
  }

  @Override
  public List<FormItem> getByIds(long appId, List<Integer> formIds) {
    return forms("form_app_id=? and form_id in " + in(formIds), appId, formIds);
  }

  @Override
  public List<FormItem> getTrackingForms(long assetFormId, String formType, String otherType) {
    // Both types fill the two placeholders of in (?,?), so a form of either type matches; hidden
    // forms are skipped.
    return forms("track_asset_id=? and form_type in (?,?) and form_hide=0", assetFormId, formType, otherType);
  }

  @Override
  public List<FormItem> getTrackingFormsIn(long assetFormId, String formType, List<Integer> formIds, String otherType) {
    // The arguments are reordered against the parameters: otherType comes before formIds because
    // its placeholder precedes the id list in the SQL.
    return forms("track_asset_id=? and form_type in (?,?) and form_hide=0 and form_id in " + in(formIds), assetFormId, formType, otherType, formIds);
  }

  @Override
  public int getMaxOrder(long parentFormId) {
    // max() over no children gives NULL, which number() turns into 0, the same result as when the
    // highest order is 0.
    return (int) number(__db, "select max(inline_mode_status) from formsTable where key_parent_form_id=?", parentFormId);
  }

  @Override
  public int setOrder(int order, long formId) {
    return write(__db, "update formsTable set inline_mode_status=? where form_id=?", order, formId);
  }

  @Override
  public void setCacheStatus(List<Integer> formIds, int cacheStatus) {
    // cacheStatus is bound first because its placeholder precedes the id list; for ids 3 and 5 the
    // SQL ends in (?,?) and binds status, 3, 5.
    write(__db, "update formsTable set form_cache_status=? where form_id in " + in(formIds), cacheStatus, formIds);
  }

  @Override
  public void setHiddenById(double formId, int hidden) {
    // The id is truncated as in getById; hidden is stored as given, though read() treats only 1 as
    // hidden.
    write(__db, "update formsTable set form_hide=? where form_id=?", hidden, (long) formId);
  }

  @Override
  public void resetAll() {
    write(__db, "update formsTable set form_hide=0");
  }

  @Override
  public Cursor rawQuery(SupportSQLiteQuery query) {
    // Goes straight to Room without DaoSupport: no transaction and no argument flattening; the
    // caller reads and closes the cursor.
    return __db.query(query);
  }
}
