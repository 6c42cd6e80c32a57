/*
 * Creates a log table and then adds an account_id integer column, defaulting to 0, to appsTable.
 * apply runs the two steps in that order, and createHostAppLogsTable is public, so it can also be
 * called on its own.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class HostAppLogsMigration implements Migration {
    private void addAccountIdColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE appsTable ADD "
                + "account_id Integer"
                + " DEFAULT 0");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        // The table creation has no IF NOT EXISTS, so on a database that already has
        // HostAppLogsTable it throws and the appsTable column is never added.
        createHostAppLogsTable(db);
        addAccountIdColumn(db);
    }

    public void createHostAppLogsTable(SQLiteDatabase db) {
        // LOG_ID is a text primary key that the caller supplies, and SYNCED is 0 for rows inserted
        // without it.
        String CREATE_HOST_LOG_TABLE = "CREATE TABLE " + "HostAppLogsTable"
                + " ("
                + "LOG_ID TEXT PRIMARY KEY, "
                + "SYNCED INTEGER DEFAULT 0, "
                + "TITLE TEXT, "
                + "SUB_TITLE TEXT, "
                + "LOG_TYPE TEXT, "
                + "DESCRIPTION" + " TEXT, "
                + "CREATED_DATE INTEGER, "
                + "FORM_ID INTEGER, "
                + "FORM_NAME TEXT, "
                + "RELATED_ENTITY TEXT, "
                + "RELATED_ENTITY_TYPE" + " TEXT, "
                + "APP_ID" + " INTEGER, "
                + "APP_VERSION TEXT, "
                + "SUB_TYPE TEXT, "
                + "ACCOUNT_ID" + " INTEGER, "
                + "APP_VERSION_STATUS"
                + " TEXT DEFAULT P"
                + ",USER"
                + " TEXT"
                + ");";
        db.execSQL(CREATE_HOST_LOG_TABLE);
    }
}
