/*
 * Backs FormCacheDao with the AX_formCache table through DaoSupport. Each entry is a key and a
 * value column; get() reads only the value, while getAll() rebuilds whole entries by column name.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cysavex.Models.FormCacheEntry;

import java.util.Collections;
import java.util.List;

public final class FormCacheDaoImpl implements FormCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FormCacheEntry> __insertionAdapterOfFormCacheEntry;

  public FormCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a second insert under a key that is unique in the table overwrites
    // the old value instead of failing.
    this.__insertionAdapterOfFormCacheEntry = adapter(__db, "INSERT OR REPLACE INTO `AX_formCache` (`key`,`value`) VALUES (?,?)",
        value -> new Object[]{value.getKey(), value.getValue()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(FormCacheEntry entry) {
    DaoSupport.insert(__db, __insertionAdapterOfFormCacheEntry, entry);
  }

  @Override
  public String get(String key) {
    // A stored NULL value and a missing key both return null and can't be told apart.
    return text(__db, "select value from AX_formCache where `key`=?", key);
  }

  @Override
  public void deleteByKey(String key) {
    write(__db, "delete from AX_formCache where `key`=?", key);
  }

  @Override
  public void deleteAll() {
    // Empties the table in one transaction.
    write(__db, "delete from AX_formCache");
  }

  @Override
  public List<FormCacheEntry> getAll() {
    return list(__db, cursor -> {
      final FormCacheEntry _item = new FormCacheEntry();
      _item.setKey(str(cursor, "key"));
      _item.setValue(str(cursor, "value"));
      return _item;
    }, "select `key`, value from AX_formCache");
  }
}
