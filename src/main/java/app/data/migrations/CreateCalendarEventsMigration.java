/*
 * Creates a calendar table keyed by a text id and an Events table whose rows point at a calendar
 * through c_id. Both statements skip any table that already exists.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class CreateCalendarEventsMigration implements Migration {
    private void createCalendarEventsTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS CalendarTable (" +
                "id TEXT PRIMARY KEY," +
                "name TEXT" +
                ")");
        // The UNIQUE constraint spans five columns, so two events that match on event_id,
        // event_type, event_name, event_date and type conflict even when event_status or c_id
        // differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS Events (" +
                "event_id TEXT," +
                "event_type TEXT," +
                "event_name TEXT," +
                "event_date DATE," +
                "event_status TEXT," +
                "type TEXT," +
                "c_id TEXT," +
                " UNIQUE(event_id, event_type"
                + ", event_name, event_date"
                + ", type)," +
                " FOREIGN KEY(c_id) REFERENCES CalendarTable"
                + "(id) ON DELETE CASCADE" +
                ")");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        createCalendarEventsTables(db);
    }
}
