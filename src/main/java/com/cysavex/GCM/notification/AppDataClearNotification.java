/*
 * Handles a push saying an app's data was cleared. onPrepare looks the app up in the local
 * database, records an in-app entry for it and broadcasts the app-clear-data action.
 * postNotification then shows a system notification that opens that app's home screen. The app id,
 * title, body and icon URL are set by RemoteNotificationFactory before either method runs.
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

public class AppDataClearNotification extends BaseNotification {

    private String imageUrl;

    public AppDataClearNotification(Context context) {
        super(context);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    protected void onPrepare() {
        // The cache helper is opened and closed around the single lookup. A null record skips the
        // entry, but the broadcast below still goes out.
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        AppInfo app = dataManager.getAppInfoById(appId);
        dataManager.finalizeCacheHelper();

        if(app != null) {
            new NotificationHelper(context).addAppDataClearedNotification(app);
        }

        sendBroadcast("com.cysavex.actions.APP_CLEAR_DATA");
    }

    @Override
    protected void postNotification() {
        Intent appHomeIntent = new Intent(context, ActAppHomeNew.class);
        appHomeIntent.putExtra("com.cysavex.extras.APP_ID", getAppId());
        // With CLEAR_TOP and SINGLE_TOP, an ActAppHomeNew already in the task receives this intent
        // instead of a new copy being stacked, and activities above it are closed.
        appHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appHomeIntent.setAction("com.cysavex.actions.HANDLE_APP_DATA_CLEAR_NOTIFICATION");
        PendingIntent appHomePendingIntent = createActivityPendingIntent(0, appHomeIntent);

        String NOTIFICATION_CHANNEL_ID = "com.cysavex.channel.APP_DATA_CLEAR";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "App update", importance);
            notificationChannel.setDescription("App data clear notification");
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
        // The app id doubles as the notification id, so a second data-clear push for the same app
        // replaces the earlier notification instead of adding one.
        notificationManager.notify(getTag(), getAppId(), notificationBuilder.build());
    }
}
