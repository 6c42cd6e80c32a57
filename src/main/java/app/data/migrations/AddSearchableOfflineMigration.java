/*
 * Adds an integer flag column to formsTable. Forms already stored get 0, as do new inserts that
 * leave the column out.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AddSearchableOfflineMigration implements Migration {
    private void addSearchableOfflineColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE formsTable ADD IS_SEARCHABLE_OFFLINE"
                + " INTEGER DEFAULT 0");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addSearchableOfflineColumn(db);
    }
}
