/*
 * Stores, removes and lists form shortcuts in the formShortcuts table through the one RoomDatabase
 * passed to the constructor. The constructor builds an insertion adapter and two reusable delete
 * statements that later calls share, while the IN-list delete is compiled on each call because its
 * placeholder count follows the list size. Every write runs in its own transaction that commits
 * only when setTransactionSuccessful is reached, so a statement that throws leaves the table
 * unchanged. getAll reads back only shortcuts whose app is downloaded and whose form is not
 * hidden.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysavex.Models.FormShortcut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FormShortcutDaoImpl implements SyncDao {
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and its binder, used by both insert and insertAll.
  private final EntityInsertionAdapter<FormShortcut> __insertionAdapterOfFormSummary2;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public FormShortcutDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormSummary2 = new EntityInsertionAdapter<FormShortcut>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a position of 0 into NULL for the id column, so a shortcut with position 0
        // is written without an explicit id, while position 7 writes id 7 and, under OR REPLACE,
        // overwrites a conflicting row instead of failing.
        return "INSERT OR REPLACE INTO `formShortcuts` (`id`,`form_id`,`app_id`,`form_name`,`form_image`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormShortcut value) {
        stmt.bindLong(1, value.getPosition());
        stmt.bindLong(2, value.getFormId());
        stmt.bindLong(3, value.getAppId());
        // A null name or image is bound as SQL NULL rather than being passed to bindString.
        if (value.getFormName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFormName());
        }
        if (value.getFormImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormImage());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM formShortcuts";
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on app_id, so deleteByAppId removes every shortcut of that app.
        return "delete from formShortcuts where app_id=?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<FormShortcut> shortcuts) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction, so an exception on any row rolls back every row
    // inserted before it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFormSummary2.insert(shortcuts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns for reuse even when the delete throws.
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
  public void deleteByAppId(long appId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, appId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void insert(FormShortcut shortcut) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFormSummary2.insert(shortcut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByAppIds(final List<Integer> appIds) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per list entry: for [3, null, 5] the SQL becomes "in (?,?,?)" and
    // binds 3, NULL and 5; the NULL matches no row, so only apps 3 and 5 lose their shortcuts.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from formShortcuts where app_id in (");
    final int _inputSize = appIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled per call rather than shared, because the SQL text changes with the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : appIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FormShortcut> getAll() {
    // formShortcuts is cross-joined with appTable and joined to formsTable on form id; rows
    // survive only where the app id matches, the app is downloaded and the form has form_hide = 0,
    // and each matching formsTable row yields one shortcut.
    final String _sql = "select shortcut.id, shortcut.form_id, shortcut.app_id, shortcut.form_name, shortcut.form_image from formShortcuts as shortcut, appTable as app inner join formsTable on formsTable.form_id = shortcut.form_id  and formsTable.form_hide = 0 where app.app_id = shortcut.app_id and  app_download_status = 'downloaded'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions follow the order of the select list, so reordering the selected columns
      // means changing these indexes.
      final int _cursorIndexOfPosition = 0;
      final int _cursorIndexOfFormId = 1;
      // Position 2 is the app_id column and is stored with setAppId.
      final int _cursorIndexOfAssetFormId = 2;
      final int _cursorIndexOfFormName = 3;
      final int _cursorIndexOfFormImage = 4;
      final List<FormShortcut> _result = new ArrayList<FormShortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FormShortcut _item;
        _item = new FormShortcut();
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item.setPosition(_tmpPosition);
        final int _tmpFormId;
        _tmpFormId = _cursor.getInt(_cursorIndexOfFormId);
        _item.setFormId(_tmpFormId);
        final int _tmpAssetFormId;
        _tmpAssetFormId = _cursor.getInt(_cursorIndexOfAssetFormId);
        _item.setAppId(_tmpAssetFormId);
        final String _tmpFormName;
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _tmpFormName = null;
        } else {
          _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
        }
        _item.setFormName(_tmpFormName);
        final String _tmpFormImage;
        if (_cursor.isNull(_cursorIndexOfFormImage)) {
          _tmpFormImage = null;
        } else {
          _tmpFormImage = _cursor.getString(_cursorIndexOfFormImage);
        }
        _item.setFormImage(_tmpFormImage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
