package com.cysavex.Sync.remind;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cysavex.Sync.SyncService;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.AppHelpers;

/**
 * A dialog to remind user to Sync data. This dialog
 * will only be used when app is foreground mode.
 */
public class ForegroundSyncReminder implements SyncReminder {

    @Override
    public void show() {
        // Without a network the user could not act on the reminder, so none is scheduled.
        if (!AppHelpers.isNetworkConnected()) return;

        // sync data is already running?
        if (SyncService.isSyncRunning()) return;

        // show popup with a delay of 5 seconds
        long delay = 5 * 1000; // 5 seconds in milliseconds
        Handler handler = new Handler(Looper.getMainLooper());
        // Counts are read when the delay ends, not now, so a sync finishing in the meantime can
        // cancel the popup.
        handler.postDelayed(() -> {
            String title = SyncReminderText.getTitle();
            String message = SyncReminderText.getCountSummary();

            if (message.isEmpty()) {
                return;
            }

            Intent intent = new Intent(Cysavex.getContext(), SyncDataDialog.class);
            intent.putExtra("com.cysavex.TITLE", title);
            intent.putExtra("com.cysavex.Message", message);
            // NEW_TASK is needed to start an activity from the application context; SINGLE_TOP
            // routes repeats to onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Cysavex.getContext().startActivity(intent);

        }, delay);
    }
}
