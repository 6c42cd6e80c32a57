/*
 * Wipes and rebuilds the seven base tables: apply drops appsTable, AssetFormObjectsTable,
 * FormObjectsTable, formsTable, TaskTable, WorkFlowInstanceTable and NotificationTable, then
 * creates them again from fixed definitions. Every row in those tables is lost. Any column that
 * earlier ALTER TABLE steps added to them is also gone afterwards, because these definitions list
 * only the base columns. Tables outside that list are not dropped.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class RecreateTablesMigration implements Migration {
    /**
     * None of these CREATE TABLE statements has IF NOT EXISTS, so this method depends on
     * dropTables having run first. If any of the seven tables still exists, execSQL throws and the
     * later tables are not created.
     */
    private void createTables(SQLiteDatabase db) {
        // KEY_BADGE_COUNT is NOT NULL without a default, so every insert into the rebuilt
        // appsTable must set it. appVersionStatus falls back to 'P', and AUTOINCREMENT keeps
        // deleted ids from coming back.
        String CREATE_APPS_TABLE = "CREATE TABLE appsTable ("
                + "KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "APP_TITLE TEXT NOT NULL, "
                + "APP_VERSION TEXT NOT NULL, "
                + "KEY_DESCRIPTION TEXT, "
                + "KEY_ICON TEXT, "
                + "KEY_OWNER TEXT, "
                + "KEY_VIDEO_URL TEXT, "
                + "CREATE_RIGHT INTEGER, "
                + "appVersionStatus TEXT DEFAULT 'P', "
                + "KEY_BADGE_COUNT INTEGER NOT NULL" + ");";

        db.execSQL(CREATE_APPS_TABLE);

        // The foreign key names formsTable, which is created further down. SQLite allows this
        // because it resolves references when rows change, not when the table is defined.
        String CREATE_ASSET_FORM_OBJECT_TABLE = "CREATE TABLE AssetFormObjectsTable"
                + " ( ASSET_FORM_OBJECT_ID INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", ASSET_FORM_OBJECT_UID TEXT NOT NULL"
                + ", ASSET_FORM_OBJECT_TITLE TEXT"
                + ", ASSET_FORM_OBJECT_SUBTITLE TEXT"
                + ", ASSET_FORM_ID INTEGER"
                + ", FIELD_VALUE_JSON TEXT"
                + ", KEY_LONGITUDE DOUBLE"
                + ", ASSET_FORM_OBJECT_FIELD_JSON DOUBLE"
                + ", KEY_STATUS TEXT"
                + ", FOREIGN KEY(ASSET_FORM_ID) REFERENCES formsTable"
                + "(FORM_ID)"
                + " ON DELETE CASCADE );";

        db.execSQL(CREATE_ASSET_FORM_OBJECT_TABLE);

        // FORM_OBJECT_ID is text, so rows need an explicit id; TaskTable's TRACKING_FORM_OBJECT_ID
        // refers to this column.
        String CREATE_FORM_OBJECT_TABLE = "CREATE TABLE FormObjectsTable ("
                + "FORM_OBJECT_ID TEXT PRIMARY KEY, "
                + "FORM_OBJECT_TITLE TEXT, "
                + "FORM_OBJECT_SUBTITLE TEXT, "
                + "FORM_ID INTEGER, "
                + "FIELD_JSON TEXT, "
                + "KEY_LONGITUDE DOUBLE, "
                + "KEY_LATTITUDE DOUBLE, "
                + "TRACK_ASSET_OBJECT_ID TEXT, "
                + "FOREIGN KEY(FORM_ID) REFERENCES formsTable"
                + "(FORM_ID)"
                + " ON DELETE CASCADE );";
        db.execSQL(CREATE_FORM_OBJECT_TABLE);

        // APP_ID points at appsTable.KEY_ID. With foreign keys enabled, deleting an app deletes
        // its forms, and that in turn cascades to form objects, asset form objects and tasks.
        String CREATE_FORM_TABLE = "CREATE TABLE formsTable ("
                + "FORM_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "FORM_NAME TEXT NOT NULL, "
                + "FORM_TYPE TEXT NOT NULL, "
                + "APP_ID INTEGER, "
                + "TRACK_ASSET_ID INTEGER, "
                + "KEY_ICON TEXT, "
                + "FORM_FIELD_JSON TEXT, "
                + "OBJECT_VALUE_TITLE TEXT, "
                + "OBJECT_VALUE_SUBTITLE TEXT, "
                + "OBJECT_VALUE_SUBTITLE_FORMAT TEXT, "
                + "OBJECT_VALUE_PICTURE TEXT, "
                + "OBJECT_VALUE_LOCATION TEXT, "
                + "KEY_PARENT_FORM_ID NUMERIC, "
                + "KEY_ACTION_VERB TEXT, "
                + "KEY_BADGE_COUNT INTEGER"
                + ", FOREIGN KEY(APP_ID) REFERENCES appsTable"
                + "(KEY_ID) ON DELETE CASCADE);";
        db.execSQL(CREATE_FORM_TABLE);

        // Tasks cascade from three parents: a workflow instance, a form and a tracked form object.
        // Removing any one of them removes the task when enforcement is on.
        String CREATE_TASKTABLE = "CREATE TABLE TaskTable ("
                + "TASK_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "NAME TEXT, "
                + "USER TEXT, "
                + "WORKFLOW_INSTANCE INTEGER, "
                + "TRACKING_FORM_OBJECT_ID TEXT, "
                + "UPDATED_DATE TEXT, "
                + "FORM_ID INTEGER, "
                + "KEY_STATUS TEXT, "
                + "TRACKING_ACTION_VERB TEXT,"
                + "TASK_TYPE TEXT NULL, "
                + "TASK_DESCRIPTION TEXT NULL, "
                + "IS_REJECTABLE INTEGER DEFAULT 0,"
                + "TASK_DATA_JSON TEXT NULL, "
                + " FOREIGN KEY(WORKFLOW_INSTANCE)"
                + " REFERENCES WorkFlowInstanceTable"
                + "(WORKFLOW_INSTANCE_ID) ON DELETE CASCADE, "
                + "FOREIGN KEY(FORM_ID) REFERENCES formsTable"
                + "(FORM_ID) ON DELETE CASCADE, "
                + "FOREIGN KEY(TRACKING_FORM_OBJECT_ID)"
                + " REFERENCES FormObjectsTable"
                + "(FORM_OBJECT_ID) ON DELETE CASCADE);";
        db.execSQL(CREATE_TASKTABLE);

        // This table declares no foreign keys of its own, so CURRENT_TASK_ID is a plain integer
        // rather than a constraint.
        String CREATE_WORKFLOW_INSTANCE = "CREATE TABLE "
                + "WorkFlowInstanceTable"
                + " (WORKFLOW_INSTANCE_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "CURRENT_TASK_ID INTEGER, "
                + "ASSET_FORM_OBJECT_ID TEXT, "
                + "KEY_STATUS TEXT"
                + " );";
        db.execSQL(CREATE_WORKFLOW_INSTANCE);

        // Rows are unique per pair of NOTIFICATION_APP_ID and NOTIFICATION_TYPE. App 5 can hold
        // one notification of type 1 and one of type 2, but not two of type 1.
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE NotificationTable" +
                " (NOTIFICATION_TITLE TEXT, "
                + "NOTIFICATION_DESCRIPTION TEXT, "
                + "NOTIFICATION_TYPE INTEGER, "
                + "NOTIFICATION_IDENTIFIER TEXT, "
                + "NOTIFICATION_APP_ID INTEGER, "
                + "NOTIFICATION_DATE TEXT, "
                + "NOTIFICATION_STATUS TEXT,"
                + "PRIMARY KEY(NOTIFICATION_APP_ID,NOTIFICATION_TYPE)"
                + ");";
        db.execSQL(CREATE_NOTIFICATION_TABLE);
    }

    /**
     * IF EXISTS makes each drop a no-op when its table is missing, so this runs on a partly built
     * database as well as a complete one.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS appsTable");
        db.execSQL("DROP TABLE IF EXISTS AssetFormObjectsTable");
        db.execSQL("DROP TABLE IF EXISTS FormObjectsTable");
        db.execSQL("DROP TABLE IF EXISTS formsTable");
        db.execSQL("DROP TABLE IF EXISTS TaskTable");
        db.execSQL("DROP TABLE IF EXISTS WorkFlowInstanceTable");
        db.execSQL("DROP TABLE IF EXISTS NotificationTable");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        // Dropping must come first, or createTables fails on the first table that still exists.
        dropTables(db);
        createTables(db);
    }
}
