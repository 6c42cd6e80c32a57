/*
 * Extends appsTable with one ALTER TABLE. Rows already present read an empty string in the new
 * column rather than NULL, and a second run throws because the column already exists.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * Adds the manifest column to the apps table.
 */
public class AddAppManifestMigration implements Migration {
    private void addAppManifestColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE appsTable ADD manifest" +
                " TEXT DEFAULT '" + "'");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addAppManifestColumn(db);
    }
}
