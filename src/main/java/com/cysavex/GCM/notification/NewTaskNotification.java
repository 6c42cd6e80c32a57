/*
 * Shows a notification for a newly assigned workflow task. RemoteNotificationFactory fills in the
 * task id, workflow instance id, form id, assigner and image. postNotification turns these into a
 * back stack of activities, so a tap opens the task details with home, app home and, when a form
 * id is present, the form screen beneath it. onPrepare does nothing, and the app-name and
 * task-details setters accept values without keeping them.
 */
package com.cysavex.GCM.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Acts.FinalAFOTabActivity;
import com.cysavex.R;

import app.util.CommonUtils;

public class NewTaskNotification extends BaseNotification {

    /**
     * The form id is kept as a string; NotificationReceiver parses it to an int when it adjusts
     * the pending-task count for the assign_task tag.
     */
    private String taskId;
    private String imageUrl;
    private String workflowInstanceId;
    private String assignedBy;
    private String formId;

    public NewTaskNotification(Context context) {
        super(context);
    }

    public String getAssignedBy() {
        return assignedBy;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getFormId() {
        return formId;
    }

    public String getWorkflowInstanceId() {
        return workflowInstanceId;
    }

    public void setAppName(String appName) {
        // Not used
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onPrepare() {
    }

    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskDetails(String taskDetails) {
        // Not used
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setWorkflowInstanceId(String workflowInstanceId) {
        this.workflowInstanceId = workflowInstanceId;
    }

    /**
     * Both methods only read and write the inherited category field, which the factory fills from
     * the payload's app_version.
     */
    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    protected void postNotification() {
        Intent intentHome = new Intent(context, ActHome.class);

        // App home intent
        Intent intentAppHome = new Intent(context, ActAppHomeNew.class);
        intentAppHome.putExtra("com.cysavex.extras.APP_ID", getAppId());

        // Fill form intent
        Intent filForm = null;
        // The form screen is stacked only when a form id is present. It receives that id, the app
        // id, and canCreateNewAFO set to false.
        if(!CommonUtils.isBlank(getFormId())) {
            filForm = new Intent(context, FinalAFOTabActivity.class);
            filForm.putExtra("PUSH_NOTIFICATION_TrackingFOID", getFormId());
            filForm.putExtra("currentAppID", getAppId());
            filForm.putExtra("canCreateNewAFO", false);
        }

        // Task details intent
        Intent intentTask = new Intent(context, ActWorkflowInstance.class);
        intentTask.putExtra("com.cysavex.extras.WIID", getWorkflowInstanceId());
        intentTask.putExtra("com.cysavex.extras.TASK_UUID", getTaskId());
        intentTask.putExtra("com.cysavex.extras.CURRENT_TASK_TITLE", getTitle());
        intentTask.putExtra("com.cysavex.extras.FETCH_WORKFLOW_ONLINE", false);

        androidx.core.app.TaskStackBuilder stackBuilder = androidx.core.app.TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intentHome);

        // Stack order, bottom to top, when not QR scanning and with form id "42": ActHome after
        // its declared parents, then ActAppHomeNew, FinalAFOTabActivity and ActWorkflowInstance.
        // While QR scanning, the stack shrinks to ActHome then ActWorkflowInstance, so back from
        // the task returns straight home.
        if(!isQRScanning()) {
            stackBuilder.addNextIntent(intentAppHome);

            if (filForm != null)
                stackBuilder.addNextIntent(filForm);
        }

        // The task screen is added last, so it is the activity shown when the notification is
        // tapped.
        stackBuilder.addNextIntent(intentTask);
        PendingIntent taskPendingIntent = createTaskStackPendingIntent(stackBuilder);

        String NOTIFICATION_CHANNEL_ID = "com.cysavex.channel.NEW_TASK";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "New tasks", importance);
            notificationChannel.setDescription("Subscribe to new task notifications");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_svg);
        notificationBuilder.setContentTitle(getTitle());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(getBody());
        notificationBuilder.setLargeIcon(loadBitmap(getImageUrl()));
        notificationBuilder.setContentIntent(taskPendingIntent);
        notificationBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);

        // TextUtils.isEmpty is true for null as well as "", so a missing assigner leaves the
        // sub-text unset instead of showing a bare "Assigned by " prefix.
        if (!TextUtils.isEmpty(getAssignedBy())) {
            notificationBuilder.setSubText("Assigned by " + getAssignedBy());
        }
        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

        notificationManager.notify(getTag(), getNotificationId(), notificationBuilder.build());
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
