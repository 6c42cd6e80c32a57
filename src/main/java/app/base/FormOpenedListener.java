package app.base;

import com.cysavex.Models.TaskRecord;

public interface FormOpenedListener {
    /**
     * Receives the opened task record and the query string in effect when it opened.
     */
    public void onFormOpened(TaskRecord taskRecord, String query);
}
