/*
 * Posts a plain high-priority notification with title, body and an optional large icon on a
 * default channel. It sets no content intent, so tapping it launches no activity. Callers set the
 * image URL, then call show() from BaseNotification.
 */
package com.cysavex.GCM.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cysavex.R;

public class DefaultNotification extends BaseNotification {
    private String imageUrl;

    public DefaultNotification(Context context) {
        super(context);
    }

    public void setImageUrl(String mImageUrl) {
        this.imageUrl = mImageUrl;
    }


    @Override
    protected void onPrepare() {

    }

    @Override
    protected void postNotification() {
        // The channel is created only on API 26 and above, where posting to a channel that does
        // not exist would fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("com.cysavex.channel.DEFAULT_NOTIFICATION", "Default Notification", importance);
            notificationChannel.setDescription("Subscribe to default notification");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context, "com.cysavex.channel.DEFAULT_NOTIFICATION");
        mNotificationBuilder
                .setSmallIcon(R.drawable.ic_launcher_svg)
                .setContentTitle(getTitle())
                .setAutoCancel(true)
                .setContentText(getBody())
                .setLargeIcon(loadBitmap(getImageUrl()));
        mNotificationBuilder.setChannelId("com.cysavex.channel.DEFAULT_NOTIFICATION");
        mNotificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The notification is posted with the base tag, so cancelNotification needs the same tag
        // and id to remove it.
        notificationManager.notify(getTag(), getNotificationId(), mNotificationBuilder.build());
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
