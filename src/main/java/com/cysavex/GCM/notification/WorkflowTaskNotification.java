/*
 * Posts a high-priority notification for a workflow task on the shared new-task channel. Its tap
 * always lands on ActWorkflowInstance, opened with the workflow instance id, task UUID and title.
 * ActAppHomeNew and FinalAFOTabActivity are stacked under it only when isQRScanning returns false;
 * ActHome is always at the bottom. Callers fill the fields through setters, then call show() from
 * BaseNotification, which runs the empty onPrepare before postNotification. Posting uses the base
 * tag and id, so cancelNotification needs both.
 */
package com.cysavex.GCM.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Acts.FinalAFOTabActivity;
import com.cysavex.R;

public class WorkflowTaskNotification extends BaseNotification  {
    private String imageUrl;

    /**
     * These ids pass straight into intent extras as strings; none is checked for null.
     */
    private String workflowInstanceId;
    private String trackingFoid;
    private String taskUuid;

    private String assignedBy;

    public WorkflowTaskNotification(Context context) {
        super(context);
    }

    public String getAssignedBy() {
        return assignedBy;
    }
    public String getTaskUuid() {
        return taskUuid;
    }

    public String getTrackingFoid() {
        return trackingFoid;
    }

    public String getWorkflowInstanceId() {
        return workflowInstanceId;
    }

    public void setImageUrl(String mImageUrl) {
        this.imageUrl = mImageUrl;
    }

    public void setPlaceholder(String mAuditId) {
    }

    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }

    public void setTaskUuid(String taskUuid) {
        this.taskUuid = taskUuid;
    }

    public void setTrackingFoid(String trackingFoid) {
        this.trackingFoid = trackingFoid;
    }

    public void setWorkflowInstanceId(String workflowInstanceId) {
        this.workflowInstanceId = workflowInstanceId;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void postNotification() {
        Intent homeIntent = new Intent(context, ActHome.class);
        Intent appIntent = new Intent(context, ActAppHomeNew.class);
        appIntent.putExtra("com.cysavex.extras.APP_ID", getAppId());

        Intent afoIntent = new Intent(context, FinalAFOTabActivity.class);
        // The tracking id is put in even when null, because the AFO intent is built
        // unconditionally.
        afoIntent.putExtra("PUSH_NOTIFICATION_TrackingFOID", getTrackingFoid());
        afoIntent.putExtra("currentAppID", getAppId());
        afoIntent.putExtra("canCreateNewAFO", false);

        // The title doubles as the workflow screen's current-task title. The online-fetch flag is
        // fixed at false.
        Intent workflowIntent = new Intent(context, ActWorkflowInstance.class);
        workflowIntent.putExtra("com.cysavex.extras.WIID", getWorkflowInstanceId());
        workflowIntent.putExtra("com.cysavex.extras.TASK_UUID", getTaskUuid());
        workflowIntent.putExtra("com.cysavex.extras.CURRENT_TASK_TITLE", getTitle());
        workflowIntent.putExtra("com.cysavex.extras.FETCH_WORKFLOW_ONLINE", false);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(homeIntent);
        // This reads the app record from the database on the calling thread. When it returns true,
        // the stack is home then workflow, and the app and AFO intents built above go unused.
        if(!isQRScanning()){
            stackBuilder.addNextIntent(appIntent);
            stackBuilder.addNextIntent(afoIntent);
        }

        // The workflow screen is added last, so it is the one shown when the notification is
        // tapped.
        stackBuilder.addNextIntent(workflowIntent);

        // The PendingIntent takes the notification id as its request code, so each notification's
        // stack stays distinct.
        PendingIntent pendingIntent =createTaskStackPendingIntent(stackBuilder);
        // On API 26 and above the channel must be registered before posting. Re-registering an
        // existing channel keeps its user-chosen importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("com.cysavex.channel.NEW_TASK", "New tasks", importance);
            notificationChannel.setDescription("Subscribe to new task notifications");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.cysavex.channel.NEW_TASK");
        notificationBuilder
                .setSmallIcon(R.drawable.ic_launcher_svg)
                .setContentTitle(getTitle())
                .setAutoCancel(true)
                .setContentText(getBody())
                .setLargeIcon(loadBitmap(getImageUrl()))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);


        // The subtext is added only for a non-empty value, for example "Assigned by Lee".
        if (!TextUtils.isEmpty(getAssignedBy())) {
            notificationBuilder.setSubText("Assigned by " + getAssignedBy());
        }

        notificationBuilder.setChannelId("com.cysavex.channel.NEW_TASK");

        // The base tag and id together identify this notification for a later cancelNotification.
        notificationManager.notify(getTag(), getNotificationId(),  notificationBuilder.build());
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
