/*
 * Handles both publish and test-publish pushes. onPrepare branches on whether the app is already
 * stored locally. A stored app gets an "app updated" entry carrying the version; an unknown app
 * gets an "app published" entry. Each path broadcasts its matching action. postNotification then
 * shows a notification that opens ActHome with a request to sync.
 */
package com.cysavex.GCM.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cysavex.Acts.ActHome;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.NotificationItem;
import com.cysavex.R;

public class AppPublishNotification extends BaseNotification {

    private String imageUrl;

    public AppPublishNotification(Context context) {
        super(context);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onPrepare() {
        // Example: app id 12 already stored with category "3.1" gives an updated item with
        // identifier 3.1 and an APP_UPDATED broadcast. If id 12 is not stored, the result is a
        // published item with no identifier and an APP_PUBLISHED broadcast.
        if(AppInfo.isStoredById(getAppId())) {
            NotificationItem item = new NotificationItem();
            item.setAppId(getAppId());
            // The category holds the payload's app_version string. Double.parseDouble throws on an
            // empty or non-numeric version, and nothing here catches it, so in that case the item
            // is neither inserted nor broadcast.
            item.setIdentifier(Double.parseDouble(getCategory()));
            item.setTitle(getTitle());
            item.setDescription(getBody());
            item.setType(NotificationItem.NotificationType.NOTIFICATION_APP_UPDATED);
            item.insert(context);

            sendBroadcast("com.cysavex.actions.APP_UPDATED");
        } else {
            NotificationItem item = new NotificationItem();
            item.setAppId(getAppId());
            item.setTitle(getTitle());
            item.setDescription(getBody());
            item.setType(NotificationItem.NotificationType.NOTIFICATION_APP_PUBLISHED);
            item.insert(context);

            sendBroadcast("com.cysavex.actions.APP_PUBLISHED");
        }
    }

    @Override
    protected void postNotification() {
        Intent homeIntent = new Intent(context, ActHome.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // SYNC_NOW is true, so ActHome receives a sync request whenever it is opened from this
        // notification.
        homeIntent.putExtra("com.cysavex.extras.SYNC_NOW", true);
        PendingIntent pendingIntent = createActivityPendingIntent(0, homeIntent);

        String NOTIFICATION_CHANNEL_ID = "com.cysavex.channel.APP_PUBLISH";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "App publish", importance);
            notificationChannel.setDescription("Subscribe to app publish notification");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_svg);
        notificationBuilder.setContentTitle(getTitle());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(getBody());
        notificationBuilder.setLargeIcon(loadBitmap(getImageUrl()));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

        notificationManager.notify(getTag(), getNotificationId(), notificationBuilder.build());
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
