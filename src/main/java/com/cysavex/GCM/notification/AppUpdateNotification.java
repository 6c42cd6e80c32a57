/*
 * Handles an app-updated push. onPrepare adds an "app updated" entry through NotificationHelper
 * when the app exists in the local database. postNotification shows a notification that opens
 * ActAppHomeNew. The app id, version, title, body and icon URL come from
 * RemoteNotificationFactory.
 */
package com.cysavex.GCM.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.GCM.NotificationHelper;
import com.cysavex.Models.AppInfo;
import com.cysavex.R;

import app.database.AndromedaDataManager;

public class AppUpdateNotification extends BaseNotification {

    private String imageUrl;

    public AppUpdateNotification(Context context) {
        super(context);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onPrepare() {
        // initCacheHelper must run before getAppInfoById and finalizeCacheHelper after it. A null
        // result skips the entry without error.
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        AppInfo app = dataManager.getAppInfoById(appId);
        dataManager.finalizeCacheHelper();

        if(app != null) {
            new NotificationHelper(context).addAppUpdatedNotification(app);
        }
    }

    @Override
    protected void postNotification() {
        Intent appHomeIntent = new Intent(context, ActAppHomeNew.class);
        // With CLEAR_TOP and SINGLE_TOP, an ActAppHomeNew already in the task is brought forward
        // and given this intent, and activities above it are closed.
        appHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appHomeIntent.setAction("com.cysavex.actions.HANDLE_APP_DELETE_NOTIFICATION");
        PendingIntent appHomePendingIntent = createActivityPendingIntent(0, appHomeIntent);

        String NOTIFICATION_CHANNEL_ID = "com.cysavex.channel.APP_UPDATE";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "App update", importance);
            notificationChannel.setDescription("Subscribe to app update notification");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_svg);
        notificationBuilder.setContentTitle(getTitle());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(getBody());
        notificationBuilder.setLargeIcon(loadBitmap(getImageUrl()));
        notificationBuilder.setContentIntent(appHomePendingIntent);
        notificationBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

        // Keyed by the app id, so a later update push for the same app replaces this notification,
        // while pushes for different apps appear side by side.
        notificationManager.notify(getTag(), getAppId(), notificationBuilder.build());
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
