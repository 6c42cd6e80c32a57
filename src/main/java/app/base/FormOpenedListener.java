package app.base;

import com.cysavex.Models.TaskRecord;

public interface FormOpenedListener {
    /**
     * Receives the saved task record and the status it was saved with.
     */
    public void onTaskSaved(TaskRecord taskRecord, String status);
}
