/*
 * Implements SyncFormDao with DaoSupport helpers over the SyncForm table. One INSERT OR REPLACE
 * adapter writes form_id, app_id and status. The list methods splice an IN group from in(formIds)
 * into their SQL and pass the same list as the arguments, while getIds matches a comma-separated
 * string inside the SQL.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cysavex.Models.IndexedLabel;

import java.util.Collections;
import java.util.List;

public final class SyncFormDaoImpl implements SyncFormDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<IndexedLabel> __insertionAdapterOfIndexedLabel;

  public SyncFormDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIndexedLabel = adapter(__db, "INSERT OR REPLACE INTO `SyncForm` (`form_id`,`app_id`,`status`) VALUES (?,?,?)",
        value -> new Object[]{value.getItemId(), value.getPosition(), value.getLabel()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(List<IndexedLabel> forms) {
    DaoSupport.insertAll(__db, __insertionAdapterOfIndexedLabel, forms);
  }

  @Override
  public int countById(long formId) {
    return (int) number(__db, "select count(*) from SyncForm where form_id=?", formId);
  }

  @Override
  public int countByIds(List<Integer> formIds) {
    return (int) number(__db, "select count(*) from SyncForm where form_id in " + in(formIds), formIds);
  }

  /**
   * replace strips spaces first, so "3, 7" works like "3,7": the string becomes ",3,7,", form 7 is
   * found as ",7,", and form 1 is not found, since it would need ",1,".
   */
  @Override
  public List<Integer> getIds(String formIds) {
    // Wrapping both sides in commas matches whole ids only, so 1 does not match in "12".
    return list(__db, c -> c.getInt(0), "select form_id from SyncForm where instr(',' || replace(?, ' ', '') || ',', ',' || form_id || ',') > 0", formIds);
  }

  @Override
  public List<Integer> getIdsByApp(int appId) {
    // Ordered by form_id, so the app's ids come back in ascending order.
    return list(__db, c -> c.getInt(0), "select form_id from SyncForm where app_id=? order by form_id", appId);
  }

  @Override
  public void deleteByIds(List<Integer> formIds) {
    write(__db, "delete from SyncForm where form_id in " + in(formIds), formIds);
  }

  @Override
  public void truncate() {
    // There is no WHERE clause, so every row is deleted and the table itself stays.
    write(__db, "delete from SyncForm");
  }
}
