/*
 * Stores calendars in CalendarTable as id and name pairs, with a PreferenceEntry's value as id and
 * its key as name. open() must be called before any other method, because it sets the database
 * field that every query uses. The context passed to the constructor is not kept.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Models.PreferenceEntry;

import java.util.ArrayList;
import java.util.List;

public class CalendarDao {
    private SQLiteDatabase database;
    private AndromedaDataManager.DatabaseHelper helper;

    public CalendarDao(Context context, AndromedaDataManager.DatabaseHelper databaseHelper) {
        this.helper = databaseHelper;
    }

    /**
     * With CONFLICT_IGNORE, a row that clashes with a table constraint is skipped and the call
     * returns -1 instead of a new row id.
     */
    public long insertCalendar(PreferenceEntry preferenceEntry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", preferenceEntry.getValue());
        contentValues.put("name", preferenceEntry.getKey());
        return database.insertWithOnConflict("CalendarTable", null, contentValues,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void clear() {
        database.delete("CalendarTable", null,
                null);
    }

    /**
     * Rows come back sorted by name. Each row is mapped the same way insertCalendar writes it, id
     * into value and name into key, and an empty table gives an empty list.
     */
    public List<PreferenceEntry> getAllCalendars() {
        Cursor cursor = database.rawQuery(
                "SELECT * FROM CalendarTable order by name;",
                null);
        int idIndex = cursor.getColumnIndex("id");
        int nameIndex = cursor.getColumnIndex("name");
        List<PreferenceEntry> calendars = new ArrayList<>();
        while (cursor.moveToNext()) {
            PreferenceEntry preferenceEntry = new PreferenceEntry();
            preferenceEntry.setValue(cursor.getString(idIndex));
            preferenceEntry.setKey(cursor.getString(nameIndex));
            calendars.add(preferenceEntry);
        }
        cursor.close();
        return calendars;
    }

    public CalendarDao open() {
        this.database = this.helper.getWritableDatabase();
        return this;
    }

    public void close() {

    }
}
