/*
 * Creates a table that maps each form_id to one identifiers text value. form_id, as an INTEGER
 * PRIMARY KEY, aliases the rowid, and IF NOT EXISTS turns a rerun into a no-op.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class CreateFormSearchableMigration implements Migration {
    private void createFormSearchableTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS FormSearchableHandler (" +
                "form_id INTEGER PRIMARY KEY, " +
                "identifiers TEXT" +
                "  " + ");");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        createFormSearchableTable(db);
    }
}
