/*
 * Posts a high-priority notification for a rejected workflow task on the shared new-task channel.
 * Its tap opens ActHome, then ActAppHomeNew, then FinalAFOTabActivity when a tracking id is set,
 * and always ActWorkflowInstance on top. Callers set the tracking id, task UUID, workflow instance
 * id and rejecter through setters, then call show() from BaseNotification. The title is shown in
 * the notification and also passed to the workflow screen as the current task title. Unlike
 * WorkflowTaskNotification, it does no QR-scanning check.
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

public class RejectedTaskNotification extends BaseNotification  {
    private String imageUrl;
/**
 * Null means no AFO screen is stacked; the other payload fields are passed on even when null.
 */
private String trackingFoid;
    private String taskUuid;
    private String workflowInstanceId;
    private String rejectedBy;

    public RejectedTaskNotification(Context context) {
        super(context);
    }

    public String getRejectedBy() {
        return rejectedBy;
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

    public void setRejectedBy(String rejectedBy) {
        this.rejectedBy = rejectedBy;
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
    protected void onPrepare() {

    }

    @Override
    protected void postNotification() {
        Intent homeIntent = new Intent(context, ActHome.class);
        Intent appIntent = new Intent(context, ActAppHomeNew.class);
        appIntent.putExtra("com.cysavex.extras.APP_ID", getAppId());

        Intent afoIntent = null;
        // Only null is checked, so an empty string still adds the AFO screen with an empty
        // tracking id.
        if (getTrackingFoid() != null ) {
            afoIntent = new Intent(context, FinalAFOTabActivity.class);
            afoIntent.putExtra("PUSH_NOTIFICATION_TrackingFOID", getTrackingFoid());
            afoIntent.putExtra("currentAppID", getAppId());
            afoIntent.putExtra("canCreateNewAFO", false);

        }

        // The workflow extras are strings taken from the setters. The online-fetch flag is always
        // false here.
        Intent workflowIntent = new Intent(context, ActWorkflowInstance.class);
        workflowIntent.putExtra("com.cysavex.extras.WIID", getWorkflowInstanceId());
        workflowIntent.putExtra("com.cysavex.extras.TASK_UUID", getTaskUuid());
        workflowIntent.putExtra("com.cysavex.extras.CURRENT_TASK_TITLE", getTitle());
        workflowIntent.putExtra("com.cysavex.extras.FETCH_WORKFLOW_ONLINE", false);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The resulting stack is home, app, optional AFO, then workflow. The workflow screen is
        // added last, so it is shown first on tap.
        stackBuilder.addNextIntentWithParentStack(homeIntent);
        stackBuilder.addNextIntent(appIntent);
        if (afoIntent != null) {
            stackBuilder.addNextIntent(afoIntent);
        }

        stackBuilder.addNextIntent(workflowIntent);

        // The request code is the notification id, keeping this PendingIntent apart from those of
        // other notifications.
        PendingIntent pendingIntent =createTaskStackPendingIntent(stackBuilder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // This reuses the new-task channel and its settings, so rejections follow whatever the
            // user chose for new tasks.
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


        // Formats to, for example, "Rejected by Sam", and only when the value is neither null nor
        // empty.
        if (!TextUtils.isEmpty(getRejectedBy())) {
            notificationBuilder.setSubText(String.format("Rejected by %s", getRejectedBy()));
        }
        // The channel comes from the builder's constructor argument. The base tag and id together
        // identify this notification for cancelNotification.
        notificationManager.notify(getTag(), getNotificationId(),  notificationBuilder.build());
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setUnusedExtra(String value) {
    }

    public void setUnusedDetail(String value) {
    }

    public void setUnusedInfo(String value) {
    }
}
