package app.base;

import com.cysavex.Models.TaskRecord;

public interface TaskSavedListener {
    /**
     * Receives the saved task record and the status it was saved with.
     */
    public void onTaskSaved(TaskRecord taskRecord, String status);
}
