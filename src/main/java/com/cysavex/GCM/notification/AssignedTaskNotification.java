/*
 * Posts a high-priority new-task notification that always opens ActHome, then ActAppHomeNew, then
 * FinalAFOTabActivity for the given tracking id. Callers set the image, assigner and tracking id,
 * then call show() from BaseNotification, which runs the empty onPrepare before postNotification.
 * Unlike AfoPushNotification, it skips the QR-scanning check, so no database read happens here. It
 * also passes no search keyword or tab index.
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
import com.cysavex.Acts.FinalAFOTabActivity;
import com.cysavex.R;

public class AssignedTaskNotification extends BaseNotification {
    /**
     * Payload fields stay null until their setters are called; each getter returns them unchanged.
     */
    private String imageUrl;


    private String assignedBy;

    private String trackingFoid;

    public String getAssignedBy() {
        return assignedBy;
    }


    public String getTrackingFoid() {
        return trackingFoid;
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
        // A null tracking id is still put into the extras, and the activity is stacked regardless.
        afoIntent.putExtra("PUSH_NOTIFICATION_TrackingFOID", getTrackingFoid());
        afoIntent.putExtra("currentAppID", getAppId());
        afoIntent.putExtra("canCreateNewAFO", false);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(homeIntent);
        // These are added unconditionally, so the task stack always has three entries in the order
        // home, app, AFO. The last one added is shown first on tap.
        stackBuilder.addNextIntent(appIntent);
        stackBuilder.addNextIntent(afoIntent);


        // The request code comes from getNotificationId(), which keeps this PendingIntent apart
        // from those of notifications with other ids.
        PendingIntent pendingIntent = createTaskStackPendingIntent(stackBuilder);
        // On API 26 and above the channel must exist before posting, or the system drops the
        // notification.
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


        // TextUtils.isEmpty covers both null and "", so no bare "Assigned by " text appears.
        if (!TextUtils.isEmpty(getAssignedBy())) {
            notificationBuilder.setSubText("Assigned by " + getAssignedBy());
        }

        notificationBuilder.setChannelId("com.cysavex.channel.NEW_TASK");

        // The notification is posted without a tag, so cancelling it through cancelNotification
        // needs a null tag and this id.
        notificationManager.notify(getNotificationId(), notificationBuilder.build());
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public AssignedTaskNotification(Context context) {
        super(context);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }

    public void setTrackingFoid(String trackingFoid) {
        this.trackingFoid = trackingFoid;
    }
}
