/*
 * Keeps searchable identifiers in the FormSearchable table via DaoSupport, binding CodeLabel code
 * to form_id and label to identifiers; reads return a raw cursor or bare ids instead of CodeLabel
 * objects.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cysavex.Models.CodeLabel;

import java.util.Collections;
import java.util.List;

public final class FormSearchableDaoImpl implements FormSearchableDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CodeLabel> __insertionAdapterOfCodeLabel;

  public FormSearchableDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCodeLabel = adapter(__db, "INSERT OR REPLACE INTO `FormSearchable` (`form_id`,`identifiers`) VALUES (?,?)",
        value -> new Object[]{value.getCode(), value.getLabel()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(CodeLabel identifiers) {
    DaoSupport.insert(__db, __insertionAdapterOfCodeLabel, identifiers);
  }

  @Override
  public void insertAll(List<CodeLabel> identifiers) {
    // All rows go in one transaction; on a failure none are kept.
    DaoSupport.insertAll(__db, __insertionAdapterOfCodeLabel, identifiers);
  }

  @Override
  public Cursor getIdentifiersCursor(long formId) {
    // Returned unread and unclosed, with no transaction guard; the caller walks and closes it.
    return cursor(__db, "select identifiers from FormSearchable where form_id=?", formId);
  }

  @Override
  public List<Long> getAllIds() {
    // No ORDER BY, so ids come back in whatever order SQLite returns them.
    return list(__db, c -> c.getLong(0), "select form_id from FormSearchable");
  }
}
