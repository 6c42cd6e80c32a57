/*
 * Declares how calendar events are stored and read back. Events go in singly or as a list, and
 * they are removed or looked up by a date range or date prefix, optionally narrowed to one
 * calendar id.
 */
package com.cysavex.room.dao;

import com.cysavex.Models.CalendarEvent;

import java.util.List;

/**
 * Events of the calendars. Dates are ISO texts, so ranges compare as text; the group id is the
 * calendar id (event_calender_id).
 */
public interface AssetRecordDao {

    void insert(CalendarEvent event);

    void insertAll(List<CalendarEvent> events);

    void deleteAll();

    /** Deletes the events dated from fromDate to toDate, both included. */
    void deleteBetween(String fromDate, String toDate);

    /** Deletes the events of one calendar dated from fromDate to toDate, both included. */
    void deleteBetweenForCalendar(String fromDate, String toDate, String calendarId);

    List<CalendarEvent> getBetween(String fromDate, String toDate);

    List<CalendarEvent> getBetweenForCalendar(String fromDate, String toDate, String calendarId);

    /** Events whose date starts with the given text, e.g. "2020-01-05". */
    List<CalendarEvent> getByDate(String date);

    List<CalendarEvent> getByDateAndCalendar(String date, String calendarId);
}
