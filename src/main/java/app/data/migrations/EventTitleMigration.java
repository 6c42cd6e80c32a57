/*
 * Adds an event_title text column to Events, and existing rows read the empty-string default
 * instead of NULL.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class EventTitleMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        addEventTitleColumn(db);
    }


    private void addEventTitleColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Events ADD event_title TEXT DEFAULT ''");
    }
}
