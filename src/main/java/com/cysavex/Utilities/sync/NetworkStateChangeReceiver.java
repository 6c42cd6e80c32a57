package com.cysavex.Utilities.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util.AppHelpers;
import com.cysavex.Sync.remind.SyncReminderSelector;

/**
 * Reminds the user to sync when the device goes from offline to online while a user is logged in; the
 * state lives in this receiver instance only.
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {
    private boolean wasOnline = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean isOnline = AppHelpers.isNetworkConnected();

        // Repeated broadcasts with no change in connectivity are ignored, so one reconnect starts
        // at most one sync.
        if (wasOnline == isOnline) return;

        wasOnline = isOnline;

        // wasOnline is updated before this check, so going offline is still recorded and the next
        // reconnect counts as a change.
        if (!isOnline) return;

        final SharedPreferences preferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        final boolean isLoggedIn = preferences.getBoolean("isLoggedIn", false);

        if (!isLoggedIn) return;

        new SyncReminderSelector().selectReminder().show();
    }
}
