/*
 * Adds a COPY_FIELDS text column to AssetFormObjectsTable, with an empty-string default that rows
 * already in the table also take.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AssetFormCopyFieldsMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        addCopyFieldsColumn(db);
    }

    private void addCopyFieldsColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE AssetFormObjectsTable ADD COPY_FIELDS Text DEFAULT ''");
    }

}
