/*
 * Posts a high-priority notification with the pending-sync count summary and a Sync Data action
 * that starts SyncService for a data-only sync. The constructor registers the notification channel
 * on Android O and later, so show() can post right after construction. When the summary is empty,
 * nothing is posted.
 */
package com.cysavex.Sync.remind;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cysavex.R;
import com.cysavex.Sync.SyncService;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CommonUtils;

/**
 * A notification to remind user to Sync data. This notification will only be
 * used when app is in background mode.
 */
public class SyncReminderNotifier implements SyncReminder {

    /**
     * Used both for the channel created in the constructor and in the notification built in
     * show(); the two must match for the notification to use this channel.
     */
    String channelId = "com.cysavex.channel.SYNC_REMINDER";

    private Context context;
    private NotificationManager notificationManager;

    public SyncReminderNotifier() {
        context = Cysavex.getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating one again with the same id updates it rather
        // than failing, so building several notifiers is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel syncReminderChannel = new NotificationChannel(
                    channelId, "Sync data reminder",
                    NotificationManager.IMPORTANCE_HIGH);
            syncReminderChannel.setDescription("Subscribe to sync data reminder notifications");

            notificationManager.createNotificationChannel(syncReminderChannel);
        }
    }

    @Override
    public void show() {
        String title = SyncReminderText.getTitle();
        String message = SyncReminderText.getCountSummary();

        if (message.isEmpty()) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher_svg);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setGroup("com.cysavex.SYNC_STATUS");
        builder.setChannelId(channelId);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent intent = new Intent(context, SyncService.class);
        // These extras ask the service to sync data but not apps.
        intent.putExtra("com.cysavex.extras,SHOULD_SYNC_APPS", false);
        intent.putExtra("com.cysavex.extras,SHOULD_SYNC_DATA", true);

        // drawable resource id of the action icon
        builder.addAction(2131231511, "Sync Data",
                CommonUtils.getServicePendingIntent(context, 0, intent));

        Notification notification = builder.build();
        // The fixed tag and id mean each call replaces the earlier reminder instead of adding
        // another one.
        notificationManager.notify("appSync", -1, notification);
    }
}
