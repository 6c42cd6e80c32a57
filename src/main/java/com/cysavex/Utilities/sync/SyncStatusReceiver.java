/*
 * Dispatches sync-status broadcasts to empty hooks: an intent with the status-changed action is
 * matched on its status extra and handed to the one matching protected method. Subclasses override
 * only the hooks they need, and onReceive is final so the dispatch itself cannot be replaced.
 */
package com.cysavex.Utilities.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncStatusReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    // Extract action
    final String action = intent.getAction();

    // Check if it is the right action
    if ("com.cysavex.actions.SYNC_STATUS_CHANGED".equals(action)) {
      // The status extra must be present, because switching on a null String throws
      // NullPointerException.
      String status = intent.getStringExtra("com.cysavex.extras.SYNC_STATUS");

      // Each of the thirteen status strings maps to exactly one hook; an unrecognised status, or
      // any other action, is ignored without error.
      switch (status) {
        case "dataSyncStarted":
          onDataSyncStarted(intent);
          break;
        case "dataSyncInProgress":
          onDataSyncInProgress(intent);
          break;
        case "dataSyncCompleted":
          onDataSyncCompleted(intent);
          break;
        case "appSyncStarted":
          onAppSyncStarted(intent);
          break;
        case "appSyncInProgress":
          onAppSyncInProgress(intent);
          break;
        case "appSyncCompleted":
          onAppSyncCompleted(intent);
          break;
        case "dataSyncFailed":
          onDataSyncFailed(intent);
          break;
        case "appSyncFailed":
          onAppSyncFailed(intent);
          break;
        case "syncEnded":
          onSyncEnded(intent);
          break;
        case "syncUpdateBadges":
          onSyncBadgesUpdate(intent);
          break;
        case "appSyncDownloadedApps":
          onAppSyncDownloadedApps(intent);
          break;
        case "dismissSyncDialog":
          onDismissSyncDialog(intent);
          break;
        case "inAppReview":
          onInAppReview(intent);
          break;
      }
    }
  }

  /**
   * Every hook is a no-op by default and receives the whole intent, so overrides can read
   * status-specific extras such as data sync progress.
   */
  protected void onAppSyncCompleted(Intent intent) {}

  protected void onAppSyncFailed(Intent intent) {}

  protected void onAppSyncInProgress(Intent intent) {}

  protected void onAppSyncStarted(Intent intent) {}

  protected void onDataSyncCompleted(Intent intent) {}

  protected void onDataSyncFailed(Intent intent) {}

  protected void onDataSyncInProgress(Intent intent) {}

  protected void onDataSyncStarted(Intent intent) {}

  protected void onDismissSyncDialog(Intent intent) {}

  protected void onAppSyncDownloadedApps(Intent intent) {}

  protected void onInAppReview(Intent intent) {}

  protected void onSyncEnded(Intent intent) {}

  protected void onSyncBadgesUpdate(Intent intent) {}
}
