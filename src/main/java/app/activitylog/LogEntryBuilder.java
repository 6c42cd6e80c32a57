/*
 * Turns a LogEntry into a TaskListSettings row for the local activity log. Every row gets a fresh
 * random id, the icon name "user", the entry's user, app and form fields, and the current time.
 * The type string then decides which subtype fields fill the title, related entity and
 * description, and which entity type is recorded. An unknown type yields null.
 */
package app.activitylog;

import com.cysavex.Models.TaskListSettings;

import app.util.LogInfo;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class LogEntryBuilder {
    /**
     * Calendar.getTimeInMillis gives epoch milliseconds, which are the same in any zone, so the
     * GMT zone does not change the value.
     */
    private static long getGmtTimeMillis() {
        TimeZone timeZone = TimeZone.getTimeZone("GMT");

        Calendar calendar = Calendar.getInstance(timeZone);

        return  calendar.getTimeInMillis();
    }

    /**
     * Type must match a case exactly. The entry must be the subtype that case casts to:
     * AppLogEntry, AssetLogEntry, TaskLogEntry, or TaskAssignLogEntry for TASK_ASSIGNED. Otherwise
     * a ClassCastException is thrown after the common fields are already set.
     */
    public static TaskListSettings createLogEntry(final String Type, final LogEntry logEntry) {
        final TaskListSettings taskListSettings = new TaskListSettings();
        taskListSettings.setPrimaryLabel(UUID.randomUUID().toString());
        taskListSettings.setIconName("user");
        taskListSettings.setRowLimit(0);
        taskListSettings.setPageSize(logEntry.getUserId());
        taskListSettings.setHintText(logEntry.getUserName());
        taskListSettings.setDisplayMode(logEntry.getAppId());
        taskListSettings.setColumnCount(logEntry.getAppVersionStatus());
        taskListSettings.setColorScheme(logEntry.getAppVersion());
        taskListSettings.setFooterText(logEntry.getFormName());
        taskListSettings.setRefreshInterval(getGmtTimeMillis());

        switch (Type){
            case "APP_ADDED":
                //When an App is Added
                taskListSettings.setEmptyText("APP_ADDED");
                // For example, app name "Notes" at version "2.1" gives the title "Notes(2.1)".
                taskListSettings.setFilterText(((AppLogEntry)logEntry).getAppName()+"("+logEntry.getAppVersion()+")");
                taskListSettings.setStatusFilter("APP");
                taskListSettings.setGroupKey("This app is added");
                break;
            case "APP_UPDATED":
                //App Updated
                taskListSettings.setEmptyText("APP_UPDATED");
                taskListSettings.setFilterText(((AppLogEntry)logEntry).getAppName()+"("+logEntry.getAppVersion()+")");
                taskListSettings.setStatusFilter("APP");
                taskListSettings.setGroupKey("This app is updated");
                break;
            // APP_DELETED sets no type, title or description, so the row keeps only the common
            // fields.
            case "APP_DELETED":
                break;
            case "ASSET_CREATED":
                //Asset with form object id created
                taskListSettings.setEmptyText("ASSET_CREATED");
                // The user name comes first: user "tech1" and asset "Pump 4" give "tech1 Pump 4";
                // the form object id becomes the related entity.
                taskListSettings.setFilterText(logEntry.getUserName() +" "+((AssetLogEntry)logEntry).getAssetName());
                taskListSettings.setSecondaryLabel(((AssetLogEntry)logEntry).getFormObjectId());
                taskListSettings.setStatusFilter("ASSET_FORM_OBJECT");
                taskListSettings.setGroupKey("This asset is created");
                break;
            case "TASK_DONE":
                //Task Completed
                taskListSettings.setEmptyText("TASK_DONE");
                // Title "Inspect" with detail "valve" gives "Inspect valve"; with a null detail
                // the title is just "Inspect". The task id becomes the related entity.
                if(((TaskLogEntry)logEntry).getTaskDetail()!=null)
                taskListSettings.setFilterText(((TaskLogEntry)logEntry).getTaskTitle() +" "+((TaskLogEntry)logEntry).getTaskDetail());
                else
                    taskListSettings.setFilterText(((TaskLogEntry)logEntry).getTaskTitle());
                taskListSettings.setSecondaryLabel(((TaskLogEntry)logEntry).getTaskId());
                taskListSettings.setStatusFilter("TASK");
                taskListSettings.setGroupKey("This task is done");
                break;
            case "TASK_ASSIGNED":
                taskListSettings.setEmptyText("TASK_ASSIGNED");
                // With an assignee, title "Inspect", detail "valve" and assignee "crew2" give
                // "Inspect Task valve assigned to crew2"; without one, only the task title is
                // used. This case sets no related entity.
                if(((TaskAssignLogEntry)logEntry).getAssignee()!=null)
                taskListSettings.setFilterText(((TaskLogEntry)logEntry).getTaskTitle()+" Task "+((TaskLogEntry)logEntry).getTaskDetail()+" assigned to "+
                        ((TaskAssignLogEntry)logEntry).getAssignee());
                else
                taskListSettings.setFilterText(((TaskLogEntry)logEntry).getTaskTitle());

                taskListSettings.setStatusFilter("TASK");
                taskListSettings.setGroupKey("This task is assigned");
                break;
            case "TASK_REJECTED":
                taskListSettings.setEmptyText("TASK_REJECTED");
                if(((TaskLogEntry)logEntry).getTaskDetail()!=null)
                taskListSettings.setFilterText(((TaskLogEntry)logEntry).getTaskTitle() +" "+((TaskLogEntry)logEntry).getTaskDetail());
                else
                    taskListSettings.setFilterText(((TaskLogEntry)logEntry).getTaskTitle());
                // Same title rule as TASK_DONE, but no related entity is set.
                taskListSettings.setStatusFilter("TASK");
                taskListSettings.setGroupKey("This task is rejected");
                break;
            // Any other string is logged and the caller receives null instead of a row.
            default: {
                LogInfo.info(TAG, "Undefined Host App log type");
                return null;
            }
        }

        return taskListSettings;
    }

    /**
     * Tag passed to LogInfo.info for the unknown-type message.
     */
    public static final String TAG = "d";
}
