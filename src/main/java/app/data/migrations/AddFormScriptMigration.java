/*
 * Adds a FORM_SCRIPT text column to formsTable. The split literals join into DEFAULT '', so
 * existing forms hold an empty string.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AddFormScriptMigration implements Migration {
    private void addFormScriptColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE formsTable ADD FORM_SCRIPT"
                + " Text" + " DEFAULT '" + "'");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addFormScriptColumn(db);
    }
}
