/*
 * Builds and posts a high-priority notification whose tap opens a back stack ending on
 * FinalAFOTabActivity, at tab index 1 and with a search keyword passed in. Callers fill the fields
 * through setters and then call show() from BaseNotification, which runs the empty onPrepare and
 * then postNotification. The stack always starts at ActHome. ActAppHomeNew and FinalAFOTabActivity
 * are stacked above it only when isQRScanning, which reads the app record from the database,
 * returns false. The notification is posted under the tag and id held by the base class, so
 * cancelNotification needs both to remove it.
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

public class AfoPushNotification extends BaseNotification {
    /**
     * Payload values are copied in by setters before show(); any of them may stay null.
     */
    private String imageUrl;
    private String searchKeyword;
    private String assignedBy;
    private String trackingFoid;

    public AfoPushNotification(Context context) {
        super(context);
    }

    public String getAssignedBy() {
        return assignedBy;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public String getTrackingFoid() {
        return trackingFoid;
    }

    public void setImageUrl(String mImageUrl) {
        this.imageUrl = mImageUrl;
    }

    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setTrackingFoid(String trackingFoid) {
        this.trackingFoid = trackingFoid;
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
        // The tracking id goes in as a String extra, so the receiving activity must read it with
        // getStringExtra.
        afoIntent.putExtra("PUSH_NOTIFICATION_TrackingFOID", getTrackingFoid());
        afoIntent.putExtra("currentAppID", getAppId());
        afoIntent.putExtra("canCreateNewAFO", false);
        afoIntent.putExtra("search_keyword", getSearchKeyword());
        afoIntent.putExtra("tab_index_to_select", 1);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(homeIntent);
        // Each call opens and closes a database to read the app record. When it returns true, the
        // tap lands on ActHome alone and the AFO extras built above go unused.
        if(!isQRScanning()){
            stackBuilder.addNextIntent(appIntent);
            stackBuilder.addNextIntent(afoIntent);
        }

        // The pending intent is built with this notification's id, so two notifications with
        // different ids keep separate stacks.
        PendingIntent pendingIntent =createTaskStackPendingIntent(stackBuilder);
        // Notification channels exist only from API 26. Creating a channel that already exists
        // does not lower or raise the importance the user has set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("com.cysavex.channel.NEW_TASK", "New tasks", importance);
            notificationChannel.setDescription("Subscribe to new task notifications");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The channel id is shared with AssignedTaskNotification, WorkflowTaskNotification and
        // RejectedTaskNotification, so muting the channel silences all four.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.cysavex.channel.NEW_TASK");
        // loadBitmap returns null when loading fails, and the notification is then shown without a
        // large icon.
        notificationBuilder
                .setSmallIcon(R.drawable.ic_launcher_svg)
                .setContentTitle(getTitle())
                .setAutoCancel(true)
                .setContentText(getBody())
                .setLargeIcon(loadBitmap(getImageUrl()))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);


        // The subtext is added only for a non-null, non-empty value, for example "Assigned by
        // Alex".
        if (!TextUtils.isEmpty(getAssignedBy())) {
            notificationBuilder.setSubText("Assigned by " + getAssignedBy());
        }

        notificationBuilder.setChannelId("com.cysavex.channel.NEW_TASK");

        // A null tag behaves like the notify overload that takes only an id.
        notificationManager.notify(getTag(), getNotificationId(), notificationBuilder.build());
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
