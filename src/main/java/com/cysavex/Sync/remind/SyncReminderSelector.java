package com.cysavex.Sync.remind;

import com.cysavex.Utilities.audiorecorder.Cysavex;

/**
 * Selecting the Appropriate way Notifier or Dialogue as per the app is background
 * or foreground mode.
 */
public class SyncReminderSelector {

    private SyncReminder reminder;

    public SyncReminder selectReminder() {
        // The choice is made on every call, so the same selector follows the app between
        // background and foreground.
        if (Cysavex.isAppBackground()) {
            reminder = new SyncReminderNotifier();
        } else {
            reminder = new ForegroundSyncReminder();
        }
        return reminder;
    }
}
