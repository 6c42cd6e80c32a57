/*
 * Persists host app log records in HostAppLogsTable, copying each TaskListSettings field into a
 * named column on insert and back into the same setter when reading. Callers must call open()
 * first, because it assigns the database field that every insert, query and update uses. close()
 * leaves that connection open. Rows can be fetched all at once, by form id, or as the unsynced set
 * (SYNCED = 0). Once their LOG_IDs have been handled, markSynced flags them with SYNCED = 1.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Models.TaskListSettings;

import java.util.ArrayList;

/**
 * Host app log persistence store.
 */
public class HostAppLogStore {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Supplies the writable database in open(). The context passed to the constructor is not kept
     * anywhere.
     */
    private AndromedaDataManager.DatabaseHelper dbHelper;

    /**
     * Only stores the helper and obtains no database, so open() must follow before any insert,
     * query or update touches the database field.
     */
    public HostAppLogStore(Context context, AndromedaDataManager.DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Builds one row from the model's getters, each feeding the column beside it, and inserts it
     * with no conflict handling. SQLiteDatabase.insert returns the new row id, or -1 when the
     * insert fails.
     */
    public long insertLog(TaskListSettings Log) {
        ContentValues values = new ContentValues();
        values.put("LOG_ID", Log.getPrimaryLabel());
        // SYNCED is taken from getRowLimit. getUnsyncedLogs selects rows whose SYNCED is 0, so a
        // log inserted with a row limit of 0 counts as unsynced until markSynced sets it to 1.
        values.put("SYNCED", Log.getRowLimit());
        values.put("TITLE", Log.getFilterText());
        values.put("SUB_TITLE", Log.getGroupKey());
        values.put("LOG_TYPE", Log.getEmptyText());
        values.put("DESCRIPTION", Log.getSortKey());
        // CREATED_DATE is read back with getLong in the queries, so the refresh interval
        // round-trips as a long.
        values.put("CREATED_DATE", Log.getRefreshInterval());
        values.put("FORM_ID", Log.getPageSize());
        values.put("FORM_NAME", Log.getHintText());
        values.put("RELATED_ENTITY", Log.getSecondaryLabel());
        values.put("RELATED_ENTITY_TYPE", Log.getStatusFilter());
        values.put("APP_ID", Log.getDisplayMode());
        values.put("APP_VERSION", Log.getColorScheme());
        values.put("SUB_TYPE", Log.getIconName());
        values.put("ACCOUNT_ID", Log.getColumnCount());
        values.put("APP_VERSION_STATUS", Log.getFooterLabel());
        values.put("USER", Log.getHeaderText());
        long insertId = database.insert("HostAppLogsTable", null,
                values);
        return insertId;
    }


    /**
     * Reads every row with no ORDER BY, so row order is whatever SQLite returns, and rebuilds one
     * TaskListSettings per row. On an empty table moveToFirst finds no row and isAfterLast is
     * already true, so the loop is skipped and an empty list comes back.
     */
    public ArrayList<TaskListSettings> getAllLogs() {
        ArrayList<TaskListSettings> taskList = new ArrayList<TaskListSettings>();
        String[] allColumns = {"LOG_ID", "TITLE", "SUB_TITLE", "LOG_TYPE", "DESCRIPTION", "CREATED_DATE", "FORM_ID", "FORM_NAME", "RELATED_ENTITY", "RELATED_ENTITY_TYPE", "APP_ID", "APP_VERSION", "SUB_TYPE", "ACCOUNT_ID", "SYNCED", "APP_VERSION_STATUS", "USER"};
        Cursor cursor = database.query("HostAppLogsTable",
                allColumns, null, null, null, null, null, null);

        // Column indexes are looked up by name once, before the loop, rather than on every row.
        int LOG_ID = cursor.getColumnIndex("LOG_ID");
        int TITLE = cursor.getColumnIndex("TITLE");
        int SUB_TITLE = cursor.getColumnIndex("SUB_TITLE");
        int LOG_TYPE = cursor.getColumnIndex("LOG_TYPE");
        int DESCRIPTION = cursor.getColumnIndex("DESCRIPTION");
        int CREATED_DATE = cursor.getColumnIndex("CREATED_DATE");
        int FORM_ID = cursor.getColumnIndex("FORM_ID");
        int FORM_NAME = cursor.getColumnIndex("FORM_NAME");
        int RELATED_ENTITY = cursor.getColumnIndex("RELATED_ENTITY");
        int RELATED_ENTITY_TYPE = cursor.getColumnIndex("RELATED_ENTITY_TYPE");
        int APP_ID = cursor.getColumnIndex("APP_ID");
        int APP_VERSION = cursor.getColumnIndex("APP_VERSION");
        int SUB_TYPE = cursor.getColumnIndex("SUB_TYPE");
        int ACCOUNT_ID = cursor.getColumnIndex("ACCOUNT_ID");
        int SYNCED = cursor.getColumnIndex("SYNCED");
        int APP_VERSION_STATUS = cursor.getColumnIndex("APP_VERSION_STATUS");
        int USER = cursor.getColumnIndex("USER");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TaskListSettings taskDetails = new TaskListSettings();
            taskDetails.setPrimaryLabel(cursor.getString(LOG_ID));
            taskDetails.setFilterText(cursor.getString(TITLE));
            taskDetails.setGroupKey(cursor.getString(SUB_TITLE));
            taskDetails.setEmptyText(cursor.getString(LOG_TYPE));
            taskDetails.setSortKey(cursor.getString(DESCRIPTION));
            taskDetails.setRefreshInterval(cursor.getLong(CREATED_DATE));
            taskDetails.setPageSize(cursor.getInt(FORM_ID));
            taskDetails.setHintText(cursor.getString(FORM_NAME));
            taskDetails.setSecondaryLabel(cursor.getString(RELATED_ENTITY));
            taskDetails.setStatusFilter(cursor.getString(RELATED_ENTITY_TYPE));
            taskDetails.setDisplayMode(cursor.getInt(APP_ID));
            taskDetails.setColorScheme(cursor.getString(APP_VERSION));
            taskDetails.setIconName(cursor.getString(SUB_TYPE));
            taskDetails.setColumnCount(cursor.getInt(ACCOUNT_ID));
            // The SYNCED flag goes back into the row limit, mirroring insertLog, so callers read
            // the sync state through getRowLimit.
            taskDetails.setRowLimit(cursor.getInt(SYNCED));
            taskDetails.setFooterText(cursor.getString(APP_VERSION_STATUS));
            taskDetails.setHeaderText(cursor.getString(USER));
            taskList.add(taskDetails);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return taskList;
    }

    /**
     * Returns only the six projected columns for rows whose FORM_ID equals formId. Every other
     * field of each returned object keeps whatever a fresh TaskListSettings holds. The id is
     * passed through selArgs instead of being concatenated into the clause.
     */
    public ArrayList<TaskListSettings> getLogsByFormId(int formId) {
        ArrayList<TaskListSettings> Logs = new ArrayList<TaskListSettings>();
        String[] projection = {"LOG_ID", "TITLE", "LOG_TYPE", "SUB_TITLE", "CREATED_DATE", "APP_VERSION_STATUS"};
        String sel = "FORM_ID = ?";
        String[] selArgs = {String.valueOf(formId)};
        Cursor c = database.query("HostAppLogsTable", projection, sel, selArgs, null, null,
                null);

        int LOG_ID = c.getColumnIndex("LOG_ID");
        int TITLE = c.getColumnIndex("TITLE");
        int LOG_TYPE = c.getColumnIndex("LOG_TYPE");
        int SUB_TITLE = c.getColumnIndex("SUB_TITLE");
        int CREATED_DATE = c.getColumnIndex("CREATED_DATE");
        int APP_VERSION_STATUS = c.getColumnIndex("APP_VERSION_STATUS");
        c.moveToFirst();
        while (!c.isAfterLast()) {
            TaskListSettings Log = new TaskListSettings();
            Log.setPrimaryLabel(c.getString(LOG_ID));
            Log.setFilterText(c.getString(TITLE));
            Log.setEmptyText(c.getString(LOG_TYPE));
            Log.setGroupKey(c.getString(SUB_TITLE));
            Log.setRefreshInterval(c.getLong(CREATED_DATE));
            Log.setFooterText(c.getString(APP_VERSION_STATUS));
            Logs.add(Log);
            c.moveToNext();
        }
        c.close();
        return Logs;
    }

    /**
     * Selects rows with SYNCED = 0 and reads them only when mintMode is set or at least two match.
     * For example, with mintMode false and exactly one unsynced row, the query runs but an empty
     * list is returned. That row then stays unsynced for a later call.
     */
    public ArrayList<TaskListSettings> getUnsyncedLogs(boolean mintMode) {
        ArrayList<TaskListSettings> taskList = new ArrayList<TaskListSettings>();
        String[] allColumns = {"LOG_ID", "TITLE", "SUB_TITLE", "LOG_TYPE", "DESCRIPTION", "CREATED_DATE", "FORM_ID", "FORM_NAME", "RELATED_ENTITY", "RELATED_ENTITY_TYPE", "APP_ID", "APP_VERSION", "SUB_TYPE", "ACCOUNT_ID", "SYNCED", "APP_VERSION_STATUS", "USER"};
        String sel = "SYNCED = ?";
        // The literal "0" is the bound argument, matching the SYNCED value insertLog stores when
        // the row limit is 0.
        String[] selArgs = {"0"};
        Cursor cursor = database.query("HostAppLogsTable",
                allColumns, sel, selArgs, null, null, null, null);

        int LOG_ID = cursor.getColumnIndex("LOG_ID");
        int TITLE = cursor.getColumnIndex("TITLE");
        int SUB_TITLE = cursor.getColumnIndex("SUB_TITLE");
        int LOG_TYPE = cursor.getColumnIndex("LOG_TYPE");
        int DESCRIPTION = cursor.getColumnIndex("DESCRIPTION");
        int CREATED_DATE = cursor.getColumnIndex("CREATED_DATE");
        int FORM_ID = cursor.getColumnIndex("FORM_ID");
        int FORM_NAME = cursor.getColumnIndex("FORM_NAME");
        int RELATED_ENTITY = cursor.getColumnIndex("RELATED_ENTITY");
        int RELATED_ENTITY_TYPE = cursor.getColumnIndex("RELATED_ENTITY_TYPE");
        int APP_ID = cursor.getColumnIndex("APP_ID");
        int APP_VERSION = cursor.getColumnIndex("APP_VERSION");
        int SUB_TYPE = cursor.getColumnIndex("SUB_TYPE");
        int ACCOUNT_ID = cursor.getColumnIndex("ACCOUNT_ID");
        int SYNCED = cursor.getColumnIndex("SYNCED");
        int APP_VERSION_STATUS = cursor.getColumnIndex("APP_VERSION_STATUS");
        int USER = cursor.getColumnIndex("USER");
        // read the unsynced logs only when forced or when there are at least 2 of them
        if (mintMode || cursor.getCount() >= 2) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TaskListSettings taskDetails = new TaskListSettings();
                taskDetails.setPrimaryLabel(cursor.getString(LOG_ID));
                taskDetails.setFilterText(cursor.getString(TITLE));
                taskDetails.setGroupKey(cursor.getString(SUB_TITLE));
                taskDetails.setEmptyText(cursor.getString(LOG_TYPE));
                taskDetails.setSortKey(cursor.getString(DESCRIPTION));
                taskDetails.setRefreshInterval(cursor.getLong(CREATED_DATE));
                taskDetails.setPageSize(cursor.getInt(FORM_ID));
                taskDetails.setHintText(cursor.getString(FORM_NAME));
                taskDetails.setSecondaryLabel(cursor.getString(RELATED_ENTITY));
                taskDetails.setStatusFilter(cursor.getString(RELATED_ENTITY_TYPE));
                taskDetails.setDisplayMode(cursor.getInt(APP_ID));
                taskDetails.setColorScheme(cursor.getString(APP_VERSION));
                taskDetails.setIconName(cursor.getString(SUB_TYPE));
                taskDetails.setColumnCount(cursor.getInt(ACCOUNT_ID));
                // SYNCED is still read into the row limit here, though every row selected by this
                // query holds 0.
                taskDetails.setRowLimit(cursor.getInt(SYNCED));
                taskDetails.setFooterText(cursor.getString(APP_VERSION_STATUS));
                taskDetails.setHeaderText(cursor.getString(USER));
                taskList.add(taskDetails);
                cursor.moveToNext();
            }
        }
        // Make sure to close the cursor
        cursor.close();
        return taskList;
    }


    /**
     * Fetches the writable database from the helper and stores it in the field shared by every
     * other method. Returning this lets a caller chain open() with its first call.
     */
    public HostAppLogStore open() {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing, so the database obtained in open() stays open and the store can keep being
     * used after this call.
     */
    public void close() {
    }

    /**
     * Sets SYNCED to 1 on every row whose LOG_ID appears in postArray. postArray is placed
     * verbatim inside IN ( ... ), so it must already be a comma-separated list with string ids
     * quoted. For example, 'a','b' yields LOG_ID IN ('a','b').
     */
    public void markSynced(String postArray) {
        ContentValues values = new ContentValues();
        values.put("SYNCED", 1);
        database.update("HostAppLogsTable", values, "LOG_ID IN (" + postArray + ")",
                null);
    }

}
