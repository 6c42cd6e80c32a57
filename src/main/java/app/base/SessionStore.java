package app.base;

import com.cysavex.Acts.fragments.CalendarSupport;
import com.cysavex.custom.PopupListWindow.Item;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Calendar screen host: selected calendar id, loading flag, date text, calendar, selected time and popup items.
 */
public interface SessionStore {
    String getSelectedCalendarId();

    void setLoading(boolean loading);

    /**
     * The parameter is the date text shown in the calendar header.
     */
    void setDateText(String dateText);

    Calendar getCalendar();

    long getSelectedTime();

    void setSelectedTime(long time);

    void setPopupItems(ArrayList<Item> items);

    void setSelectedCalendarId(String calendarId);

    /**
     * Registers the listener that receives date selections.
     */
    void setCallback(CalendarSupport.DateSelectListener dateSelectListener);
}
