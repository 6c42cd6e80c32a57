/*
 * Runs a single ALTER TABLE on formsTable. Forms stored before it read an empty string in
 * FORM_HELP rather than NULL.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * Adds the FORM_HELP column to the forms table.
 */
public class AddFormHelpMigration implements Migration {
    private void addFormHelpColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE formsTable ADD FORM_HELP"
                + " TEXT DEFAULT ''");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addFormHelpColumn(db);
    }
}
