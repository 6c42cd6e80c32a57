/*
 * Rebuilds AssetFormObjectsTable under a new schema by creating a temporary table, copying rows
 * across, dropping the old table and renaming the new one, then adds a PICTURE_URI column. The new
 * schema adds KEY_PARENT_ASSET_OBJECT_UID, a self-reference that cascades deletes from a parent
 * object to its children, and a UNIQUE constraint on ASSET_FORM_OBJECT_UID. The steps must run in
 * the written order: the copy needs both tables present, and the rename needs the old name to be
 * free.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AssetFormObjectsMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        // Create new table with updated schema
        String tableCreationQuery = "CREATE TABLE " + "newAssetFormObjectsTable" + " ( " +
                "ASSET_FORM_OBJECT_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ASSET_FORM_OBJECT_UID" + " TEXT NOT NULL, " +
                "ASSET_FORM_OBJECT_TITLE" + " TEXT, " +
                "ASSET_FORM_OBJECT_SUBTITLE" + " TEXT, " +
                "ASSET_FORM_ID" + " INTEGER, " +
                "FIELD_VALUE_JSON" + " TEXT, " +
                "KEY_LONGITUDE" + " DOUBLE, " +
                "ASSET_FORM_OBJECT_FIELD_JSON" + " DOUBLE, " +
                "KEY_STATUS" + " TEXT," +
                "KEY_PARENT_ASSET_OBJECT_UID" + " TEXT NULL, " +
                " UNIQUE(ASSET_FORM_OBJECT_UID), " +
                "FOREIGN KEY(" + "ASSET_FORM_ID" + ")" + " REFERENCES " + "formsTable" + "(" + "FORM_ID" + ") ON DELETE CASCADE, " +
                "FOREIGN KEY(" + "KEY_PARENT_ASSET_OBJECT_UID" + ")" + " REFERENCES " + "AssetFormObjectsTable" + "(" + "ASSET_FORM_OBJECT_UID" + ") ON DELETE CASCADE" +
                " );";
        // The self-reference names AssetFormObjectsTable rather than the temporary name, so once
        // the rename is done it points at the rebuilt table itself.
        db.execSQL(tableCreationQuery);

        // Copy data from old table to new table
        String copyDataQuery = "INSERT INTO " + "newAssetFormObjectsTable (" +
                "ASSET_FORM_OBJECT_ID, ASSET_FORM_OBJECT_UID, ASSET_FORM_OBJECT_TITLE, ASSET_FORM_OBJECT_SUBTITLE, ASSET_FORM_ID, FIELD_VALUE_JSON, KEY_LONGITUDE, ASSET_FORM_OBJECT_FIELD_JSON, KEY_STATUS" +
                ") SELECT " +
                "ASSET_FORM_OBJECT_ID, ASSET_FORM_OBJECT_UID, ASSET_FORM_OBJECT_TITLE, ASSET_FORM_OBJECT_SUBTITLE, ASSET_FORM_ID, FIELD_VALUE_JSON, KEY_LONGITUDE, ASSET_FORM_OBJECT_FIELD_JSON, KEY_STATUS" +
                " FROM " + "AssetFormObjectsTable";
        // KEY_PARENT_ASSET_OBJECT_UID is left out of the copy, so every copied row starts with a
        // NULL parent. A UID that appears twice in the old table makes this insert fail on the
        // UNIQUE constraint.
        db.execSQL(copyDataQuery);

        // Drop old table
        db.execSQL("DROP TABLE AssetFormObjectsTable");

        // Rename new table to old table name
        db.execSQL("ALTER TABLE newAssetFormObjectsTable RENAME TO AssetFormObjectsTable");

        // Add PICTURE_URI column
        db.execSQL("ALTER TABLE AssetFormObjectsTable ADD PICTURE_URI TEXT NULL");
    }
}
