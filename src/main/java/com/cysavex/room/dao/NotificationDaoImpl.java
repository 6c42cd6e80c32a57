/*
 * Stores and reads NotificationItem rows in NotificationTable through Room, on the RoomDatabase
 * given to the constructor. The constructor builds the insertion adapter and the shared delete
 * statements once. Each write acquires one of them, binds its arguments, runs it inside a
 * transaction and releases it. Each read builds a pooled RoomSQLiteQuery, walks the cursor and
 * then releases both. The type enum is kept as its name text: typeToString converts it on insert
 * and on delete, stringToType converts it back on read, and delete methods that take an int type
 * first convert it with NotificationItem.fromCode.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysavex.Models.NotificationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NotificationDaoImpl implements NotificationDao {
    /**
     * Every statement, adapter and query below runs against this one database, and the write
     * methods open their transactions on it.
     */
    private final RoomDatabase database;

    /**
     * Shared by insert and insertAll; its bind method fills the seven placeholders of its query
     * for each item.
     */
    private final EntityInsertionAdapter<NotificationItem> insertStatement;
    /**
     * Each shared delete statement is acquired and released around a single execution inside one
     * method call, so none is held between calls.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByAppIdStatement;
    private final SharedSQLiteStatement deleteByAppAndIdentifierStatement;
    private final SharedSQLiteStatement deleteByTypeStatement;
    private final SharedSQLiteStatement deleteByTypeAndAppStatement;
    /**
     * Only builds statement objects; no SQL runs until a method uses one. A SharedSQLiteStatement
     * compiles its query once and hands the same statement to later acquire calls.
     */
    public NotificationDaoImpl(RoomDatabase database) {
        this.database = database;
        insertStatement = new EntityInsertionAdapter<NotificationItem>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, NotificationItem item) {
                // Positions 1 to 7 follow the column list in createQuery, so reordering one side
                // without the other writes values into the wrong columns. Nullable text fields get
                // bindNull instead of bindString.
                if (item.getTitle() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, item.getTitle());
                }

                if (item.getDescription() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, item.getDescription());
                }

                if (item.getType() == null) {
                    stmt.bindNull(3);
                } else {
                    // The enum is stored as its name text, so NOTIFICATION_AFO_DRAFT becomes the
                    // string NOTIFICATION_AFO_DRAFT, which is what stringToType and the type
                    // deletes expect.
                    stmt.bindString(3, typeToString(item.getType()));
                }

                // Identifier and app id are primitives and are always bound. The identifier goes
                // in as a double, so deleteByAppAndIdentifier later compares doubles.
                stmt.bindDouble(4, item.getIdentifier());
                stmt.bindLong(5, item.getAppId());

                if (item.getDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, item.getDate());
                }

                if (item.getStatus() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, item.getStatus());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes with an existing key replaces the old row
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `NotificationTable` (`notification_title`,`notification_description`,`notification_type`,`notification_identifier`,`notification_app_id`,`notification_date`,`notification_status`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from NotificationTable";
            }
        };

        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM notificationtable";
            }
        };

        deleteByAppIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM notificationtable WHERE notification_app_id = ?";
            }
        };

        deleteByAppAndIdentifierStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from notificationtable where notification_app_id=? and notification_identifier=?";
            }
        };

        // The type column is matched against text, so the value bound here must be the name
        // string, not the int code.
        deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM notificationtable WHERE notification_type = ?";
            }
        };

        deleteByTypeAndAppStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholder order is type first, then app id, and deleteByTypeAndApp binds them
                // in that order.
                return "DELETE FROM notificationtable WHERE notification_type = ? and notification_app_id=?";
            }
        };

        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from notificationtable where notification_identifier=?";
            }
        };
    }

    /**
     * Maps each enum constant to its exact name, and null stays null. A constant with no case here
     * reaches default and throws, so a new type added to the enum needs a case both here and in
     * stringToType.
     */
    private String typeToString(NotificationItem.NotificationType notificationType) {
        if (notificationType == null) {
            return null;
        }
        switch (notificationType) {
            case NOTIFICATION_APP_DELETED:
                return "NOTIFICATION_APP_DELETED";
            case NOTIFICATION_APP_UPDATED:
                return "NOTIFICATION_APP_UPDATED";
            case NOTIFICATION_APP_CLEAR_DATA:
                return "NOTIFICATION_APP_CLEAR_DATA";
            // The double underscore is part of the stored text and must match the string in
            // stringToType exactly, or stored rows of this type cannot be read back.
            case NOTIFICATION__TASK_ASSIGNMENT:
                return "NOTIFICATION__TASK_ASSIGNMENT";
            case NOTIFICATION_AFO_DRAFT:
                return "NOTIFICATION_AFO_DRAFT";
            case NOTIFICATION_APP_PUBLISHED:
                return "NOTIFICATION_APP_PUBLISHED";
            case NOTIFICATION_PUBLISHED_FOR_TEST:
                return "NOTIFICATION_PUBLISHED_FOR_TEST";
            case NONE:
                return "NONE";
            case NOTIFICATION_AFO_UPDATE:
                return "NOTIFICATION_AFO_UPDATE";
            default:
                throw new IllegalArgumentException(
                        "Can't convert enum to string, unknown enum value: " + notificationType);
        }
    }

    /**
     * This is the reverse of typeToString. A stored value not listed here throws
     * IllegalArgumentException, which aborts the whole read in getAll or getByAppId.
     */
    private NotificationItem.NotificationType stringToType(String notificationType) {
        // A null string maps to a null type rather than an exception.
        if (notificationType == null) {
            return null;
        }
        switch (notificationType) {
            case "NOTIFICATION_APP_DELETED":
                return NotificationItem.NotificationType.NOTIFICATION_APP_DELETED;
            case "NOTIFICATION_APP_UPDATED":
                return NotificationItem.NotificationType.NOTIFICATION_APP_UPDATED;
            case "NOTIFICATION_APP_CLEAR_DATA":
                return NotificationItem.NotificationType.NOTIFICATION_APP_CLEAR_DATA;
            case "NOTIFICATION__TASK_ASSIGNMENT":
                return NotificationItem.NotificationType.NOTIFICATION__TASK_ASSIGNMENT;
            case "NOTIFICATION_AFO_DRAFT":
                return NotificationItem.NotificationType.NOTIFICATION_AFO_DRAFT;
            case "NOTIFICATION_APP_PUBLISHED":
                return NotificationItem.NotificationType.NOTIFICATION_APP_PUBLISHED;
            case "NOTIFICATION_PUBLISHED_FOR_TEST":
                return NotificationItem.NotificationType.NOTIFICATION_PUBLISHED_FOR_TEST;
            case "NONE":
                return NotificationItem.NotificationType.NONE;
            case "NOTIFICATION_AFO_UPDATE":
                return NotificationItem.NotificationType.NOTIFICATION_AFO_UPDATE;
            default:
                throw new IllegalArgumentException(
                        "Can't convert value to enum, unknown value: " + notificationType);
        }
    }

    /**
     * No converter classes are listed because the only non-primitive conversion, the type enum, is
     * done by hand in typeToString and stringToType.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertAll(List<NotificationItem> items) {
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // every public method here runs it before touching the database.
        database.assertNotSuspendingTransaction();
        // The whole list goes in one transaction. If any insert throws, setTransactionSuccessful
        // is skipped and endTransaction in finally rolls back every row of the list. An empty list
        // commits nothing.
        database.beginTransaction();
        try {
            insertStatement.insert(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        database.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after endTransaction, so the
        // statement becomes reusable even when the delete throws.
        SupportSQLiteStatement stmt= deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // executeUpdateDelete gives the number of rows removed, which is returned to the
            // caller; an empty table gives 0.
            int result = stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }

    @Override
    public int countAll() {
        final String _sql = "select count(*) from notificationtable";
        // The 0 tells Room the query has no bind arguments. The release in finally hands the query
        // object back for reuse.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            int _result;
            // An aggregate without GROUP BY returns one row, but a cursor with no rows would still
            // be read as 0 here.
            if(_cursor.moveToFirst()) {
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
    public void deleteByAppAndIdentifier(int appId, double identifier) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = deleteByAppAndIdentifierStatement.acquire();
        // App id goes to the first placeholder and identifier to the second, matching the order of
        // the where clause.
        _stmt.bindLong(1, appId);
        // Bound as a double, so a row matches only when its stored identifier is exactly equal:
        // 3.0 matches a row stored as 3.0 but not one stored as 3.5.
        _stmt.bindDouble(2, identifier);
        database.beginTransaction();
        try {
            // The count of removed rows is dropped, so the caller cannot tell whether any row
            // matched.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByAppAndIdentifierStatement.release(_stmt);
        }
    }

    @Override
    public int countByAppId(int appId) {
        final String _sql = "select count(*) from NotificationTable where notification_app_id=?";
        // Declares one bind argument, which the next line fills with appId.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, appId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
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

    /**
     * This deletes rows by type and app. The type comes as its code and is bound as the enum name
     * string that insert stores.
     */
    @Override
    public void deleteByTypeAndApp(int appId, int type) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = deleteByTypeAndAppStatement.acquire();
        _stmt.bindString(1, typeToString(NotificationItem.fromCode(type)));
        _stmt.bindLong(2, appId);
        // Binding happens before the transaction opens; only the execution runs inside it.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByTypeAndAppStatement.release(_stmt);
        }
    }

    @Override
    public long insert(NotificationItem item) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // insertAndReturnId gives the SQLite row id of the inserted row, returned once the
            // transaction is marked successful.
            long _result = insertStatement.insertAndReturnId(item);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. If
            // insertAndReturnId throws, the row is rolled back and the exception propagates.
            database.endTransaction();
        }
    }

    @Override
    public List<NotificationItem> getAll() {
        final String _sql = "select * from NotificationTable";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        List<NotificationItem> _result = null;
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so a table missing any
            // of these columns throws here before any row is read.
            final int _cursorIndexOfNotificationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_title");
            final int _cursorIndexOfNotificationDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_description");
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
            final int _cursorIndexOfNotificationIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_identifier");
            final int _cursorIndexOfNotificationAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_app_id");
            final int _cursorIndexOfNotificationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_date");
            final int _cursorIndexOfNotificationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_status");
            // Sized from the row count up front. With no rows the method returns an empty list,
            // and it returns null only if an exception ends it first, in which case nothing is
            // returned at all.
            _result = new ArrayList<NotificationItem>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext both advances and enters the
            // first row.
            while (_cursor.moveToNext()) {
                final NotificationItem _item;
                final String _tmpNotificationTitle;
                if (_cursor.isNull(_cursorIndexOfNotificationTitle)) {
                    _tmpNotificationTitle = null;
                } else {
                    _tmpNotificationTitle = _cursor.getString(_cursorIndexOfNotificationTitle);
                }
                final String _tmpNotificationDescription;
                if (_cursor.isNull(_cursorIndexOfNotificationDescription)) {
                    _tmpNotificationDescription = null;
                } else {
                    _tmpNotificationDescription = _cursor.getString(_cursorIndexOfNotificationDescription);
                }
                final NotificationItem.NotificationType _tmpNotificationType;
                // Unlike the other text columns, the type column has no isNull check here; its
                // value goes straight to stringToType.
                _tmpNotificationType = stringToType(_cursor.getString(_cursorIndexOfNotificationType));
                final double _tmpNotificationIdentifier;
                // Identifier and app id are read as primitives, the same types the insert binding
                // uses for them.
                _tmpNotificationIdentifier = _cursor.getDouble(_cursorIndexOfNotificationIdentifier);
                final int _tmpNotificationAppId;
                _tmpNotificationAppId = _cursor.getInt(_cursorIndexOfNotificationAppId);
                final String _tmpNotificationDate;
                if (_cursor.isNull(_cursorIndexOfNotificationDate)) {
                    _tmpNotificationDate = null;
                } else {
                    _tmpNotificationDate = _cursor.getString(_cursorIndexOfNotificationDate);
                }
                final String _tmpNotificationStatus;
                if (_cursor.isNull(_cursorIndexOfNotificationStatus)) {
                    _tmpNotificationStatus = null;
                } else {
                    _tmpNotificationStatus = _cursor.getString(_cursorIndexOfNotificationStatus);
                }
                // The item is built with the no-argument constructor and filled by one setter per
                // column read above.
                _item = new NotificationItem();
                _item.setTitle(_tmpNotificationTitle);
                _item.setDescription(_tmpNotificationDescription);
                _item.setType(_tmpNotificationType);
                _item.setIdentifier(_tmpNotificationIdentifier);
                _item.setAppId(_tmpNotificationAppId);
                _item.setDate(_tmpNotificationDate);
                _item.setStatus(_tmpNotificationStatus);
                _result.add(_item);
            }
        } finally {
            // Cursor and query are released in finally, even when a column lookup or stringToType
            // throws.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public List<NotificationItem> getByAppId(int appId) {
        // Uses the same row mapping as getAll, limited to one app. A column change must be made
        // here, in getAll, and in the insertion binding.
        final String _sql = "select * from NotificationTable where notification_app_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, appId);
        database.assertNotSuspendingTransaction();
        List<NotificationItem> _result = null;
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfNotificationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_title");
            final int _cursorIndexOfNotificationDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_description");
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
            final int _cursorIndexOfNotificationIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_identifier");
            final int _cursorIndexOfNotificationAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_app_id");
            final int _cursorIndexOfNotificationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_date");
            final int _cursorIndexOfNotificationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_status");
            _result = new ArrayList<NotificationItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final NotificationItem _item;
                final String _tmpNotificationTitle;
                if (_cursor.isNull(_cursorIndexOfNotificationTitle)) {
                    _tmpNotificationTitle = null;
                } else {
                    _tmpNotificationTitle = _cursor.getString(_cursorIndexOfNotificationTitle);
                }
                final String _tmpNotificationDescription;
                if (_cursor.isNull(_cursorIndexOfNotificationDescription)) {
                    _tmpNotificationDescription = null;
                } else {
                    _tmpNotificationDescription = _cursor.getString(_cursorIndexOfNotificationDescription);
                }
                final NotificationItem.NotificationType _tmpNotificationType;
                _tmpNotificationType = stringToType(_cursor.getString(_cursorIndexOfNotificationType));
                final double _tmpNotificationIdentifier;
                _tmpNotificationIdentifier = _cursor.getDouble(_cursorIndexOfNotificationIdentifier);
                final int _tmpNotificationAppId;
                _tmpNotificationAppId = _cursor.getInt(_cursorIndexOfNotificationAppId);
                final String _tmpNotificationDate;
                if (_cursor.isNull(_cursorIndexOfNotificationDate)) {
                    _tmpNotificationDate = null;
                } else {
                    _tmpNotificationDate = _cursor.getString(_cursorIndexOfNotificationDate);
                }
                final String _tmpNotificationStatus;
                if (_cursor.isNull(_cursorIndexOfNotificationStatus)) {
                    _tmpNotificationStatus = null;
                } else {
                    _tmpNotificationStatus = _cursor.getString(_cursorIndexOfNotificationStatus);
                }
                _item = new NotificationItem();
                _item.setTitle(_tmpNotificationTitle);
                _item.setDescription(_tmpNotificationDescription);
                _item.setType(_tmpNotificationType);
                _item.setIdentifier(_tmpNotificationIdentifier);
                _item.setAppId(_tmpNotificationAppId);
                _item.setDate(_tmpNotificationDate);
                _item.setStatus(_tmpNotificationStatus);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    /**
     * This deletes every row of the given type, across all apps. The type's code is bound as the
     * type-name string that the column holds.
     */
    @Override
    public void deleteByType(int type) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = deleteByTypeStatement.acquire();
        // Only one placeholder, the type text; no app id is bound, unlike deleteByTypeAndApp.
        _stmt.bindString(1, typeToString(NotificationItem.fromCode(type)));
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByTypeStatement.release(_stmt);
        }
    }

    @Override
    public void deleteByAppId(int appId) {
        // Removes every notification row for appId whatever its type or identifier. The removed
        // count is dropped and the method returns nothing.
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = deleteByAppIdStatement.acquire();
        _stmt.bindLong(1, appId);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByAppIdStatement.release(_stmt);
        }
    }
}
