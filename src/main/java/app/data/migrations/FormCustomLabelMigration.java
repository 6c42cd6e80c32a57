/*
 * Adds CUSTOM_LABEL_NAME_TITLE and CUSTOM_LABEL_NAME_SUBTITLE text columns to formsTable, each
 * defaulting to an empty string for existing rows and for rows that don't set them.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class FormCustomLabelMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        addCustomLabelColumns(db);
    }

    private void addCustomLabelColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE formsTable ADD CUSTOM_LABEL_NAME_TITLE Text DEFAULT ''");
        db.execSQL("ALTER TABLE formsTable ADD CUSTOM_LABEL_NAME_SUBTITLE Text DEFAULT ''");
    }
}
