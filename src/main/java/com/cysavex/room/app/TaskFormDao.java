/*
 * Static helpers over the DAO returned by getAppDao for TaskListSettings rows: inserts, lookups by
 * app, a filtered full list and a sync flag update. A cursor read also turns the rows for a list
 * of task ids into TaskLogEntry objects.
 */
package com.cysavex.room.app;

import android.database.Cursor;

import app.activitylog.LogEntry;
import app.activitylog.TaskLogEntry;

import com.cysavex.Models.TaskListSettings;
import com.cysavex.room.AndromedaDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskFormDao {

    public static void saveTaskForm(TaskListSettings taskListSetting, AndromedaDB mDb) {
        mDb.getAppDao().insert(taskListSetting);
    }

    public static void saveTaskForms(List<TaskListSettings> taskListSettings, AndromedaDB mDb) {
        mDb.getAppDao().insertAll(taskListSettings);
    }

    public static ArrayList<TaskListSettings> getTaskForms(int appId, AndromedaDB mDb) {
        List<TaskListSettings> taskListSettings = mDb.getAppDao().getByAppId(appId);
        // Uses the same ArrayList cast assumption as getTaskFormsByApp below.
        return (ArrayList<TaskListSettings>) taskListSettings;
    }

    public static Collection<? extends LogEntry> getTaskFormDetails(List<String> taskIds, AndromedaDB mDb) {

        List<LogEntry> taskFormDetails = new ArrayList<>();

        // Columns are looked up by name once, before the loop; a name missing from the cursor
        // gives index -1.
        Cursor cursor = mDb.getAppDao().getCursorByIds(taskIds);

        //Retrieve field index from cursor
        // Fills values from cursor into the list of task entries
        int task_id_index = cursor.getColumnIndex("task_id");
        int form_id_Index = cursor.getColumnIndex("form_id");
        int form_name_Index = cursor.getColumnIndex("form_name");
        int app_id_index = cursor.getColumnIndex("app_id");
        int app_version_index = cursor.getColumnIndex("app_version");
        int app_version_status_index = cursor.getColumnIndex("app_version_status");
        int account_id_index = cursor.getColumnIndex("account_id");
        int asset_name_index = cursor.getColumnIndex("asset_name");
        int action_name_index = cursor.getColumnIndex("action_name");
        int is_rejected_name_index = cursor.getColumnIndex("is_rejected");

        // With no rows, moveToFirst leaves the cursor after the last row, so the loop is skipped
        // and an empty list is returned. The cursor is closed after the loop either way.
        cursor.moveToFirst();
        TaskLogEntry taskLogEntry;
        //Iterate through all rows
        while (!cursor.isAfterLast()) {
            taskLogEntry = new TaskLogEntry();
            taskLogEntry.setTaskId(cursor.getString(task_id_index));
            taskLogEntry.setUserId(cursor.getInt(form_id_Index));
            taskLogEntry.setUserName(cursor.getString(form_name_Index));
            taskLogEntry.setAppId(cursor.getInt(app_id_index));
            taskLogEntry.setAppVersion(cursor.getString(app_version_index));
            taskLogEntry.setAppVersionStatus(cursor.getInt(account_id_index));
            taskLogEntry.setFormName(cursor.getString(app_version_status_index));
            taskLogEntry.setAssetName(cursor.getString(asset_name_index));
            taskLogEntry.setActionName(cursor.getString(action_name_index));
            taskLogEntry.setTaskStatus(cursor.getString(is_rejected_name_index));
            taskFormDetails.add(taskLogEntry);
            cursor.moveToNext();
        }
        cursor.close();
        return taskFormDetails;
    }

    public static ArrayList<TaskListSettings> getTaskFormList(boolean useLastCount, AndromedaDB mDb) {
        List<TaskListSettings> taskLookUps = mDb.getAppDao().getAll();
        ArrayList<TaskListSettings> lookUpform = new ArrayList<TaskListSettings>();
        // The full list is copied only when useLastCount is true or at least two rows exist. For
        // example, one stored row with useLastCount false gives an empty list.
        if (useLastCount || taskLookUps.size() >= 2) {
            for (int i = 0; i < taskLookUps.size(); i++) {
                lookUpform.add(taskLookUps.get(i));
            }
        }
        return lookUpform;
    }

    public static ArrayList<TaskListSettings> getTaskFormsByApp(int appId, AndromedaDB mDb) {

        // Cast assumes getByAppId returns an ArrayList.
        return (ArrayList<TaskListSettings>) mDb.getAppDao().getByAppId(appId);
    }

    public static void markTaskFormSynced(String taskInsId, AndromedaDB mDb){

        // Passes the task instance id to markSynced as it is.
        mDb.getAppDao().markSynced(taskInsId);
    }

}
