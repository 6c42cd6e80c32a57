/*
 * Posts a high-priority notification on its own cancel-task channel. Its tap opens ActHome, then
 * ActAppHomeNew, and, only when an AFO id is present, FinalAFOTabActivity for that id. Callers set
 * the image URL and AFO id, then call show() from BaseNotification. Unlike the task notifications,
 * it adds no subtext and passes the id as an Integer extra under "currentAFOID" rather than as a
 * tracking string.
 */
package com.cysavex.GCM.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.util.CommonUtils;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.FinalAFOTabActivity;
import com.cysavex.R;

public class CancelTaskNotification extends BaseNotification {
    private String imageUrl;
    /**
     * Kept as text and parsed only when the intent is built.
     */
    private String afoId;

    public String getAfoId() {
        return afoId;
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
        // A null or blank id leaves the stack at home and app screens only.
        if (!CommonUtils.isBlank(getAfoId())) {
            afoIntent = new Intent(context, FinalAFOTabActivity.class);
            // Integer.valueOf parses the text, so "42" becomes 42, while non-numeric text such as
            // "abc" throws NumberFormatException and nothing is posted.
            afoIntent.putExtra("currentAFOID", Integer.valueOf(getAfoId()));
            // This boxes the int; the extra is still stored as an integer.
            afoIntent.putExtra("currentAppID", Integer.valueOf(getAppId()));
            afoIntent.putExtra("canCreateNewAFO", false);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(homeIntent);
        stackBuilder.addNextIntent(appIntent);
        if (afoIntent != null) {
            stackBuilder.addNextIntent(afoIntent);
        }


        // The PendingIntent is keyed by this notification's id.
        PendingIntent pendingIntent = createTaskStackPendingIntent(stackBuilder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel is separate from NEW_TASK, so users can mute cancellations on their own.
            NotificationChannel notificationChannel = new NotificationChannel("com.cysavex.channel.CANCEL_TASK", "Cancel tasks", importance);
            notificationChannel.setDescription("Subscribe to cancel task notifications");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.cysavex.channel.CANCEL_TASK");
        notificationBuilder
                .setSmallIcon(R.drawable.ic_launcher_svg)
                .setContentTitle(getTitle())
                .setAutoCancel(true)
                .setContentText(getBody())
                .setLargeIcon(loadBitmap(getImageUrl()))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationBuilder.setChannelId("com.cysavex.channel.CANCEL_TASK");

        // The notification is posted without a tag, so only a null tag with this id cancels it.
        notificationManager.notify(getNotificationId(), notificationBuilder.build());
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public CancelTaskNotification(Context context) {
        super(context);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAfoId(String afoId) {
        this.afoId = afoId;
    }
}
