/*
 * Moves every file from the legacy storage directory into the current storage directory, on the
 * IntentService worker thread. onHandleIntent sets the static migrating flag that
 * ProgressViewDialog reads, copies the files, and deletes the legacy directory only if no file
 * failed. It then clears the flag, broadcasts MIGRATION_ENDED and drops the foreground
 * notification. Progress is reported in two ways: as a foreground notification updated after each
 * file, and as local broadcasts posted to the main looper under the STORAGE_MIGRATION_STATUS
 * action.
 */
package com.cysavex.Utilities.migrations.Handler;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class SDK29StorageMigrationService extends IntentService {

    /**
     * Static so the activity can read it without binding; set and cleared by onHandleIntent on the
     * worker thread.
     */
    private static boolean migrating;

    public static boolean isMigrating() {
        return migrating;
    }

    private int NOTIFICATION_ID = 125;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public SDK29StorageMigrationService() {
        super("SDK29StorageMigration");

    }

    /**
     * Carries the completed and total counts under separate extra keys; the action is added in
     * broadcastStatus.
     */
    private void sendProgress(int completed, int total) {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.MIGRATION_COMPLETED_COUNT", completed);
        intent.putExtra("com.cysavex.extras.EXTRA_MIGRATION_TOTAL_COUNT", total);
        broadcastStatus(intent);
    }

    private void broadcastStatus(final Intent intent) {
        // Posted to the main looper, so sendBroadcastSync runs receivers there rather than on the
        // worker thread; the action is set inside the runnable just before sending.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                intent.setAction("com.cysavex.extras.STORAGE_MIGRATION_STATUS");
                LocalBroadcastManager.getInstance(SDK29StorageMigrationService.this).sendBroadcastSync(intent);
            }
        });
    }

    /**
     * Calling startForeground again with the same id replaces the shown notification, which is how
     * each call updates the count.
     */
    private void showNotification(String text, int completed, int total) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "com.cysavex.channel.STORAGE_MIGRATION";
        // Notification channels exist only from API 26; creating one with an existing id again
        // does not duplicate it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Directory migration in progress",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Show progress of Directory migration in notifications. Disabling this may cause issues in filling form.");
            if (nm != null)
                nm.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_svg);
        notificationBuilder.setContentTitle(text);
        // With a total of zero no content text is set; otherwise it reads, for example, "Migrating
        // 3 of 10".
        if (total > 0)
            notificationBuilder.setContentText(String.format(Locale.ENGLISH, "Migrating %d of %d", completed, total));
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void hideNotification() {
        stopForeground(true);
    }

    public void deleteLegacyDirectory() {
        String path = Cysavex.getLegacyStorageDirectory();
        File legacyDir = new File(path);
        if (legacyDir.exists()) {
            // File.delete removes a directory only when it is empty, and its return value is not
            // checked here.
            legacyDir.delete();
        }
    }

    // Moves every file from the legacy directory to the new storage directory.
    // Returns true if any file could not be migrated.
    public boolean migrateFiles() {
        File dir = new File(Cysavex.getLegacyStorageDirectory());
        File[] files = dir.listFiles();
        // listFiles returns null when the path is missing or is not a directory; returning false
        // counts as success, so onHandleIntent still calls deleteLegacyDirectory.
        if (files == null) {
            return false;
        }
        boolean migrationFailed = false;
        // Enters the foreground with 0 of N before the first copy.
        showNotification("Directory migration in progress", 0, files.length);

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String name = file.getName();
            // The target keeps the source name; FileOutputStream truncates an existing target, so
            // a file of the same name is overwritten.
            File toFile = new File(Cysavex.getStorageDirectory(), name);
            try {
                if (!toFile.exists())
                    toFile.createNewFile();
                // A source that vanished after listing marks the run as failed, yet it still
                // counts toward progress below.
                if (!file.exists()) {
                    migrationFailed = true;
                } else {
                    FileChannel src = new FileInputStream(file).getChannel();
                    FileChannel dst = new FileOutputStream(toFile).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
                // Runs after the copy, or right after the missing-file branch. An IOException
                // skips this delete and the progress update, so with five files and a failure on
                // the third, the reported counts are 1, 2, 4, 5.
                file.delete();
                showNotification("Directory migration in progress", i + 1, files.length);
                sendProgress(i + 1, files.length);
            } catch (IOException e) {
                e.printStackTrace();
                migrationFailed = true;
            }
        }
        return migrationFailed;
    }

    @Override
    public void onDestroy() {
        // Removes the notification even if onHandleIntent did not reach hideNotification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set before any file is touched, so a ProgressViewDialog resumed during the copy
        // registers its receiver instead of finishing.
        migrating = true;
        boolean migrationFailed = migrateFiles();
        if (!migrationFailed) {
            deleteLegacyDirectory();
        }
        // Cleared before the end broadcast, so a dialog resuming after it finishes through its
        // isMigrating() check.
        migrating = false;
        Intent endIntent = new Intent();
        endIntent.putExtra("com.cysavex.extras.MIGRATION_ENDED", true);
        broadcastStatus(endIntent);
        hideNotification();
    }
}
