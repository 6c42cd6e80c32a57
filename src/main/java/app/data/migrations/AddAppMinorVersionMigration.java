/*
 * Runs one ALTER TABLE on appsTable. Existing app rows take the text '0', since the column is
 * TEXT, and rerunning throws because the column is already there.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * Adds the MINOR_VERSION column to the apps table.
 */
public class AddAppMinorVersionMigration implements Migration {
    private void addMinorVersionColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE appsTable ADD MINOR_VERSION" +
                " TEXT DEFAULT '0'");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addMinorVersionColumn(db);
    }
}
