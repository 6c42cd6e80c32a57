/*
 * A lazily created singleton with no fields of its own beyond the instance. launchWorkflow opens a
 * data manager, then finds or creates the task and, if asked, starts location tracking. It then
 * closes the manager, logs, and only after that starts ActWorkflowInstance with the task uuid as
 * the single extra. All of this, including the database work, runs on the caller's thread.
 */
package com.cysavex.Widgets.WidgetListManager;

import android.app.Activity;
import android.content.Intent;

import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.location.LocationTrackingServiceHandler;

import app.analytics.ActionLogger;
import app.base.ItemInfo;
import app.database.AndromedaDataManager;
import app.model.Trip;
import app.util.CommonUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts an ad hoc workflow from a form script, the way an action picked on a record does.
 */
public class WorkflowLauncher {
    private static WorkflowLauncher instance;

    /**
     * Synchronized so that two threads cannot each create their own instance.
     */
    public static synchronized WorkflowLauncher getInstance() {
        if (instance == null) {
            instance = new WorkflowLauncher();
        }
        return instance;
    }

    /**
     * Opens the workflow of action form tfppId on record afoId of asset form fppId. A task already
     * made for that action and record is reused. Otherwise a new one is created, and
     * repopulateValue, a JSON object of identifier to value, is written into its form's cache. With
     * enableTracking, live location tracking starts for the asset form's app.
     */
    public void launchWorkflow(Activity activity, int fppId, int tfppId, String assetFormObjectId, String repopulateValue, boolean enableTracking) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();

        // A task uuid already recorded for this action form and record skips both creation and
        // repopulation.
        String taskUuid = TaskRecord.lookupFieldValue(tfppId, assetFormObjectId);
        if (taskUuid == null) {
            // The Trip carries only the record uid, the asset form id and, when the record is
            // found, its title into createActionForm.
            Trip record = new Trip();
            record.setUid(assetFormObjectId);
            record.setAssetFormId(fppId);
            AssetFormObject assetFormObject = dataManager.getRecordByUid(assetFormObjectId);
            if (assetFormObject != null)
                record.setTitle(assetFormObject.getTitle());

            FormItem actionForm = dataManager.getStoredForm(tfppId);
            taskUuid = WorkflowInstance.createActionForm(record, new ItemInfo() {
                @Override
                public String getItemName() {
                    // A missing action form gives an empty name instead of a NullPointerException.
                    return actionForm == null ? "" : actionForm.getFormName();
                }

                @Override
                public long getItemId() {
                    return tfppId;
                }
            });

            // Repopulation applies only to a newly created task, never to a reused one.
            if (!CommonUtils.isBlank(repopulateValue)) {
                TaskRecord task = dataManager.getTaskRecordByName(taskUuid);
                try {
                    JSONObject values = new JSONObject(repopulateValue);
                    Iterator<String> keys = values.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every key is written as text under the task's form name; for example,
                        // {"a":5} writes "5" for identifier a.
                        CacheFactory.getFormObjectCache().putValueEverywhere(task.getFormName(), key, values.optString(key, ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Tracking needs the app that owns the asset form; when no app is found, tracking is
        // skipped without notice.
        if (enableTracking) {
            AppInfo appInfo = dataManager.getAppByFormId(fppId);
            if (appInfo != null)
                LocationTrackingServiceHandler.startService(activity, appInfo.getAppId());
        }
        // Closed before the activity starts; nothing after this point uses the manager.
        dataManager.close();

        ActionLogger.logWorkflow("Launching workflow: task = " + taskUuid + ", tracking = " + enableTracking);
        Intent intent = new Intent(activity, ActWorkflowInstance.class);
        // The task uuid is the only value the workflow activity receives.
        intent.putExtra("com.cysavex.extras.TASK_UUID", taskUuid);
        activity.startActivity(intent);
    }
}
