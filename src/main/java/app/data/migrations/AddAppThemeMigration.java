package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * Adds the theme column to the apps table.
 */
public class AddAppThemeMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        // Existing apps get NULL here, unlike the columns that default to an empty string.
        db.execSQL("ALTER TABLE appsTable ADD theme" +
                " TEXT NULL");
    }
}
