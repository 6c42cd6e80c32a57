/*
 * Implements RawQueryDao over one RoomDatabase. rawQuery hands back the database's cursor unread,
 * and exists reads a single int from a cursor it closes itself. insert, update and execute all go
 * through DaoSupport.write, so they differ only by name.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Collections;
import java.util.List;

public final class RawQueryDaoImpl implements RawQueryDao {
  private final RoomDatabase __db;

  public RawQueryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Cursor rawQuery(SupportSQLiteQuery query) {
    return __db.query(query);
  }

  @Override
  public boolean exists(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // An empty result makes moveToFirst false, so exists returns false without reading a missing
      // row; an EXISTS that yields 1 gives true.
      return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void insert(SupportSQLiteQuery query) {
    DaoSupport.write(__db, query);
  }

  @Override
  public void update(SupportSQLiteQuery query) {
    DaoSupport.write(__db, query);
  }

  @Override
  public void execute(SupportSQLiteQuery query) {
    DaoSupport.write(__db, query);
  }
}
