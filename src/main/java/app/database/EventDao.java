package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Models.CalendarEvent;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * open() must be called before any other method, because database stays null until then.
 */
public class EventDao {
    private SQLiteDatabase database;
    private AndromedaDataManager.DatabaseHelper helper;

    public EventDao(Context context, AndromedaDataManager.DatabaseHelper databaseHelper) {
        this.helper = databaseHelper;
    }

    /**
     * c_id maps to summary and type maps to category. This must stay in step with insertEvent. A
     * missing column gives index -1, and reading it then fails.
     */
    private CalendarEvent readEvent(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("id");
        int columnIndex2 = cursor.getColumnIndex("event_id"); //STRING
        int columnIndex3 = cursor.getColumnIndex("c_id"); //STRING
        int columnIndex4 = cursor.getColumnIndex("event_type"); //STRING
        int columnIndex5 = cursor.getColumnIndex("event_name"); //STRING
        int columnIndex6 = cursor.getColumnIndex("event_date"); //STRING
        int columnIndex7 = cursor.getColumnIndex("event_status"); //STRING
        int columnIndex8 = cursor.getColumnIndex("type"); //STRING
        int columnIndex9 = cursor.getColumnIndex("event_details"); //STRING
        int columnIndex10 = cursor.getColumnIndex("event_form_id"); //LONG
        int columnIndex11 = cursor.getColumnIndex("event_afoid"); //STRING
        int columnIndex12 = cursor.getColumnIndex("event_title"); //STRING
        CalendarEvent calendarEvent = new CalendarEvent();
        calendarEvent.setEventId(cursor.getString(columnIndex2));
        calendarEvent.setSummary(cursor.getString(columnIndex3));
        calendarEvent.setEventType(cursor.getString(columnIndex4));
        calendarEvent.setEventName(cursor.getString(columnIndex5));
        calendarEvent.setEventDate(cursor.getString(columnIndex6));
        calendarEvent.setEventStatus(cursor.getString(columnIndex7));
        calendarEvent.setCategory(cursor.getString(columnIndex8));
        calendarEvent.setDetails(cursor.getString(columnIndex9));
        // A NULL event_form_id reads as 0.
        calendarEvent.setFormId(cursor.getLong(columnIndex10));
        calendarEvent.setAssetFormId(cursor.getString(columnIndex11));
        calendarEvent.setTitle(cursor.getString(columnIndex12));
        return calendarEvent;
    }

    /**
     * Every row is built through readEvent, and the cursor is closed after the last row.
     */
    private List<CalendarEvent> queryEvents(String str, String[] args) {
        Cursor rawQuery = database.rawQuery(str, args);
        int columnIndex = rawQuery.getColumnIndex("id");
        int columnIndex2 = rawQuery.getColumnIndex("event_id");
        int columnIndex3 = rawQuery.getColumnIndex("c_id");
        int columnIndex4 = rawQuery.getColumnIndex("event_type");
        int columnIndex5 = rawQuery.getColumnIndex("event_name");
        int columnIndex6 = rawQuery.getColumnIndex("event_date");
        int columnIndex7 = rawQuery.getColumnIndex("event_status");
        int columnIndex8 = rawQuery.getColumnIndex("type");
        int columnIndex9 = rawQuery.getColumnIndex("event_details");
        List<CalendarEvent> arrayList = new ArrayList<>();
        while (rawQuery.moveToNext()) {
            arrayList.add(readEvent(rawQuery));
        }
        rawQuery.close();
        return arrayList;
    }

    /**
     * CONFLICT_REPLACE drops any row that clashes on a unique constraint and stores this one in
     * full.
     */
    public long insertEvent(CalendarEvent calendarEvent) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_id", calendarEvent.getEventId());
        contentValues.put("c_id", calendarEvent.getSummary());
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

    public void clear() {
        database.delete("Events", null, null);
    }

    /**
     * str and str2 are date prefixes. Time suffixes are appended and compared as text against
     * event_date. For example, a start of D becomes "DT00:00:00Z". This only orders correctly if
     * event_date uses the same text format.
     */
    public void deleteEventsBetween(String str, String str2, String str3) {
        StringBuilder sb = new StringBuilder();
        List<String> args = new ArrayList<>();
        sb.append("event_date >= ?");
        args.add(str + "T00:00:00Z");
        sb.append(" AND event_date<= ?");
        args.add(str2 + "T23:59:00Z");
        // A blank calendar id deletes across all calendars.
        if (!CommonUtils.isBlank(str3)) {
            sb.append(" AND c_id= ?");
            args.add(str3);
        }
        database.delete("Events",
                sb.toString(), args.toArray(new String[0]));
    }

    public List<CalendarEvent> getAllEvents() {
        return queryEvents("SELECT * FROM Events;", null);
    }

    /**
     * The range rules are the same as deleteEventsBetween, so a delete and a read with the same
     * arguments cover the same rows.
     */
    public List<CalendarEvent> getEventsBetween(String str, String str2, String str3) {
        StringBuilder sb =
                new StringBuilder("SELECT * FROM Events");
        List<String> args = new ArrayList<>();
        sb.append(" WHERE event_date >= ?");
        args.add(str + "T00:00:00Z");
        sb.append(" AND event_date<= ?");
        args.add(str2 + "T23:59:00Z");
        if (!CommonUtils.isBlank(str3)) {
            sb.append(" AND c_id= ?");
            args.add(str3);
        }
        System.out.println("BETWEEN QUERY: " + sb.toString());
        return queryEvents(sb.toString(), args.toArray(new String[0]));
    }

    public List<CalendarEvent> getEventsByDate(String str, String str2) {
        StringBuilder sb =
                new StringBuilder("SELECT * FROM Events");
        List<String> args = new ArrayList<>();
        // This is a substring LIKE match, so a % or _ inside str also acts as a wildcard.
        sb.append(" WHERE event_date like ?");
        args.add("%" + str + "%");
        // A blank calendar id matches events in every calendar.
        if (!CommonUtils.isBlank(str2)) {
            sb.append(" AND c_id= ?");
            args.add(str2);
        }
        return queryEvents(sb.toString(), args.toArray(new String[0]));
    }

    public EventDao open() {
        this.database = this.helper.getWritableDatabase();
        return this;
    }

    public void close() {

    }
}
