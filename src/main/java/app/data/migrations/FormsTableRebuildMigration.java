/*
 * Rebuilds formsTable through a temporary copy so that the table ends with a foreign key from
 * APP_ID to appsTable that cascades deletes, and with INLINE_MODE_STATUS defaulting to 1. Rows
 * move from the old table into newformsTable, the old table is dropped, formsTable is recreated
 * under the same schema, the rows move back, and the temporary table is dropped. Both copies list
 * the same seventeen columns on each side, so the old table must already hold INLINE_MODE_STATUS
 * and HIDE. A final update sets INLINE_MODE_STATUS to 1 on every row, overriding any copied 0.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class FormsTableRebuildMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        rebuildFormsTable(db);
    }

    /**
     * Both copies pass FORM_ID explicitly, so every form keeps its id, and rows in other tables
     * that store a FORM_ID still match after the rebuild. FORM_NAME and FORM_TYPE are NOT NULL in
     * the new schema, so an old row with NULL in either makes the first copy fail and stops the
     * migration. Any column of the old formsTable outside the seventeen copied ones does not
     * survive. For example, a form with INLINE_MODE_STATUS 0 and HIDE 1 returns with HIDE 1 and,
     * after the final update, INLINE_MODE_STATUS 1.
     */
    private void rebuildFormsTable(SQLiteDatabase db) {
        // Create new table with updated schema
        db.execSQL("CREATE TABLE " + "newformsTable" + " (" +
                "FORM_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "FORM_NAME" + " TEXT NOT NULL, " +
                "FORM_TYPE" + " TEXT NOT NULL, " +
                "APP_ID" + " INTEGER, " +
                "TRACK_ASSET_ID" + " INTEGER, " +
                "KEY_ICON" + " TEXT, " +
                "FORM_FIELD_JSON" + " TEXT, " +
                "OBJECT_VALUE_TITLE" + " TEXT, " +
                "OBJECT_VALUE_SUBTITLE" + " TEXT, " +
                "OBJECT_VALUE_SUBTITLE_FORMAT" + " TEXT, " +
                "OBJECT_VALUE_PICTURE" + " TEXT, " +
                "OBJECT_VALUE_LOCATION" + " TEXT, " +
                "KEY_PARENT_FORM_ID" + " NUMERIC, " +
                "KEY_ACTION_VERB" + " TEXT, " +
                "KEY_BADGE_COUNT" + " INTEGER," +
                "INLINE_MODE_STATUS" + " INTEGER DEFAULT 1," +
                "HIDE" + " Integer DEFAULT 0" +
                ",  FOREIGN KEY(" + "APP_ID" + ")" + " REFERENCES " + "appsTable" + "(" + "KEY_ID" + ") ON DELETE CASCADE);");

        // Copy data from old table to new table
        db.execSQL("INSERT INTO " + "newformsTable" + " (" +
                "FORM_ID , FORM_NAME , FORM_TYPE , APP_ID , TRACK_ASSET_ID , KEY_ICON , FORM_FIELD_JSON , OBJECT_VALUE_TITLE , OBJECT_VALUE_SUBTITLE , OBJECT_VALUE_SUBTITLE_FORMAT , OBJECT_VALUE_PICTURE , OBJECT_VALUE_LOCATION , KEY_PARENT_FORM_ID , KEY_ACTION_VERB , KEY_BADGE_COUNT ,INLINE_MODE_STATUS ,HIDE" +
                ") SELECT " +
                "FORM_ID , FORM_NAME , FORM_TYPE , APP_ID , TRACK_ASSET_ID , KEY_ICON , FORM_FIELD_JSON , OBJECT_VALUE_TITLE , OBJECT_VALUE_SUBTITLE , OBJECT_VALUE_SUBTITLE_FORMAT , OBJECT_VALUE_PICTURE , OBJECT_VALUE_LOCATION , KEY_PARENT_FORM_ID , KEY_ACTION_VERB , KEY_BADGE_COUNT ,INLINE_MODE_STATUS ,HIDE" +
                " FROM " + "formsTable" + ";");

        // Drop old table
        db.execSQL("DROP TABLE formsTable;");

        // Recreate formsTable with the new schema
        db.execSQL("CREATE TABLE formsTable (FORM_ID INTEGER PRIMARY KEY AUTOINCREMENT, FORM_NAME TEXT NOT NULL, FORM_TYPE TEXT NOT NULL, APP_ID INTEGER, TRACK_ASSET_ID INTEGER, KEY_ICON TEXT, FORM_FIELD_JSON TEXT, OBJECT_VALUE_TITLE TEXT, OBJECT_VALUE_SUBTITLE TEXT, OBJECT_VALUE_SUBTITLE_FORMAT TEXT, OBJECT_VALUE_PICTURE TEXT, OBJECT_VALUE_LOCATION TEXT, KEY_PARENT_FORM_ID NUMERIC, KEY_ACTION_VERB TEXT, KEY_BADGE_COUNT INTEGER,INLINE_MODE_STATUS INTEGER DEFAULT 1,HIDE Integer DEFAULT 0" +
                ",  FOREIGN KEY(APP_ID) REFERENCES appsTable(KEY_ID) ON DELETE CASCADE);");

        // Copy data back to formsTable
        db.execSQL("INSERT INTO formsTable (" +
                "FORM_ID , FORM_NAME , FORM_TYPE , APP_ID , TRACK_ASSET_ID , KEY_ICON , FORM_FIELD_JSON , OBJECT_VALUE_TITLE , OBJECT_VALUE_SUBTITLE , OBJECT_VALUE_SUBTITLE_FORMAT , OBJECT_VALUE_PICTURE , OBJECT_VALUE_LOCATION , KEY_PARENT_FORM_ID , KEY_ACTION_VERB , KEY_BADGE_COUNT ,INLINE_MODE_STATUS ,HIDE" +
                ") SELECT " +
                "FORM_ID , FORM_NAME , FORM_TYPE , APP_ID , TRACK_ASSET_ID , KEY_ICON , FORM_FIELD_JSON , OBJECT_VALUE_TITLE , OBJECT_VALUE_SUBTITLE , OBJECT_VALUE_SUBTITLE_FORMAT , OBJECT_VALUE_PICTURE , OBJECT_VALUE_LOCATION , KEY_PARENT_FORM_ID , KEY_ACTION_VERB , KEY_BADGE_COUNT ,INLINE_MODE_STATUS ,HIDE" +
                " FROM " + "newformsTable" + ";");

        // Drop temp table
        db.execSQL("DROP TABLE " + "newformsTable" + ";");

        // Enable inline mode for all forms
        db.execSQL("UPDATE formsTable SET INLINE_MODE_STATUS = 1;");
    }
}
