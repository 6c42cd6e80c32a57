/*
 * Gathers the query and write helpers the DAO implementations share, on top of Room's
 * RoomDatabase. Arguments pass through args(), which flattens collections so an IN list built by
 * in() lines up with its values; reads go through list(), on which first(), number() and text()
 * build, and rows become objects through a Reader. Writes and inserts each open a transaction and
 * mark it successful only after the statement ran, so an exception rolls the change back.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shared Room plumbing of the hand-written DAO implementations: every value goes in as a bound
 * argument, a list argument is spread over one placeholder per element (see in()), and every
 * write runs in its own transaction.
 */
final class DaoSupport {
  /**
   * list() advances the cursor between calls, so a reader reads only the current row and leaves
   * the cursor where it is.
   */
  interface Reader<T> {
    T read(Cursor cursor);
  }

  /**
   * Gives an entity's values in the order of its INSERT placeholders; adapter() binds them as
   * returned, so a binder holding a collection must flatten it with args() itself, as FormDaoImpl
   * does.
   */
  interface Binder<T> {
    Object[] values(T value);
  }

  private DaoSupport() {
  }

  /** One "?" per element, comma separated, for an IN (...) list; "(?,?)" for two elements. */
  static String in(Collection<?> values) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // An empty collection gives "()", with no placeholder.
    _stringBuilder.append("(");
    StringUtil.appendPlaceholders(_stringBuilder, values.size());
    return _stringBuilder.append(")").toString();
  }

  /** Flattens collections among the arguments, in order, so they fill the placeholders of in(). */
  static Object[] args(Object... values) {
    final List<Object> _args = new ArrayList<Object>();
    // Only the top level is flattened: args(5, a list of 1 and 2, "x") gives 5, 1, 2, "x", while a
    // collection inside a collection stays one element and a null stays a single null.
    for (Object _value : values) {
      if (_value instanceof Collection) {
        _args.addAll((Collection<?>) _value);
      } else {
        _args.add(_value);
      }
    }
    return _args.toArray();
  }

  /** Inserts all items in one transaction, so either every row is written or none. */
  static <T> void insertAll(RoomDatabase db, EntityInsertionAdapter<T> adapter, Iterable<? extends T> items) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // One failing item throws before setTransactionSuccessful, so endTransaction rolls back the
      // items already written.
      adapter.insert(items);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /** Inserts one item and returns the rowid SQLite gave it. */
  static <T> long insert(RoomDatabase db, EntityInsertionAdapter<T> adapter, T item) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final long _result = adapter.insertAndReturnId(item);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /** An insertion adapter for the given INSERT text whose values come from binder, in column order. */
  static <T> EntityInsertionAdapter<T> adapter(RoomDatabase db, String sql, Binder<T> binder) {
    return new EntityInsertionAdapter<T>(db) {
      @Override
      public String createQuery() {
        // EntityInsertionAdapter compiles this text once and reuses the statement for every
        // insert, rebinding it each time.
        return sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, T value) {
        // Binds by position, so the binder's array must match the INSERT's column list in both
        // count and order.
        SimpleSQLiteQuery.bind(stmt, binder.values(value));
      }
    };
  }

  /** Runs an UPDATE or DELETE and returns the number of rows it changed. */
  static int write(RoomDatabase db, String sql, Object... args) {
    db.assertNotSuspendingTransaction();
    // Compiled and bound before the transaction starts; only executeUpdateDelete runs inside it,
    // so a bad SQL text throws without opening one.
    final SupportSQLiteStatement _stmt = db.compileStatement(sql);
    SimpleSQLiteQuery.bind(_stmt, args(args));
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /** Runs a statement given as a query, e.g. from a @RawQuery caller, and returns the changed rows. */
  static int write(RoomDatabase db, SupportSQLiteQuery query) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = db.compileStatement(query.getSql());
    query.bindTo(_stmt);
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /** The caller owns the returned cursor and must close it. */
  static Cursor cursor(RoomDatabase db, String sql, Object... args) {
    // Unlike list(), there is no transaction guard and no read loop: the cursor comes back unread.
    final Object[] _args = args(args);
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, _args.length);
    SimpleSQLiteQuery.bind(_statement, _args);
    return db.query(_statement);
  }

  /** Reads every row; no match gives an empty ArrayList, never null. */
  static <T> ArrayList<T> list(RoomDatabase db, Reader<T> reader, String sql, Object... args) {
    final Object[] _args = args(args);
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, _args.length);
    SimpleSQLiteQuery.bind(_statement, _args);
    db.assertNotSuspendingTransaction();
    // Not copied into memory (false) and no cancellation signal (null): rows are read straight
    // from the database cursor.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final ArrayList<T> _result = new ArrayList<T>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(reader.read(_cursor));
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement returns the statement to Room's shared
      // pool only once nothing reads from it, also when a reader throws.
      _cursor.close();
      _statement.release();
    }
  }

  /** The first matching row, or null when none matches. */
  static <T> T first(RoomDatabase db, Reader<T> reader, String sql, Object... args) {
    // Appends LIMIT 1, so sql must not already carry a LIMIT clause; an ORDER BY before it still
    // decides which row is first.
    final List<T> _rows = list(db, reader, sql + " LIMIT 1", args);
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  /** The first column of the first row as a number; no row or NULL gives 0. */
  static long number(RoomDatabase db, String sql, Object... args) {
    // A first column that is NULL, as max() over no rows gives, also yields 0, so 0 stands for no
    // row, NULL and a real 0 alike.
    final Long _value = first(db, c -> c.isNull(0) ? 0L : c.getLong(0), sql, args);
    return _value == null ? 0 : _value;
  }

  /** The first column of the first row as text; no row gives null. */
  static String text(RoomDatabase db, String sql, Object... args) {
    return first(db, c -> c.isNull(0) ? null : c.getString(0), sql, args);
  }

  /** Text of the named column, or null when the column is absent or NULL. */
  static String str(Cursor cursor, String column) {
    // getColumnIndex gives -1 for a column the cursor lacks, which the check below turns into
    // null.
    final int _index = CursorUtil.getColumnIndex(cursor, column);
    return _index < 0 || cursor.isNull(_index) ? null : cursor.getString(_index);
  }

  /** Integer value of the named column, or 0 when the column is absent or NULL. */
  static long num(Cursor cursor, String column) {
    final int _index = CursorUtil.getColumnIndex(cursor, column);
    return _index < 0 || cursor.isNull(_index) ? 0 : cursor.getLong(_index);
  }

  /** Real value of the named column, or 0 when the column is absent or NULL. */
  static double real(Cursor cursor, String column) {
    final int _index = CursorUtil.getColumnIndex(cursor, column);
    return _index < 0 || cursor.isNull(_index) ? 0 : cursor.getDouble(_index);
  }
}
