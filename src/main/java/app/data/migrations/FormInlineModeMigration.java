/*
 * Adds an integer INLINE_MODE_STATUS column to formsTable, and existing rows read 0.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class FormInlineModeMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE formsTable ADD INLINE_MODE_STATUS INTEGER DEFAULT 0");
    }
}
