/*
 * Receives the local notification broadcast and keeps per-form pending-task counts in step with
 * task pushes. onReceive reads the serialized notification back and switches on its tag. It casts
 * to the subclass the factory builds for that tag, adds or subtracts one for the form id it
 * carries, then calls an empty hook that subclasses can override. App-related tags change nothing
 * here.
 */
package com.cysavex.GCM.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysavex.GCM.notification.AfoPushNotification;
import com.cysavex.GCM.notification.AssignedTaskNotification;
import com.cysavex.GCM.notification.BaseNotification;
import com.cysavex.GCM.notification.CancelTaskNotification;
import com.cysavex.GCM.notification.NewTaskNotification;
import com.cysavex.GCM.notification.RejectedTaskNotification;
import com.cysavex.GCM.notification.WorkflowTaskNotification;

import app.database.AndromedaDataManager;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.cysavex.actions.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            AndromedaDataManager dataManager = new AndromedaDataManager(context);
            // The helper opened here stays open for the whole switch and is finalised once after
            // it, so every case runs against the same open helper.
            dataManager.initCacheHelper();
            BaseNotification notification = (BaseNotification)intent.getSerializableExtra("com.cysavex.extras.NOTIFICATION");
            // Example: tag "assign_task" with form id "17" adds 1 to form 17. A later
            // "assign_task_fill_form_completed" with tracking id "17" subtracts 1 from it again.
            switch (notification.getTag()) {
                // Task notifications
                case "assign_task":
                    // Integer.parseInt fails on a blank or non-numeric id, and a notification of
                    // another subclass would fail the cast. Both are caught and only logged, so
                    // the count is skipped but onTaskUpdated still fires.
                    try {
                        dataManager.addPendingTaskCount(Integer.parseInt( ((NewTaskNotification)notification).getFormId()), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onTaskUpdated(intent);
                    break;
                case "rejected_task": {
                    try {
                        dataManager.addPendingTaskCount(Integer.parseInt(((RejectedTaskNotification)notification).getTrackingFoid()), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onTaskUpdated(intent);
                }
                    break;
                case "fill_form":
                case "assign_task_fill_form":
                {
                    try {
                        // fill_form and assign_task_fill_form share one path because the factory
                        // builds a WorkflowTaskNotification for both.
                        dataManager.addPendingTaskCount(Integer.parseInt(((WorkflowTaskNotification)notification).getTrackingFoid()), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onTaskUpdated(intent);
                }
                    break;
                case "assign_task_fill_form_completed":
                {
                    try {
                        // Uses subtractPendingTaskCount rather than addPendingTaskCount, unlike the other task
                        // cases.
                        dataManager.subtractPendingTaskCount(Integer.parseInt(((AssignedTaskNotification)notification).getTrackingFoid()), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onAssignTaskFillFormCompleted(intent);
                }
                    break;
                case "broadcast_fill_form":
                {
                    try {
                        dataManager.addPendingTaskCount(Integer.parseInt(((AfoPushNotification)notification).getTrackingFoid()), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onBroadcastFillForm(intent);
                }
                    break;
                case "cancel_task":
                {
                    // A blank or non-numeric id only logs a trace; the cancel hook still runs.
                    try {
                        dataManager.subtractPendingTaskCount(Integer.parseInt(((CancelTaskNotification)notification).getAfoId()), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onCancelTask(intent);
                }
                    break;
                // App actions
                case "app_published":
                case "app_published_for_test":
                case "app_updated":
                case "app_data_clear":
                case "app_deleted":
                case "ALERT_FROM_ADMIN_PANEL":
                    break;
            }
            dataManager.finalizeCacheHelper();
        }
    }

    /**
     * Each hook is empty by default and runs after its case's count adjustment, so an override
     * sees the updated count.
     */
    protected void onBroadcastFillForm(Intent intent) {

    }

    protected void onCancelTask(Intent intent) {

    }

    protected void onAssignTaskFillFormCompleted(Intent intent) {

    }

    protected void onTaskUpdated(Intent intent) {

    }
}
