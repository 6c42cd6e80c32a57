/*
 * Implements GlobalTaskCountDao against one RoomDatabase: writes go through an insert adapter, an
 * update adapter and shared statements built once in the constructor, while reads bind their
 * arguments into a pooled RoomSQLiteQuery on each call. Each write runs in its own transaction
 * that commits only if setTransactionSuccessful is reached before endTransaction, so a statement
 * that throws leaves the table as it was. Every read closes its cursor and releases its query in
 * finally. The three sum queries read the aggregate at column 0, and findByFormId returns null
 * when the form has no row.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysavex.Models.GlobalTaskCount;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GlobalTaskCountDaoImpl implements GlobalTaskCountDao {
  @NonNull
  private final RoomDatabase __db;

  // Used by insert; OR REPLACE means a row that conflicts on a unique key is overwritten instead
  // of failing.
  private final EntityInsertionAdapter<GlobalTaskCount> __insertionAdapterOfGlobalTaskCount;

  private final EntityDeletionOrUpdateAdapter<GlobalTaskCount> __updateAdapterOfGlobalTaskCount;

  // Built once and reused by every updateTaskCount call through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTaskCount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFormId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GlobalTaskCountDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGlobalTaskCount = new EntityInsertionAdapter<GlobalTaskCount>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `GlobalTaskCountsTable` (`FORM_ID`,`APP_ID`,`ASSET_FORM_ID`,`TASK_COUNT`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final GlobalTaskCount value) {
        stmt.bindLong(1, value.getFormId());
        stmt.bindLong(2, value.getAppId());
        stmt.bindLong(3, value.getAssetFormId());
        stmt.bindLong(4, value.getTaskCount());
      }
    };
    this.__updateAdapterOfGlobalTaskCount = new EntityDeletionOrUpdateAdapter<GlobalTaskCount>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The fifth placeholder is the WHERE key, so bind fills FORM_ID twice: once as the new
        // value and once to find the row.
        return "UPDATE OR ABORT `GlobalTaskCountsTable` SET `FORM_ID` = ?,`APP_ID` = ?,`ASSET_FORM_ID` = ?,`TASK_COUNT` = ? WHERE `FORM_ID` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final GlobalTaskCount value) {
        stmt.bindLong(1, value.getFormId());
        stmt.bindLong(2, value.getAppId());
        stmt.bindLong(3, value.getAssetFormId());
        stmt.bindLong(4, value.getTaskCount());
        stmt.bindLong(5, value.getFormId());
      }
    };
    this.__preparedStmtOfUpdateTaskCount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "update GlobalTaskCountsTable set TASK_COUNT=? where FORM_ID=? and APP_ID=?";
      }
    };
    this.__preparedStmtOfDeleteByFormId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "Delete from GlobalTaskCountsTable where FORM_ID=?";
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "Delete from GlobalTaskCountsTable where APP_ID=?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "delete from GlobalTaskCountsTable";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final GlobalTaskCount globalTaskCount) {
    // The check runs before beginTransaction, so it fails before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGlobalTaskCount.insert(globalTaskCount);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final GlobalTaskCount globalTaskCount) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity; if no row has its FORM_ID nothing changes and
      // no error is raised.
      __updateAdapterOfGlobalTaskCount.handle(globalTaskCount);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTaskCount(final int formId, final int appId, final int taskCount) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTaskCount.acquire();
    // Arguments are bound in SQL order, not parameter order: updateTaskCount(12, 4, 9) binds 9 to
    // TASK_COUNT, 12 to FORM_ID and 4 to APP_ID.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, taskCount);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, formId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, appId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens in finally after endTransaction, returning the shared statement for reuse
      // even when the update throws.
      __preparedStmtOfUpdateTaskCount.release(_stmt);
    }
  }

  @Override
  public int deleteByFormId(final int formId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFormId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, formId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete gives the number of deleted rows; it is returned from inside try, and
      // finally still ends the transaction and releases the statement before the caller receives
      // it.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFormId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public GlobalTaskCount findByFormId(final int formId) {
    final String _sql = "select * from GlobalTaskCountsTable where FORM_ID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name and throw if missing, so the column order of select * does
      // not matter.
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "FORM_ID");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_ID");
      final int _cursorIndexOfAssetFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "ASSET_FORM_ID");
      final int _cursorIndexOfTaskCount = CursorUtil.getColumnIndexOrThrow(_cursor, "TASK_COUNT");
      final GlobalTaskCount _result;
      // Only the first row is read; with no row for the form the method returns null, so callers
      // must check before use.
      if (_cursor.moveToFirst()) {
        _result = new GlobalTaskCount();
        final int _tmpFormId;
        _tmpFormId = _cursor.getInt(_cursorIndexOfFormId);
        _result.setFormId(_tmpFormId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final int _tmpAssetFormId;
        _tmpAssetFormId = _cursor.getInt(_cursorIndexOfAssetFormId);
        _result.setAssetFormId(_tmpAssetFormId);
        final int _tmpTaskCount;
        _tmpTaskCount = _cursor.getInt(_cursorIndexOfTaskCount);
        _result.setTaskCount(_tmpTaskCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTaskCount(final int formId) {
    final String _sql = "select TASK_COUNT from GlobalTaskCountsTable where FORM_ID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, formId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first row's count is read, even if several rows share the form id.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTotalTaskCountByAsset(final int assetFormId) {
    final String _sql = "select sum(TASK_COUNT) as count from GlobalTaskCountsTable where ASSET_FORM_ID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, assetFormId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY yields one row, so the value comes from getInt(0), and the
      // else branch runs only on an empty cursor; counts 3 and 4 under asset form 10 give 7.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTotalTaskCountByApp(final long appId) {
    // The app filter sits in the join condition, which for an inner join keeps the same rows as a
    // WHERE clause, so only counts of that app whose asset form has type 'A' are added.
    final String _sql = "SELECT SUM(TASK_COUNT) as count from GlobalTaskCountsTable as g inner join formsTable as f on g.ASSET_FORM_ID=f.form_id and f.form_type='A' and g.APP_ID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // appId is a long and is bound as one without narrowing.
    _statement.bindLong(_argIndex, appId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTotalTaskCount() {
    // Same join as the per-app total without the app filter, so it sums counts of every app whose
    // asset form has type 'A'.
    final String _sql = "SELECT SUM(TASK_COUNT) as count from GlobalTaskCountsTable as g inner join formsTable as f on g.ASSET_FORM_ID=f.form_id and f.form_type='A'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
