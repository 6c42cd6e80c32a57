/*
 * Stores and reads rows of HostAppLogsTable through a Room database, carrying each row in a
 * TaskListSettings object whose getters and setters line up with the table's 17 columns by
 * position. Writes go through one insertion adapter and two shared prepared statements built in
 * the constructor. Each write runs inside its own transaction, and the shared statements are
 * acquired before it and released after it. The three list queries read every column by name into
 * a fresh object per row and close their cursor before returning. Rows move through a sync cycle:
 * getAll() returns those whose synced is '0', and markSynced() sets synced to '1' for one host_id
 * so that row leaves that result. getCursorByIds() instead joins four other tables and hands an
 * open Cursor back to the caller.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.cysavex.Models.TaskListSettings;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements AppDao over one RoomDatabase; every field is final and set in the constructor, so the
 * methods below need no further setup before use.
 */
public final class HostAppLogDao implements AppDao {
    /**
     * The database every method works on: queries, transactions and the shared statements all go
     * through it, and most methods first call assertNotSuspendingTransaction() on it.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole TaskListSettings objects with the INSERT OR REPLACE statement below, so a row
     * that clashes with a stored one on a primary or unique key replaces it instead of failing;
     * insertAll() and insert() both use it.
     */
    private final androidx.room.EntityInsertionAdapter<TaskListSettings> __insertionAdapterOfTaskListSettings;

    /**
     * Prepared once and reused by deleteAll(), which hands the statement back after each run.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecords;

    /**
     * Prepared once and reused by markSynced(), which binds host_id at index 1 for each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateAsSynced;

    /**
     * Only wires the adapter and the two shared statements to the given database; the SQL each one
     * returns from createQuery() is not run here.
     */
    public HostAppLogDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTaskListSettings = new androidx.room.EntityInsertionAdapter<TaskListSettings>(__db) {
            @Override
            public String createQuery() {
                // Lists 17 columns with 17 placeholders; placeholder n takes the value bound at
                // index n in bind() below, so adding, removing or reordering a column means
                // changing both lists together, for example host_id is first and so takes index 1.
                return "INSERT OR REPLACE INTO `HostAppLogsTable` (`host_id`,`synced`,`title`,`subtitle`,`logtype`,`description`,`created_date`,`form_id`,`form_name`,`related_entity`,`related_entity_type`,`app_id`,`app_version`,`sub_type`,`account_id`,`app_version_status`,`user`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills the 17 placeholders for one object; the adapter calls it once for each object
            // it inserts.
            @Override
            public void bind(SupportSQLiteStatement stmt,
                            TaskListSettings value) {
                // Each text value is bound as SQL NULL when its getter returns null and as a
                // string otherwise, while values from the int and long getters go through bindLong
                // with no null branch. Index 1 is host_id, the key markSynced() matches on.
                if (value.getPrimaryLabel() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPrimaryLabel());
                }
                // Index 2 is synced, so the value from getRowLimit() becomes the flag that
                // getAll() filters on and that markSynced() overwrites.
                stmt.bindLong(2, value.getRowLimit());
                if (value.getFilterText() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFilterText());
                }
                if (value.getGroupKey() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getGroupKey());
                }
                if (value.getEmptyText() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEmptyText());
                }
                if (value.getSortKey() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getSortKey());
                }
                // Index 7 is created_date, taken from getRefreshInterval() as a long; the readers
                // put it back with getLong and setRefreshInterval().
                stmt.bindLong(7, value.getRefreshInterval());
                // Index 8 is form_id. getByAppId() and getByFormId() filter on it, and getByAppId() skips rows where it is 0.
                stmt.bindLong(8, value.getPageSize());
                if (value.getHintText() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getHintText());
                }
                if (value.getSecondaryLabel() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getSecondaryLabel());
                }
                if (value.getStatusFilter() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getStatusFilter());
                }
                // Index 12 is app_id, the column getByAppId() filters on.
                stmt.bindLong(12, value.getDisplayMode());
                if (value.getColorScheme() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getColorScheme());
                }
                if (value.getIconName() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getIconName());
                }
                // Index 15 is account_id, bound from getColumnCount(); the readers restore it with
                // getInt.
                stmt.bindLong(15, value.getColumnCount());
                if (value.getFooterText() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getFooterText());
                }
                if (value.getHeaderText() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getHeaderText());
                }
            }
        };
        // Has no WHERE clause, so each run removes every row of the table, synced or not.
        this.__preparedStmtOfDeleteAllRecords = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from HostAppLogsTable";
            }
        };
        // Takes one argument, the host_id that markSynced() binds before each run.
        this.__preparedStmtOfUpdateAsSynced = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // synced is written as the text '1'. getAll() selects rows with synced = '0', so rows
                // updated here drop out of getAll().
                return "update HostAppLogsTable set synced='1' where host_id=?";
            }
        };
    }

    /**
     * Inserts or replaces all entries as one unit. The try/finally makes endTransaction() run even when an
     * insert throws, and setTransactionSuccessful() is reached only if every row was written.
     */
    @Override
    public void insertAll(final List<TaskListSettings> logEntries) {
        // Room's check that this blocking call is not being made from inside a coroutine-based
        // transaction; it runs before this method opens its own transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Binds and runs the one INSERT OR REPLACE statement once per list element in list
            // order; if a later element throws, the rows already written are rolled back with the
            // transaction, and an empty list writes nothing and still commits.
            this.__insertionAdapterOfTaskListSettings.insert(logEntries);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns how many rows were deleted, as reported by executeUpdateDelete(); for example a
     * table holding 5 rows gives 5 and an already empty table gives 0.
     */
    @Override
    public int deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is taken from its shared holder before the transaction starts, and the
        // finally block gives it back only after the transaction has ended, also when the delete
        // throws.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllRecords.acquire();
        this.__db.beginTransaction();
        try {
            // The count is returned from inside try; the finally block still ends the transaction
            // and releases the statement before the caller receives it.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllRecords.release(_stmt);
        }
    }

    /**
     * Single-row form of insertAll(), with the same replace-on-conflict rule and the same try/finally
     * structure.
     */
    @Override
    public void insert(final TaskListSettings logEntry) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Uses the same adapter as insertAll() for one object; if the insert throws,
            // setTransactionSuccessful() is skipped and endTransaction() rolls the write back.
            this.__insertionAdapterOfTaskListSettings.insert(logEntry);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Unlike getByAppId() and getByFormId(), takes no argument and filters only on synced,
     * comparing it with the text '0'.
     */
    @Override
    public List<TaskListSettings> getAll() {
        final String _sql = "select * from HostAppLogsTable where synced = '0'";
        // Takes a pooled query object sized for zero arguments, since the SQL has no placeholder;
        // it is handed back in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // Runs the query on __db; false asks for the cursor to be used as it is rather than copied
        // first, and null means no cancellation signal.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop, so the physical order
            // of columns in the table does not matter here, and a missing column makes
            // getColumnIndexOrThrow throw before any row is read. The names map to setters in the
            // same order as bind(): host_id to setPrimaryLabel(), synced to setRowLimit(), and so
            // on down to user and setHeaderText().
            final int _cursorIndexOfPrimaryLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "host_id");
            final int _cursorIndexOfRowLimit = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
            final int _cursorIndexOfFilterText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfGroupKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
            final int _cursorIndexOfEmptyText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "logtype");
            final int _cursorIndexOfSortKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfRefreshInterval = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfPageSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
            final int _cursorIndexOfHintText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "form_name");
            final int _cursorIndexOfSecondaryLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "related_entity");
            final int _cursorIndexOfStatusFilter = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "related_entity_type");
            final int _cursorIndexOfDisplayMode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfColorScheme = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
            final int _cursorIndexOfIconName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
            final int _cursorIndexOfColumnCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
            final int _cursorIndexOfFooterText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_status");
            final int _cursorIndexOfHeaderText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user");
            // Sized from the row count so the list need not grow; with no unsynced rows it is
            // created empty and returned empty.
            final List<TaskListSettings> _result = new ArrayList<TaskListSettings>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TaskListSettings _item;
                _item = new TaskListSettings();
                final String _tmpPrimaryLabel;
                // Text columns go through isNull first so that a stored NULL reaches the setter as
                // a Java null.
                if (_cursor.isNull(_cursorIndexOfPrimaryLabel)) {
                    _tmpPrimaryLabel = null;
                } else {
                    _tmpPrimaryLabel = _cursor.getString(_cursorIndexOfPrimaryLabel);
                }
                _item.setPrimaryLabel(_tmpPrimaryLabel);
                final int _tmpRowLimit;
                // Numeric columns are read with no null check; on Android's SQLite cursor a NULL
                // read with getInt or getLong comes back as 0.
                _tmpRowLimit = _cursor.getInt(_cursorIndexOfRowLimit);
                _item.setRowLimit(_tmpRowLimit);
                final String _tmpFilterText;
                if (_cursor.isNull(_cursorIndexOfFilterText)) {
                    _tmpFilterText = null;
                } else {
                    _tmpFilterText = _cursor.getString(_cursorIndexOfFilterText);
                }
                _item.setFilterText(_tmpFilterText);
                final String _tmpGroupKey;
                if (_cursor.isNull(_cursorIndexOfGroupKey)) {
                    _tmpGroupKey = null;
                } else {
                    _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
                }
                _item.setGroupKey(_tmpGroupKey);
                final String _tmpEmptyText;
                if (_cursor.isNull(_cursorIndexOfEmptyText)) {
                    _tmpEmptyText = null;
                } else {
                    _tmpEmptyText = _cursor.getString(_cursorIndexOfEmptyText);
                }
                _item.setEmptyText(_tmpEmptyText);
                final String _tmpSortKey;
                if (_cursor.isNull(_cursorIndexOfSortKey)) {
                    _tmpSortKey = null;
                } else {
                    _tmpSortKey = _cursor.getString(_cursorIndexOfSortKey);
                }
                _item.setSortKey(_tmpSortKey);
                final long _tmpRefreshInterval;
                // created_date is read as a long, matching the bindLong used when writing, so
                // values beyond the int range come back intact.
                _tmpRefreshInterval = _cursor.getLong(_cursorIndexOfRefreshInterval);
                _item.setRefreshInterval(_tmpRefreshInterval);
                final int _tmpPageSize;
                _tmpPageSize = _cursor.getInt(_cursorIndexOfPageSize);
                _item.setPageSize(_tmpPageSize);
                final String _tmpHintText;
                if (_cursor.isNull(_cursorIndexOfHintText)) {
                    _tmpHintText = null;
                } else {
                    _tmpHintText = _cursor.getString(_cursorIndexOfHintText);
                }
                _item.setHintText(_tmpHintText);
                final String _tmpSecondaryLabel;
                if (_cursor.isNull(_cursorIndexOfSecondaryLabel)) {
                    _tmpSecondaryLabel = null;
                } else {
                    _tmpSecondaryLabel = _cursor.getString(_cursorIndexOfSecondaryLabel);
                }
                _item.setSecondaryLabel(_tmpSecondaryLabel);
                final String _tmpStatusFilter;
                if (_cursor.isNull(_cursorIndexOfStatusFilter)) {
                    _tmpStatusFilter = null;
                } else {
                    _tmpStatusFilter = _cursor.getString(_cursorIndexOfStatusFilter);
                }
                _item.setStatusFilter(_tmpStatusFilter);
                final int _tmpDisplayMode;
                _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
                _item.setDisplayMode(_tmpDisplayMode);
                final String _tmpColorScheme;
                if (_cursor.isNull(_cursorIndexOfColorScheme)) {
                    _tmpColorScheme = null;
                } else {
                    _tmpColorScheme = _cursor.getString(_cursorIndexOfColorScheme);
                }
                _item.setColorScheme(_tmpColorScheme);
                final String _tmpIconName;
                if (_cursor.isNull(_cursorIndexOfIconName)) {
                    _tmpIconName = null;
                } else {
                    _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
                }
                _item.setIconName(_tmpIconName);
                final int _tmpColumnCount;
                _tmpColumnCount = _cursor.getInt(_cursorIndexOfColumnCount);
                _item.setColumnCount(_tmpColumnCount);
                final String _tmpFooterText;
                if (_cursor.isNull(_cursorIndexOfFooterText)) {
                    _tmpFooterText = null;
                } else {
                    _tmpFooterText = _cursor.getString(_cursorIndexOfFooterText);
                }
                _item.setFooterText(_tmpFooterText);
                final String _tmpHeaderText;
                if (_cursor.isNull(_cursorIndexOfHeaderText)) {
                    _tmpHeaderText = null;
                } else {
                    _tmpHeaderText = _cursor.getString(_cursorIndexOfHeaderText);
                }
                _item.setHeaderText(_tmpHeaderText);
                // One new object per row, so no two items in the list share state.
                _result.add(_item);
            }
            // Returning from inside try still runs the finally block, so the cursor is closed
            // before the list reaches the caller; the objects already hold copied values and no
            // longer need it.
            return _result;
        } finally {
            // The cursor is closed before the query object is handed back to Room's pool, and both
            // steps happen even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up task details for the given task ids and returns the raw Cursor, leaving reading and
     * closing it to the caller. Its result columns are is_rejected, action_name, task_id, form_id,
     * form_name, app_id, app_version, app_version_status, account_id and asset_name, none of which
     * are read from HostAppLogsTable.
     */
    @Override
    public Cursor getCursorByIds(final List<String> taskIds) {
        final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        // The plain joins keep a task only when it has a matching form, app and asset form object
        // row; group by taskTable.gui then folds any repeated matches into one row per task id.
        _stringBuilder.append("select tasktable.key_status as is_rejected, taskTable.tracking_action_verb as action_name, taskTable.gui as task_id, formsTable.track_asset_id as form_id, formsTable.form_name as form_name, appTable.app_id as app_id, appTable.app_version as app_version, appTable.app_version_status as app_version_status, appTable.app_account_id as account_id, afoTableForm.asset_form_object_title as asset_name from tasktable as taskTable join formsTable as formsTable on formsTable.form_id = taskTable.form_id join appTable as appTable on appTable.app_id=formsTable.form_app_id join AssetFormObjectsTable afoTableForm on afoTableForm.asset_form_id=formsTable.track_asset_id where taskTable.gui in (");
        final int _inputSize = taskIds.size();
        // Adds one comma-separated placeholder per id, so three ids give in (?,?,?); an empty list
        // gives in (), which SQLite accepts and which matches no task.
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") group by taskTable.gui");
        final String _sql = _stringBuilder.toString();
        // Only the ids are bound, so the argument count equals the list size, for example 3 for
        // three ids.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Ids are bound from index 1 in list order, matching the placeholders left to right; a
        // null id binds NULL, and since gui in (NULL) is never true that entry matches no task.
        for (String _item : taskIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The query runs directly on __db with no transaction around it; the returned cursor stays
        // open until the caller closes it.
        return this.__db.query(_statement);
    }

    /**
     * Sets synced to '1' for the row whose host_id equals gui; an id with no row changes nothing
     * and raises no error, and a second call for the same id leaves the same result.
     */
    @Override
    public void markSynced(final String gui) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateAsSynced.acquire();
        // A null gui binds NULL, and host_id = NULL is never true in SQL, so the update then
        // touches no row.
        if (gui == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, gui);
        }
        // Binding happens before the transaction opens; the finally block ends the transaction and
        // returns the statement to its holder for the next call, even if the update throws.
        this.__db.beginTransaction();
        try {
            // The affected-row count is dropped, so a caller cannot tell from this method whether
            // any row matched.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateAsSynced.release(_stmt);
        }
    }

    /**
     * Returns the rows for app_id that have a nonzero form_id. Rows whose form_id is 0 are
     * excluded here, unlike in getByFormId().
     */
    @Override
    public List<TaskListSettings> getByAppId(final int app_id) {
        // For example, with app_id 4 a row holding form_id 7 and app_id 4 is returned, while a row
        // holding form_id 0 and app_id 4 is not.
        final String _sql = "select * from HostAppLogsTable where form_id != 0 and app_id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int argument is widened to long for bindLong and fills the single placeholder the
        // query object was sized for.
        _statement.bindLong(_argIndex, app_id);
        this.__db.assertNotSuspendingTransaction();
        // Same read path as getAll(): the cursor is used directly, columns are resolved by name,
        // each row is copied into a new object, then the cursor is closed and the query released.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPrimaryLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "host_id");
            final int _cursorIndexOfRowLimit = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
            final int _cursorIndexOfFilterText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfGroupKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
            final int _cursorIndexOfEmptyText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "logtype");
            final int _cursorIndexOfSortKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfRefreshInterval = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfPageSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
            final int _cursorIndexOfHintText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "form_name");
            final int _cursorIndexOfSecondaryLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "related_entity");
            final int _cursorIndexOfStatusFilter = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "related_entity_type");
            final int _cursorIndexOfDisplayMode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfColorScheme = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
            final int _cursorIndexOfIconName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
            final int _cursorIndexOfColumnCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
            final int _cursorIndexOfFooterText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_status");
            final int _cursorIndexOfHeaderText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user");
            final List<TaskListSettings> _result = new ArrayList<TaskListSettings>(_cursor.getCount());
            // An app_id with no matching row leaves the loop body unrun and returns an empty list.
            while (_cursor.moveToNext()) {
                final TaskListSettings _item;
                _item = new TaskListSettings();
                final String _tmpPrimaryLabel;
                if (_cursor.isNull(_cursorIndexOfPrimaryLabel)) {
                    _tmpPrimaryLabel = null;
                } else {
                    _tmpPrimaryLabel = _cursor.getString(_cursorIndexOfPrimaryLabel);
                }
                _item.setPrimaryLabel(_tmpPrimaryLabel);
                final int _tmpRowLimit;
                _tmpRowLimit = _cursor.getInt(_cursorIndexOfRowLimit);
                _item.setRowLimit(_tmpRowLimit);
                final String _tmpFilterText;
                if (_cursor.isNull(_cursorIndexOfFilterText)) {
                    _tmpFilterText = null;
                } else {
                    _tmpFilterText = _cursor.getString(_cursorIndexOfFilterText);
                }
                _item.setFilterText(_tmpFilterText);
                final String _tmpGroupKey;
                if (_cursor.isNull(_cursorIndexOfGroupKey)) {
                    _tmpGroupKey = null;
                } else {
                    _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
                }
                _item.setGroupKey(_tmpGroupKey);
                final String _tmpEmptyText;
                if (_cursor.isNull(_cursorIndexOfEmptyText)) {
                    _tmpEmptyText = null;
                } else {
                    _tmpEmptyText = _cursor.getString(_cursorIndexOfEmptyText);
                }
                _item.setEmptyText(_tmpEmptyText);
                final String _tmpSortKey;
                if (_cursor.isNull(_cursorIndexOfSortKey)) {
                    _tmpSortKey = null;
                } else {
                    _tmpSortKey = _cursor.getString(_cursorIndexOfSortKey);
                }
                _item.setSortKey(_tmpSortKey);
                final long _tmpRefreshInterval;
                _tmpRefreshInterval = _cursor.getLong(_cursorIndexOfRefreshInterval);
                _item.setRefreshInterval(_tmpRefreshInterval);
                final int _tmpPageSize;
                _tmpPageSize = _cursor.getInt(_cursorIndexOfPageSize);
                _item.setPageSize(_tmpPageSize);
                final String _tmpHintText;
                if (_cursor.isNull(_cursorIndexOfHintText)) {
                    _tmpHintText = null;
                } else {
                    _tmpHintText = _cursor.getString(_cursorIndexOfHintText);
                }
                _item.setHintText(_tmpHintText);
                final String _tmpSecondaryLabel;
                if (_cursor.isNull(_cursorIndexOfSecondaryLabel)) {
                    _tmpSecondaryLabel = null;
                } else {
                    _tmpSecondaryLabel = _cursor.getString(_cursorIndexOfSecondaryLabel);
                }
                _item.setSecondaryLabel(_tmpSecondaryLabel);
                final String _tmpStatusFilter;
                if (_cursor.isNull(_cursorIndexOfStatusFilter)) {
                    _tmpStatusFilter = null;
                } else {
                    _tmpStatusFilter = _cursor.getString(_cursorIndexOfStatusFilter);
                }
                _item.setStatusFilter(_tmpStatusFilter);
                final int _tmpDisplayMode;
                _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
                _item.setDisplayMode(_tmpDisplayMode);
                final String _tmpColorScheme;
                if (_cursor.isNull(_cursorIndexOfColorScheme)) {
                    _tmpColorScheme = null;
                } else {
                    _tmpColorScheme = _cursor.getString(_cursorIndexOfColorScheme);
                }
                _item.setColorScheme(_tmpColorScheme);
                final String _tmpIconName;
                if (_cursor.isNull(_cursorIndexOfIconName)) {
                    _tmpIconName = null;
                } else {
                    _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
                }
                _item.setIconName(_tmpIconName);
                final int _tmpColumnCount;
                _tmpColumnCount = _cursor.getInt(_cursorIndexOfColumnCount);
                _item.setColumnCount(_tmpColumnCount);
                final String _tmpFooterText;
                if (_cursor.isNull(_cursorIndexOfFooterText)) {
                    _tmpFooterText = null;
                } else {
                    _tmpFooterText = _cursor.getString(_cursorIndexOfFooterText);
                }
                _item.setFooterText(_tmpFooterText);
                final String _tmpHeaderText;
                if (_cursor.isNull(_cursorIndexOfHeaderText)) {
                    _tmpHeaderText = null;
                } else {
                    _tmpHeaderText = _cursor.getString(_cursorIndexOfHeaderText);
                }
                _item.setHeaderText(_tmpHeaderText);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row for the given form_id. Passing 0 returns exactly the rows that getByAppId() leaves
     * out.
     */
    @Override
    public List<TaskListSettings> getByFormId(final int form_id) {
        // An exact match on form_id with no synced filter, so synced and unsynced rows are both
        // returned.
        final String _sql = "select * from HostAppLogsTable where form_id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Bound at index 1, the one placeholder in the SQL above.
        _statement.bindLong(_argIndex, form_id);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            // The column-to-setter mapping is identical to getAll() and getByAppId(), so renaming
            // a column or changing its setter has to be done in all three readers and in bind()
            // together.
            final int _cursorIndexOfPrimaryLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "host_id");
            final int _cursorIndexOfRowLimit = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
            final int _cursorIndexOfFilterText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfGroupKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
            final int _cursorIndexOfEmptyText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "logtype");
            final int _cursorIndexOfSortKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfRefreshInterval = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfPageSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
            final int _cursorIndexOfHintText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "form_name");
            final int _cursorIndexOfSecondaryLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "related_entity");
            final int _cursorIndexOfStatusFilter = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "related_entity_type");
            final int _cursorIndexOfDisplayMode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfColorScheme = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
            final int _cursorIndexOfIconName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
            final int _cursorIndexOfColumnCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
            final int _cursorIndexOfFooterText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_status");
            final int _cursorIndexOfHeaderText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user");
            final List<TaskListSettings> _result = new ArrayList<TaskListSettings>(_cursor.getCount());
            // A form_id with no matching row returns an empty list rather than null.
            while (_cursor.moveToNext()) {
                final TaskListSettings _item;
                _item = new TaskListSettings();
                final String _tmpPrimaryLabel;
                if (_cursor.isNull(_cursorIndexOfPrimaryLabel)) {
                    _tmpPrimaryLabel = null;
                } else {
                    _tmpPrimaryLabel = _cursor.getString(_cursorIndexOfPrimaryLabel);
                }
                _item.setPrimaryLabel(_tmpPrimaryLabel);
                final int _tmpRowLimit;
                _tmpRowLimit = _cursor.getInt(_cursorIndexOfRowLimit);
                _item.setRowLimit(_tmpRowLimit);
                final String _tmpFilterText;
                if (_cursor.isNull(_cursorIndexOfFilterText)) {
                    _tmpFilterText = null;
                } else {
                    _tmpFilterText = _cursor.getString(_cursorIndexOfFilterText);
                }
                _item.setFilterText(_tmpFilterText);
                final String _tmpGroupKey;
                if (_cursor.isNull(_cursorIndexOfGroupKey)) {
                    _tmpGroupKey = null;
                } else {
                    _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
                }
                _item.setGroupKey(_tmpGroupKey);
                final String _tmpEmptyText;
                if (_cursor.isNull(_cursorIndexOfEmptyText)) {
                    _tmpEmptyText = null;
                } else {
                    _tmpEmptyText = _cursor.getString(_cursorIndexOfEmptyText);
                }
                _item.setEmptyText(_tmpEmptyText);
                final String _tmpSortKey;
                if (_cursor.isNull(_cursorIndexOfSortKey)) {
                    _tmpSortKey = null;
                } else {
                    _tmpSortKey = _cursor.getString(_cursorIndexOfSortKey);
                }
                _item.setSortKey(_tmpSortKey);
                final long _tmpRefreshInterval;
                _tmpRefreshInterval = _cursor.getLong(_cursorIndexOfRefreshInterval);
                _item.setRefreshInterval(_tmpRefreshInterval);
                final int _tmpPageSize;
                _tmpPageSize = _cursor.getInt(_cursorIndexOfPageSize);
                _item.setPageSize(_tmpPageSize);
                final String _tmpHintText;
                if (_cursor.isNull(_cursorIndexOfHintText)) {
                    _tmpHintText = null;
                } else {
                    _tmpHintText = _cursor.getString(_cursorIndexOfHintText);
                }
                _item.setHintText(_tmpHintText);
                final String _tmpSecondaryLabel;
                if (_cursor.isNull(_cursorIndexOfSecondaryLabel)) {
                    _tmpSecondaryLabel = null;
                } else {
                    _tmpSecondaryLabel = _cursor.getString(_cursorIndexOfSecondaryLabel);
                }
                _item.setSecondaryLabel(_tmpSecondaryLabel);
                final String _tmpStatusFilter;
                if (_cursor.isNull(_cursorIndexOfStatusFilter)) {
                    _tmpStatusFilter = null;
                } else {
                    _tmpStatusFilter = _cursor.getString(_cursorIndexOfStatusFilter);
                }
                _item.setStatusFilter(_tmpStatusFilter);
                final int _tmpDisplayMode;
                _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
                _item.setDisplayMode(_tmpDisplayMode);
                final String _tmpColorScheme;
                if (_cursor.isNull(_cursorIndexOfColorScheme)) {
                    _tmpColorScheme = null;
                } else {
                    _tmpColorScheme = _cursor.getString(_cursorIndexOfColorScheme);
                }
                _item.setColorScheme(_tmpColorScheme);
                final String _tmpIconName;
                if (_cursor.isNull(_cursorIndexOfIconName)) {
                    _tmpIconName = null;
                } else {
                    _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
                }
                _item.setIconName(_tmpIconName);
                final int _tmpColumnCount;
                _tmpColumnCount = _cursor.getInt(_cursorIndexOfColumnCount);
                _item.setColumnCount(_tmpColumnCount);
                final String _tmpFooterText;
                if (_cursor.isNull(_cursorIndexOfFooterText)) {
                    _tmpFooterText = null;
                } else {
                    _tmpFooterText = _cursor.getString(_cursorIndexOfFooterText);
                }
                _item.setFooterText(_tmpFooterText);
                final String _tmpHeaderText;
                if (_cursor.isNull(_cursorIndexOfHeaderText)) {
                    _tmpHeaderText = null;
                } else {
                    _tmpHeaderText = _cursor.getString(_cursorIndexOfHeaderText);
                }
                _item.setHeaderText(_tmpHeaderText);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an immutable empty list, so there are no dependency classes to report and callers
     * cannot add to the result.
     */
    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }
}
