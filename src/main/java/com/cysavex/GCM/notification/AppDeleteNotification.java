/*
 * Handles a push saying an app was deleted. onPrepare records an in-app "app deleted" entry
 * through NotificationHelper when the app is still in the local database. postNotification shows a
 * system notification that opens ActHome with the app id attached. Unlike the data-clear handler,
 * it sends no local broadcast.
 */
package com.cysavex.GCM.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cysavex.Acts.ActHome;
import com.cysavex.GCM.NotificationHelper;
import com.cysavex.Models.AppInfo;
import com.cysavex.R;

import app.database.AndromedaDataManager;

public class AppDeleteNotification extends BaseNotification {
    private String imageUrl;

    public AppDeleteNotification(Context context) {
        super(context);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onPrepare() {
        // The full AppInfo is fetched before the entry is written because
        // addAppDeletedNotification takes the record, not the id. When the app is not stored, the
        // lookup returns null and the entry is silently skipped.
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        AppInfo app = dataManager.getAppInfoById(appId);
        dataManager.finalizeCacheHelper();

        if(app != null) {
            new NotificationHelper(context).addAppDeletedNotification(app);
        }
    }

    @Override
    protected void postNotification() {
        Intent appHomeIntent = new Intent(context, ActHome.class);
        appHomeIntent.setAction("com.cysavex.actions.HANDLE_APP_DELETE_NOTIFICATION");
        appHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appHomeIntent.putExtra("com.cysavex.extras.APP_ID", getAppId());
        // The pending intent comes from a task stack, so ActHome's declared parent activities are
        // placed beneath it and back navigation walks up that chain instead of leaving the app.
        androidx.core.app.TaskStackBuilder stackBuilder = androidx.core.app.TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(appHomeIntent);
        PendingIntent qrScanPendingIntent = createTaskStackPendingIntent(stackBuilder);

        String NOTIFICATION_CHANNEL_ID = "com.cysavex.channel.APP_DELETE";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "App delete", importance);
            notificationChannel.setDescription("Subscribe to app delete notification");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_svg);
        notificationBuilder.setContentTitle(getTitle());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(getBody());
        notificationBuilder.setLargeIcon(loadBitmap(getImageUrl()));
        notificationBuilder.setContentIntent(qrScanPendingIntent);
        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);

        // Uses the notification id, which RemoteNotificationFactory sets to the app id, so
        // repeated delete pushes for one app replace one another in the tray.
        notificationManager.notify(getTag(), getNotificationId(), notificationBuilder.build());
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
