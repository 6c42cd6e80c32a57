/*
 * Implements RepopulateWidgetValueDao with DaoSupport helpers. Inserts bind four ToolbarEntry
 * fields through one INSERT OR REPLACE adapter built in the constructor, and reads map each row
 * back through read. The adapter's column list and read must name the same four columns for a
 * value to come back as it was stored.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cysavex.Models.ToolbarEntry;

import java.util.Collections;
import java.util.List;

public final class RepopulateWidgetValueDaoImpl implements RepopulateWidgetValueDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ToolbarEntry> __insertionAdapterOfToolbarEntry;

  public RepopulateWidgetValueDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The lambda's array order must match the column list app_id, identifier, value, form_id; with
    // OR REPLACE, a row that clashes with an existing unique key replaces that row instead of
    // failing.
    this.__insertionAdapterOfToolbarEntry = adapter(__db, "INSERT OR REPLACE INTO `RepopulateWidgetValueTable` (`app_id`,`identifier`,`value`,`form_id`) VALUES (?,?,?,?)",
        value -> new Object[]{value.getIconResId(), value.getTitle(), value.getKey(), value.getTitleResId()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private static ToolbarEntry read(Cursor cursor) {
    final ToolbarEntry _item = new ToolbarEntry();
    // Columns are looked up by name, so read does not depend on the column order that select *
    // returns.
    _item.setIconResId((int) num(cursor, "app_id"));
    _item.setTitle(str(cursor, "identifier"));
    _item.setKey(str(cursor, "value"));
    _item.setTitleResId((int) num(cursor, "form_id"));
    return _item;
  }

  @Override
  public void insert(ToolbarEntry value) {
    DaoSupport.insert(__db, __insertionAdapterOfToolbarEntry, value);
  }

  @Override
  public void insertAll(List<ToolbarEntry> values) {
    DaoSupport.insertAll(__db, __insertionAdapterOfToolbarEntry, values);
  }

  @Override
  public void deleteByFormId(int formId) {
    write(__db, "delete from RepopulateWidgetValueTable where form_id=?", formId);
  }

  @Override
  public List<ToolbarEntry> getByFormId(int formId) {
    return list(__db, RepopulateWidgetValueDaoImpl::read, "select * from RepopulateWidgetValueTable where form_id=?", formId);
  }
}
