/*
 * Builds one ProgressIndicator around the given menu action view, and its start and stop methods
 * forward to it unchanged.
 */
package app.core.util;

import android.view.View;

import app.util.ProgressIndicator;

/**
 * Spins the sync menu item's action view while a sync runs, as ActHome does.
 */
public class SyncMenuHelper {

    private final ProgressIndicator indicator;

    public SyncMenuHelper(View menuActionView) {
        indicator = new ProgressIndicator(menuActionView);
    }

    public void startSyncAnimation() {
        indicator.start();
    }

    public void stopSyncAnimation() {
        indicator.stop();
    }
}
