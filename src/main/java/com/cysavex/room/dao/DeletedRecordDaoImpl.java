/*
 * Keeps deleted-record ids in the deletedRecord table through DaoSupport, mapping NamedValue name,
 * value and code to deleted_id, app_id and record_type on insert; queries return row counts, a
 * flag or plain id strings rather than NamedValue objects.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cysavex.Models.NamedValue;

import java.util.Collections;
import java.util.List;

public final class DeletedRecordDaoImpl implements DeletedRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NamedValue> __insertionAdapterOfNamedValue;

  public DeletedRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNamedValue = adapter(__db, "INSERT OR REPLACE INTO `deletedRecord` (`deleted_id`,`app_id`,`record_type`) VALUES (?,?,?)",
        value -> new Object[]{value.getName(), value.getValue(), value.getCode()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(List<NamedValue> records) {
    // All records go in one transaction, so a failure keeps none; a row conflicting on a unique
    // key is replaced.
    DaoSupport.insertAll(__db, __insertionAdapterOfNamedValue, records);
  }

  @Override
  public int deleteByAppId(int appId) {
    // app_id is TEXT here, so the id is compared as text.
    return write(__db, "delete from deletedRecord where app_id=?", String.valueOf(appId));
  }

  @Override
  public int deleteByIds(List<String> deletedIds) {
    // The same list both sizes the placeholder list and supplies its values: two ids give in (?,?)
    // bound to those two ids.
    return write(__db, "delete from deletedRecord where deleted_id in " + in(deletedIds), deletedIds);
  }

  @Override
  public boolean existsByDeletedId(String deletedId) {
    // exists(...) always yields one row holding 1 or 0, so number() never meets an empty result
    // here.
    return number(__db, "select exists(select 1 from deletedRecord where deleted_id=?)", deletedId) != 0;
  }

  @Override
  public List<String> findIdsByType(String recordType) {
    // No ORDER BY, so ids come back in whatever order SQLite returns them.
    return list(__db, c -> c.getString(0), "select deleted_id from deletedRecord where record_type=?", recordType);
  }
}
