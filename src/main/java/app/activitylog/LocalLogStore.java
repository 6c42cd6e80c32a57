/*
 * Stores activity log entries in the local database and reads back the unsynced ones for upload.
 * Each save call turns a LogEntry into a TaskListSettings row through LogEntryBuilder with a fixed
 * type. It writes that row with a short-lived AndromedaDataManager and logs a line. getStoredLogs
 * reads rows whose sync flag is false, unless UserPreferences says an upload is running.
 * toJsonArray then maps those rows to the JSON shape sent on upload. The singleton keeps no state
 * of its own between calls.
 */
package app.activitylog;

import android.content.Context;

import com.cysavex.Models.TaskListSettings;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.UserPreferences;
import app.database.AndromedaDataManager;
import app.util.LogInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalLogStore {

    private static LocalLogStore instance;

    private LocalLogStore() { }

    /**
     * Lazily creates the single store; synchronized so two threads calling at once cannot create
     * two instances.
     */
    synchronized public static  LocalLogStore getInstance() {
        if(instance == null)
            instance = new LocalLogStore();

        return instance;
    }

    /**
     * Builds one JSON object per row. If any put throws JSONException, that object is never added,
     * so the array can be shorter than the list. The keys follow the fields LogEntryBuilder sets:
     * the user id stored in page size goes out as form_id and the user name in hint text as
     * form_name. Subtitle and sub_type both come from the icon name, which the builder sets to
     * "user".
     */
    public JSONArray toJsonArray(ArrayList<TaskListSettings> logs) {
        JSONArray logArray = new JSONArray();

        for (TaskListSettings model : logs) {
            JSONObject logJSonObject = new JSONObject();
            try {
                logJSonObject.put("id", model.getPrimaryLabel());
                logJSonObject.put("title", model.getFilterText());
                logJSonObject.put("subtitle", model.getIconName());
                logJSonObject.put("log_type", model.getEmptyText());
                logJSonObject.put("description", model.getGroupKey());
                logJSonObject.put("created_date", model.getRefreshInterval());
                logJSonObject.put("form_id", model.getPageSize());
                logJSonObject.put("form_name", model.getHintText());
                logJSonObject.put("related_entity", model.getSecondaryLabel());
                logJSonObject.put("related_entity_type", model.getStatusFilter());
                logJSonObject.put("app_id", model.getDisplayMode());
                logJSonObject.put("appversion", model.getColorScheme());
                logJSonObject.put("sub_type", model.getIconName());
                logJSonObject.put("account_id", model.getColumnCount());
                logJSonObject.put("app_version_status", model.getFooterLabel());
                logArray.put(logJSonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return logArray;
    }

    public ArrayList<TaskListSettings> getStoredLogs() {

        // While an upload is flagged as running, an empty list is returned, so callers get nothing
        // to send until the flag is cleared.
        final boolean uploadInProgress = new UserPreferences(Cysavex.getContext()).isUploadingLogs();

        if(uploadInProgress)
            return new ArrayList<>();

        // The manager is opened, initialized, queried for rows whose sync flag is false and closed
        // within this call; the returned list outlives it.
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        ArrayList<TaskListSettings> itemList = dataManager.getLogsBySyncFlag(false);
        dataManager.close();

        return itemList;
    }

    /**
     * The save methods each open a data manager, save one item and call close(), repeating the
     * same sequence per log type.
     */
    public void saveAppAddedLog(final Context context, final LogEntry logEntry) {
        TaskListSettings taskListSettings = LogEntryBuilder.createLogEntry("APP_ADDED", logEntry);
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        dataManager.saveLog(taskListSettings);
        dataManager.close();

        LogInfo.info(TAG, "APP_ADDED" + "Log entry in Local DB");
    }

    public void saveAppUpdatedLog(final Context context, final LogEntry logEntry) {
        TaskListSettings taskListSettings = LogEntryBuilder.createLogEntry("APP_UPDATED", logEntry);
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        dataManager.saveLog(taskListSettings);
        dataManager.close();

        LogInfo.info(TAG, "APP_UPDATED" + "Log entry in Local DB");
    }

    public void saveAssetCreatedLog(final Context context, final LogEntry logEntry) {
        TaskListSettings taskListSettings = LogEntryBuilder.createLogEntry("ASSET_CREATED", logEntry);
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        dataManager.saveLog(taskListSettings);
        dataManager.close();

        LogInfo.info(TAG, "ASSET_CREATED" + "Log entry in Local DB");
    }

    public void saveTaskLog(final Context context, final LogEntry logEntry) {

        if(((TaskLogEntry)logEntry).getTaskStatus().equals("REJECT")) {
            TaskListSettings taskListSettings = LogEntryBuilder.createLogEntry("TASK_REJECTED", logEntry);
            AndromedaDataManager dataManager = new AndromedaDataManager(context);
            dataManager.initCacheHelper();
            dataManager.saveLog(taskListSettings);
            dataManager.close();

            LogInfo.info(TAG, "TASK_REJECTED" + "Log entry in Local DB");
        }
        else if(((TaskLogEntry)logEntry).getTaskStatus().equals("TODO")){
            TaskListSettings taskListSettings = LogEntryBuilder.createLogEntry("TASK_ASSIGNED", logEntry);
            AndromedaDataManager dataManager = new AndromedaDataManager(context);
            dataManager.initCacheHelper();
            dataManager.saveLog(taskListSettings);
            dataManager.close();

            LogInfo.info(TAG, "TASK_ASSIGNED" + "Log entry in Local DB");
        }
        else {
            TaskListSettings taskListSettings = LogEntryBuilder.createLogEntry("TASK_DONE", logEntry);
            AndromedaDataManager dataManager = new AndromedaDataManager(context);
            dataManager.initCacheHelper();
            dataManager.saveLog(taskListSettings);
            dataManager.close();

            LogInfo.info(TAG, "TASK_DONE" + "Log entry in Local DB");
        }
    }

    /**
     * Tag passed to LogInfo.info for each save message.
     */
    private final static String TAG = "e";
}
