/*
 * Replaces locally cached calendar events for one date range and calendar with the events in a
 * server response, then rebuilds a picker list of calendars from the database. A caller sets the
 * dates and the calendar id first, because parse deletes by those fields before it saves anything.
 * The date setters convert from the US pattern to the ISO pattern, so the delete query receives
 * ISO strings. parse stores each calendar as a preference entry and saves that calendar's events.
 * It then reloads listCalendarsPopup, which callers read afterwards through the getter.
 */
package com.cysavex.Utilities.apiparser.parser;

import android.content.Context;

import com.cysavex.Models.CalendarEvent;
import com.cysavex.Models.PreferenceEntry;
import com.cysavex.custom.PopupListWindow;

import app.database.AndromedaDataManager;
import app.util.CalendarUtils;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarResponseParser {

    /**
     * Held in the ISO pattern once set through the setter; it stays null until the setter is
     * called.
     */
    private String fromDate;
    private String toDate;
    private String calendarId;
    /**
     * Starts as an empty list and is replaced with a new list after each parse that finishes
     * without a JSONException.
     */
    private ArrayList<PopupListWindow.Item> listCalendarsPopup = new ArrayList<>();


    public void parse(Context context, JSONObject jsonObject) {
        try {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(context);
            andromedaDataManager.initCacheHelper();
            // The deletion runs before the response is read. If "calendars" is missing, the
            // JSONException is caught after the range has already been cleared, and nothing is
            // saved.
            andromedaDataManager.deleteEventsBetween(fromDate, toDate, calendarId);
            andromedaDataManager.close();

            JSONObject calendarObj = jsonObject.getJSONObject("calendars");
            Iterator<String> keys = calendarObj.keys();

            // optJSONArray returns null when "events" is absent; an empty array stands in for it
            // so the calendars are still saved.
            JSONArray events = jsonObject.optJSONArray("events");
            if (events == null) {
                events = new JSONArray();
            }
            // Each key of "calendars" is a calendar id. The preference entry stores that id as its
            // value and the calendar's name as its key.
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonObject1 = calendarObj.getJSONObject(key);
                PreferenceEntry preferenceEntry = new PreferenceEntry();
                preferenceEntry.setValue(key);
                preferenceEntry.setKey(jsonObject1.optString("calendar_name"));
                preferenceEntry.save(context);

                // Every element of "events" is scanned for each calendar, so the work grows with
                // the number of calendars times the number of elements. An element holds arrays of
                // events keyed by calendar id, and only the array under the current id is saved,
                // with each event tagged with that id.
                for (int i = 0; i < events.length(); i++) {
                    JSONObject jsonObject2 = events.optJSONObject(i);
                    if (jsonObject2.has(key)) {
                        JSONArray array = jsonObject2.optJSONArray(key);
                        for (int k = 0; k < array.length(); k++) {
                            JSONObject eventObj = array.optJSONObject(k);
                            CalendarEvent calendarEvent = new CalendarEvent(key, eventObj);
                            calendarEvent.save(context);
                        }
                    }
                }
            }
            // Reached only when parsing finished without a JSONException, so the popup list
            // reflects the calendars just saved.
            fillCalendarPopupList(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillCalendarPopupList(Context context) {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(context);
        andromedaDataManager.initCacheHelper();
        // Builds the list from the data manager's calendar entries, not from the response, and
        // replaces the old list object instead of clearing it.
        listCalendarsPopup = CalendarUtils.toPickerItems(andromedaDataManager.getCalendarEntries());
        andromedaDataManager.close();
    }

    /**
     * Overwrites the event's details with a fixed JSON of four widget fields: two choice lists, an
     * image capture and a child-records list. The literal is parsed and reserialized, so its
     * whitespace is dropped. A parse failure only prints a stack trace and leaves the details
     * unchanged.
     */
    public void addDummyEventDetails(CalendarEvent calendarEvent) {
        try {
            calendarEvent.setDetails(new JSONObject("{\n" +
                    "            \"fields\": [\n" +
                    "              {\n" +
                    "                \"type\": \"choicelist-widget\",\n" +
                    "                \"prompt\": \"calendar\",\n" +
                    "                \"sub_type\": \"reference_list\",\n" +
                    "                \"value\": \"test calendar\"\n" +
                    "              },\n" +
                    "              {\n" +
                    "                \"type\": \"imagecapture-widget\",\n" +
                    "                \"prompt\": \"pic\",\n" +
                    "                \"sub_type\": \"\",\n" +
                    "                \"value\": \"http://localhost:8000//images/media/app_data/ax_picture_2020_11_05_36_4908132020_11_05_37_101725.jpeg,http://localhost:8000//images/media/app_data/ax_picture_2020_11_05_36_4908132020_11_05_36_490838.jpeg,http://localhost:8000//images/media/app_data/ax_picture_2020_11_05_36_4908132020_11_05_36_850578.jpeg,\"\n" +
                    "              },\n" +
                    "              {\n" +
                    "                \"type\": \"choicelist-widget\",\n" +
                    "                \"prompt\": \"event type\",\n" +
                    "                \"sub_type\": \"fixed_list\",\n" +
                    "                \"value\": \"Choice 1\"\n" +
                    "              },\n" +
                    "              {\n" +
                    "                \"type\": \"childrecords-widget\",\n" +
                    "                \"prompt\": \"child\",\n" +
                    "                \"sub_type\": \"child_records\",\n" +
                    "                \"value\": \"A, B\"\n" +
                    "              }\n" +
                    "            ]\n" +
                    "          }").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFromDate() {
        return fromDate;
    }

    /**
     * Expects the US date pattern and stores the ISO form, which is what deleteEventsBetween
     * receives; call it before parse.
     */
    public void setFromDate(String fromDate) {
        this.fromDate = CommonUtils.convertDateFormat(fromDate, CalendarUtils.usDatePattern, CalendarUtils.isoDatePattern);
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = CommonUtils.convertDateFormat(toDate, CalendarUtils.usDatePattern, CalendarUtils.isoDatePattern);
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public ArrayList<PopupListWindow.Item> getListCalendarsPopup() {
        return listCalendarsPopup;
    }

    /**
     * Clears the current list before taking a different one, so a caller still holding the old list
     * sees it empty.
     */
    public void setListCalendarsPopup(ArrayList<PopupListWindow.Item> listCalendarsPopup) {
        if (this.listCalendarsPopup != listCalendarsPopup) {
            this.listCalendarsPopup.clear();
        }
        this.listCalendarsPopup = listCalendarsPopup;
    }
}
