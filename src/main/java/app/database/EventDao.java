/*
 * Saves CalendarEvent objects in the Events table and reads them back all at once, by a date range
 * or by a date substring. insertEvent and readEvent share one column mapping, so a column added to
 * one must be added to the other. The range read and the range delete build the same WHERE clause,
 * and both add a c_id filter only when the calendar id is not blank. open() must run first, since
 * it sets the database field that every query uses.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Models.CalendarEvent;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class EventDao {
    private SQLiteDatabase database;
    private AndromedaDataManager.DatabaseHelper helper;

    public EventDao(Context context, AndromedaDataManager.DatabaseHelper databaseHelper) {
        this.helper = databaseHelper;
    }

    /**
     * c_id maps to calendarId and type maps to category. This must stay in step with insertEvent. A
     * missing column gives index -1, and reading it then fails.
     */
    private CalendarEvent readEvent(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("id");
        int eventIdIndex = cursor.getColumnIndex("event_id"); //STRING
        int calendarIdIndex = cursor.getColumnIndex("c_id"); //STRING
        int eventTypeIndex = cursor.getColumnIndex("event_type"); //STRING
        int eventNameIndex = cursor.getColumnIndex("event_name"); //STRING
        int eventDateIndex = cursor.getColumnIndex("event_date"); //STRING
        int eventStatusIndex = cursor.getColumnIndex("event_status"); //STRING
        int typeIndex = cursor.getColumnIndex("type"); //STRING
        int detailsIndex = cursor.getColumnIndex("event_details"); //STRING
        int formIdIndex = cursor.getColumnIndex("event_form_id"); //LONG
        int afoidIndex = cursor.getColumnIndex("event_afoid"); //STRING
        int titleIndex = cursor.getColumnIndex("event_title"); //STRING
        CalendarEvent calendarEvent = new CalendarEvent();
        calendarEvent.setEventId(cursor.getString(eventIdIndex));
        calendarEvent.setCalendarId(cursor.getString(calendarIdIndex));
        calendarEvent.setEventType(cursor.getString(eventTypeIndex));
        calendarEvent.setEventName(cursor.getString(eventNameIndex));
        calendarEvent.setEventDate(cursor.getString(eventDateIndex));
        calendarEvent.setEventStatus(cursor.getString(eventStatusIndex));
        calendarEvent.setCategory(cursor.getString(typeIndex));
        calendarEvent.setDetails(cursor.getString(detailsIndex));
        calendarEvent.setFormId(cursor.getLong(formIdIndex));
        calendarEvent.setAssetFormId(cursor.getString(afoidIndex));
        calendarEvent.setTitle(cursor.getString(titleIndex));
        return calendarEvent;
    }

    /**
     * Runs the SQL with its positional args and turns each row into an event through readEvent,
     * which looks up its own column indexes. The cursor is closed before the list is returned.
     */
    private List<CalendarEvent> queryEvents(String sql, String[] args) {
        Cursor cursor = database.rawQuery(sql, args);
        int idIndex = cursor.getColumnIndex("id");
        int eventIdIndex = cursor.getColumnIndex("event_id");
        int calendarIdIndex = cursor.getColumnIndex("c_id");
        int eventTypeIndex = cursor.getColumnIndex("event_type");
        int eventNameIndex = cursor.getColumnIndex("event_name");
        int eventDateIndex = cursor.getColumnIndex("event_date");
        int eventStatusIndex = cursor.getColumnIndex("event_status");
        int typeIndex = cursor.getColumnIndex("type");
        int detailsIndex = cursor.getColumnIndex("event_details");
        List<CalendarEvent> events = new ArrayList<>();
        // The cursor starts before the first row, so an empty result skips the loop and returns an
        // empty list rather than null.
        while (cursor.moveToNext()) {
            events.add(readEvent(cursor));
        }
        cursor.close();
        return events;
    }

    /**
     * Writes every mapped field except id. With CONFLICT_REPLACE, a row that clashes with a unique
     * or primary key is deleted and this one is written in its place. The call returns the new row
     * id, or -1 on error.
     */
    public long insertEvent(CalendarEvent calendarEvent) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_id", calendarEvent.getEventId());
        contentValues.put("c_id", calendarEvent.getCalendarId());
        contentValues.put("event_type", calendarEvent.getEventType());
        contentValues.put("event_name", calendarEvent.getEventName());
        contentValues.put("event_date", calendarEvent.getEventDate());
        contentValues.put("event_status", calendarEvent.getEventStatus());
        contentValues.put("type", calendarEvent.getCategory());
        contentValues.put("event_details", calendarEvent.getDetails());
        contentValues.put("event_form_id", calendarEvent.getFormId());
        contentValues.put("event_afoid", calendarEvent.getAssetFormId());
        contentValues.put("event_title", calendarEvent.getTitle());
        return database.insertWithOnConflict("Events", null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Passing no where clause deletes every row in Events.
     */
    public void clear() {
        database.delete("Events", null, null);
    }

    /**
     * fromDate and toDate are date prefixes. Time suffixes are appended and compared as text against
     * event_date. For example, a start of D becomes "DT00:00:00Z". This only orders correctly if
     * event_date uses the same text format.
     */
    public void deleteEventsBetween(String fromDate, String toDate, String calendarId) {
        StringBuilder sb = new StringBuilder();
        List<String> args = new ArrayList<>();
        sb.append("event_date >= ?");
        args.add(fromDate + "T00:00:00Z");
        // The upper bound is 23:59:00, so an event stamped "DT23:59:30Z" sorts above "DT23:59:00Z"
        // and is not deleted.
        sb.append(" AND event_date<= ?");
        args.add(toDate + "T23:59:00Z");
        // When calendarId is blank, only the two date bounds apply and matching rows from every
        // calendar are deleted.
        if (!CommonUtils.isBlank(calendarId)) {
            sb.append(" AND c_id= ?");
            args.add(calendarId);
        }
        // The args array matches the ? marks in order: the start bound, the end bound, then c_id
        // if it was added.
        database.delete("Events",
                sb.toString(), args.toArray(new String[0]));
    }

    /**
     * No ORDER BY is given, so rows come back in whatever order SQLite returns them.
     */
    public List<CalendarEvent> getAllEvents() {
        return queryEvents("SELECT * FROM Events;", null);
    }

    /**
     * Uses the same text bounds as deleteEventsBetween. For example, from D1 to D2 selects
     * event_date values from "D1T00:00:00Z" to "D2T23:59:00Z", inclusive, compared as strings.
     */
    public List<CalendarEvent> getEventsBetween(String fromDate, String toDate, String calendarId) {
        StringBuilder sb =
                new StringBuilder("SELECT * FROM Events");
        List<String> args = new ArrayList<>();
        sb.append(" WHERE event_date >= ?");
        args.add(fromDate + "T00:00:00Z");
        sb.append(" AND event_date<= ?");
        args.add(toDate + "T23:59:00Z");
        if (!CommonUtils.isBlank(calendarId)) {
            sb.append(" AND c_id= ?");
            args.add(calendarId);
        }
        System.out.println("BETWEEN QUERY: " + sb.toString());
        return queryEvents(sb.toString(), args.toArray(new String[0]));
    }

    public List<CalendarEvent> getEventsByDate(String date, String calendarId) {
        StringBuilder sb =
                new StringBuilder("SELECT * FROM Events");
        List<String> args = new ArrayList<>();
        // This is a substring LIKE match, so a % or _ inside date also acts as a wildcard.
        sb.append(" WHERE event_date like ?");
        // For example, date D becomes the pattern "%D%", which matches any event_date that
        // contains D anywhere.
        args.add("%" + date + "%");
        if (!CommonUtils.isBlank(calendarId)) {
            sb.append(" AND c_id= ?");
            args.add(calendarId);
        }
        return queryEvents(sb.toString(), args.toArray(new String[0]));
    }

    /**
     * Gets a writable database from the helper and returns this, so a call such as new
     * EventDao(...).open().insertEvent(...) can be chained.
     */
    public EventDao open() {
        this.database = this.helper.getWritableDatabase();
        return this;
    }

    public void close() {

    }
}
