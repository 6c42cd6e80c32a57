/*
 * Adds two columns to Events: event_form_id, which defaults to 0, and event_afoid, which defaults
 * to an empty string; existing rows take both defaults.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class EventFormMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        addEventFormColumns(db);
    }

    private void addEventFormColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Events ADD event_form_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE Events ADD event_afoid TEXT DEFAULT ''");
    }
}
