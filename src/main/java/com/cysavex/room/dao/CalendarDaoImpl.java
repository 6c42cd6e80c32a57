/*
 * Stores calendars in CalendarTable through DaoSupport: each PreferenceEntry value goes to the id
 * column and its key to name, and read() maps a row back the same way round, so a saved entry
 * reads back with the same key and value.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cysavex.Models.PreferenceEntry;

import java.util.Collections;
import java.util.List;

public final class CalendarDaoImpl implements CalendarDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PreferenceEntry> __insertionAdapterOfPreferenceEntry;

  public CalendarDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE overwrites the row the new one conflicts with on a unique or primary key
    // instead of failing.
    this.__insertionAdapterOfPreferenceEntry = adapter(__db, "INSERT OR REPLACE INTO `CalendarTable` (`id`,`name`) VALUES (?,?)",
        value -> new Object[]{value.getValue(), value.getKey()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private static PreferenceEntry read(Cursor cursor) {
    final PreferenceEntry _item = new PreferenceEntry();
    // Columns are looked up by name, so their order in select * doesn't matter; an absent or NULL
    // column gives null.
    _item.setValue(str(cursor, "id"));
    _item.setKey(str(cursor, "name"));
    return _item;
  }

  @Override
  public void insert(PreferenceEntry calendar) {
    DaoSupport.insert(__db, __insertionAdapterOfPreferenceEntry, calendar);
  }

  @Override
  public void deleteAll() {
    write(__db, "delete from CalendarTable");
  }

  @Override
  public List<PreferenceEntry> getAll() {
    return list(__db, CalendarDaoImpl::read, "select * from CalendarTable");
  }
}
