/*
 * Builds one calendar event from a JSON object by reading fixed keys with optString and optLong,
 * and can hand itself to AndromedaDataManager for storage. The no-argument constructor and the
 * setters let other code fill an event one field at a time. Serializable lets a whole event be
 * passed as a single value.
 */
package com.cysavex.Models;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

import app.database.AndromedaDataManager;
import app.util.CalendarUtils;
import app.util.CommonUtils;

/**
 * One calendar event read from a JSON response, with the calendar id supplied by the caller.
 */
public class CalendarEvent implements Serializable {
    private String eventName;
    private String title;
    private String eventStatus;
    private String eventType;
    private String category;
    private String eventId;
    private String details;
    private String calendarId;
    private String eventDate;
    private String assetFormId;
    /**
     * The only numeric field; it stays 0 until a value is set.
     */
    private long formId;

    /**
     * optString and optLong turn missing keys into "" and 0, so no field except calendarId is ever
     * null.
     */
    public CalendarEvent(String assetform, JSONObject eventResponse) {
        setEventName(eventResponse.optString("event_name"));
        setEventStatus(eventResponse.optString("event_status"));
        // Category is read from the "type" key, while eventType is read from "event_type", so the
        // two fields are separate.
        setCategory(eventResponse.optString("type"));
        setEventType(eventResponse.optString("event_type"));
        // The raw "date" text is passed through CommonUtils.reformatIsoDate with
        // CalendarUtils.isoDateTimePattern, so eventDate holds the reformatted text rather than
        // the response value.
        setEventDate(CommonUtils.reformatIsoDate(eventResponse.optString("date"), CalendarUtils.isoDateTimePattern));
        System.out.println("#Event date: "+getEventDate());

        setEventId(eventResponse.optString("event_id"));
        setDetails(eventResponse.optString("event_details"));
        // The calendar id holds the assetform argument, not anything taken from the response.
        setCalendarId(assetform);
        setAssetFormId(eventResponse.optString("event_afoid"));
        // optLong gives 0 when "event_form_id" is missing or cannot be read as a number.
        setFormId(eventResponse.optLong("event_form_id"));
        setTitle(eventResponse.optString("event_title"));
    }

    /**
     * Every String field stays null and formId stays 0 until the setters run, unlike the JSON
     * constructor, which gives "" for missing keys.
     */
    public CalendarEvent() {

    }

    public String getCalendarId() {
        return calendarId;
    }

    public String getAssetFormId() {
        return assetFormId;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getDetails() {
        return details;
    }

    public long getFormId() {
        return formId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Opens a data manager for this one save and closes it again with close().
     */
    public void save(Context context) {
        AndromedaDataManager dm = new AndromedaDataManager(context);
        // initCacheHelper runs before saveCalendarEvent, so the manager is set up before the event
        // is written.
        dm.initCacheHelper();
        dm.saveCalendarEvent(this);
        dm.close();
    }

    public String getEventType() {
        return eventType;
    }

    public String getCategory() {
        return category;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public void setAssetFormId(String assetFormId) {
        this.assetFormId = assetFormId;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
