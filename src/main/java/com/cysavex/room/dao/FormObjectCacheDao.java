/*
 * Backs FormDataCacheDao with the AX_formObjectCache table through DaoSupport: each AppCacheEntry
 * is a key and a value column, get() reads just the value and getAll() rebuilds whole entries by
 * column name.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cysavex.Models.AppCacheEntry;

import java.util.Collections;
import java.util.List;

public final class FormObjectCacheDao implements FormDataCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppCacheEntry> __insertionAdapterOfAppCacheEntry;

  public FormObjectCacheDao(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE overwrites the stored value when the key conflicts with a unique key on
    // the table rather than failing.
    this.__insertionAdapterOfAppCacheEntry = adapter(__db, "INSERT OR REPLACE INTO `AX_formObjectCache` (`key`,`value`) VALUES (?,?)",
        value -> new Object[]{value.getKey(), value.getValue()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(AppCacheEntry entry) {
    DaoSupport.insert(__db, __insertionAdapterOfAppCacheEntry, entry);
  }

  @Override
  public String get(String key) {
    // A NULL stored value and a missing key both give null.
    return text(__db, "select value from AX_formObjectCache where `key`=?", key);
  }

  @Override
  public void deleteByKey(String key) {
    write(__db, "delete from AX_formObjectCache where `key`=?", key);
  }

  @Override
  public void deleteAll() {
    // Empties the table in one transaction.
    write(__db, "delete from AX_formObjectCache");
  }

  @Override
  public List<AppCacheEntry> getAll() {
    return list(__db, cursor -> {
      final AppCacheEntry _item = new AppCacheEntry();
      _item.setKey(str(cursor, "key"));
      _item.setValue(str(cursor, "value"));
      return _item;
    }, "select `key`, value from AX_formObjectCache");
  }
}
