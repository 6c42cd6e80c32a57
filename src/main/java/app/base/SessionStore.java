package app.base;

import com.cysavex.Acts.fragments.CalendarSupport;
import com.cysavex.custom.PopupListWindow.Item;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Session state holder: token, offline flag, status, expiry, sync time and submission data.
 */
public interface SessionStore {
    String getToken();

    void setOffline(boolean offline);

    /**
     * The parameter is a plain string status value despite its name.
     */
    void setStatus(String pending);

    Calendar getExpiryDate();

    long getSyncTime();

    void setLastModified(long time);

    void setSubmissionItems(ArrayList<Item> items);

    void setNote(String text);

    /**
     * Registers the listener that receives date selections.
     */
    void setCallback(CalendarSupport.DateSelectListener dateSelectListener);
}
