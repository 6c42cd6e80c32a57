/*
 * Shows a high-priority alert for an admin-panel message, using the title, body and image URL that
 * RemoteNotificationFactory sets before display. onPrepare does no work, and no content intent is
 * set, so tapping the notification opens no screen.
 */
package com.cysavex.GCM.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.cysavex.R;

public class AdminPanelNotification extends BaseNotification {

    private String imageUrl;

    public AdminPanelNotification(Context context) {
        super(context);
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void postNotification() {
        // The channel id is fixed, so every admin alert shares one user-visible channel on Android
        // 8 and later; a different id would create a separate channel with its own user settings.
        String NOTIFICATION_CHANNEL_ID = "com.cysavex.channel.ADMIN_PANEL_NOTIFICATION";

        // NotificationChannel exists only from API 26; on older devices the builder ignores the
        // channel id, and the priority set below decides how intrusive the alert is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Admin Panel Notification", importance);
            notificationChannel.setDescription("Subscribe to admin panel notification");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_svg);
        notificationBuilder.setContentTitle(getTitle());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(getBody());
        notificationBuilder.setLargeIcon(loadBitmap(getImageUrl()));
        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);
        // Posting with the same tag and id as a notification already shown replaces it rather than
        // adding a second one.
        notificationManager.notify(getTag(), getNotificationId(), notificationBuilder.build());
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
