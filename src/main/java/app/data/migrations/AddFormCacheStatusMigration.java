/*
 * Adds an integer column to formsTable in one statement. Each form already stored starts at 0, and
 * the statement throws if the column is already present.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * Adds the FORM_CACHE_STATUS column to the forms table.
 */
public class AddFormCacheStatusMigration implements Migration {
    private void addFormCacheStatusColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE formsTable ADD "
                + "FORM_CACHE_STATUS INTEGER DEFAULT 0");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addFormCacheStatusColumn(db);
    }
}
