/*
 * Stores CalendarEvent rows in the Events table through DaoSupport and reads them back by date
 * range, by date prefix, or per calendar. read() and the insertion binder map the same eleven
 * columns in opposite directions, so adding a column means changing both. Every query that returns
 * events orders them by event_date.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cysavex.Models.CalendarEvent;

import java.util.Collections;
import java.util.List;

/**
 * Events table. The column names differ from the CalendarEvent properties: event_calender_id is
 * the calendarId and type is the category.
 */
public final class EventDaoImpl implements AssetRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CalendarEvent> __insertionAdapterOfCalendarEvent;

  public EventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The eleven values bind by position, so their order must follow the column list.
    this.__insertionAdapterOfCalendarEvent = adapter(__db, "INSERT OR REPLACE INTO `Events` (`event_id`,`event_type`,`event_name`,`event_date`,`event_status`,`type`,`event_calender_id`,`event_details`,`event_form_id`,`event_afoid`,`event_title`) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
        value -> new Object[]{value.getEventId(), value.getEventType(), value.getEventName(), value.getEventDate(), value.getEventStatus(), value.getCategory(), value.getCalendarId(), value.getDetails(), value.getFormId(), value.getAssetFormId(), value.getTitle()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private static CalendarEvent read(Cursor cursor) {
    final CalendarEvent _item = new CalendarEvent();
    _item.setEventId(str(cursor, "event_id"));
    _item.setEventType(str(cursor, "event_type"));
    _item.setEventName(str(cursor, "event_name"));
    _item.setEventDate(str(cursor, "event_date"));
    _item.setEventStatus(str(cursor, "event_status"));
    _item.setCategory(str(cursor, "type"));
    _item.setCalendarId(str(cursor, "event_calender_id"));
    _item.setDetails(str(cursor, "event_details"));
    // event_form_id is the one column read as a number; an absent or NULL value reads as 0.
    _item.setFormId(num(cursor, "event_form_id"));
    _item.setAssetFormId(str(cursor, "event_afoid"));
    _item.setTitle(str(cursor, "event_title"));
    return _item;
  }

  @Override
  public void insert(CalendarEvent event) {
    DaoSupport.insert(__db, __insertionAdapterOfCalendarEvent, event);
  }

  @Override
  public void insertAll(List<CalendarEvent> events) {
    // One transaction for the whole list, so a failure leaves none of the events stored.
    DaoSupport.insertAll(__db, __insertionAdapterOfCalendarEvent, events);
  }

  @Override
  public void deleteAll() {
    write(__db, "delete from Events");
  }

  @Override
  public void deleteBetween(String fromDate, String toDate) {
    // between is inclusive at both ends, so events dated exactly fromDate or toDate are deleted
    // too; the count of deleted rows is dropped.
    write(__db, "delete from Events where event_date between ? and ?", fromDate, toDate);
  }

  @Override
  public void deleteBetweenForCalendar(String fromDate, String toDate, String calendarId) {
    write(__db, "delete from Events where event_date between ? and ? and event_calender_id=?", fromDate, toDate, calendarId);
  }

  @Override
  public List<CalendarEvent> getBetween(String fromDate, String toDate) {
    // Same inclusive range as deleteBetween; no match gives an empty list.
    return list(__db, EventDaoImpl::read, "select * from Events where event_date between ? and ? order by event_date", fromDate, toDate);
  }

  @Override
  public List<CalendarEvent> getBetweenForCalendar(String fromDate, String toDate, String calendarId) {
    return list(__db, EventDaoImpl::read, "select * from Events where event_date between ? and ? and event_calender_id=? order by event_date", fromDate, toDate, calendarId);
  }

  @Override
  public List<CalendarEvent> getByDate(String date) {
    // Prefix match: ? || '%' lets date match every event_date that starts with it, and a % or _
    // inside date acts as a wildcard too.
    return list(__db, EventDaoImpl::read, "select * from Events where event_date like ? || '%' order by event_date", date);
  }

  @Override
  public List<CalendarEvent> getByDateAndCalendar(String date, String calendarId) {
    // Same prefix match, narrowed to one calendar.
    return list(__db, EventDaoImpl::read, "select * from Events where event_date like ? || '%' and event_calender_id=? order by event_date", date, calendarId);
  }
}
