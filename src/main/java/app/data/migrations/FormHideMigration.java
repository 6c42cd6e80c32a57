/*
 * Adds an integer HIDE column to formsTable; the split string still forms a plain ALTER TABLE, and
 * existing rows read 0.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class FormHideMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        addHideColumn(db);
    }


    private void addHideColumn(SQLiteDatabase db) {
        db.execSQL("ALTER " + "TABLE" + " formsTable ADD HIDE Integer DEFAULT 0");
    }
}
