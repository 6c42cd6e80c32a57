/*
 * Adds a FORM_MANIFEST text column to formsTable, defaulting to an empty string for forms that
 * already exist.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AddFormManifestMigration implements Migration {
    private void addFormManifestColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE formsTable ADD FORM_MANIFEST"
                + " TEXT DEFAULT ''");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addFormManifestColumn(db);
    }
}
