/*
 * Alters the Events table, so that table must already exist. Events stored before this step read
 * an empty string in event_details instead of NULL.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * Adds the event_details column to the Events table.
 */
public class AddEventDetailsMigration implements Migration {
    private void addEventDetailsColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Events ADD event_details" +
                " TEXT DEFAULT ''");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addEventDetailsColumn(db);
    }
}
