/*
 * Starts SyncService with two boolean extras that select app sync and data sync, behind one of
 * three guards. The guards are a connected network; a connected network plus the online-mode
 * preference; or a connected network plus both the online-mode and auto-sync preferences. The
 * public start methods only pick the guard and the flag pair: Full sets both, App sets only apps,
 * and Data sets only data. showSyncingDataMessage adds host-app settings checks before an auto
 * data sync and shows a toast on the UI thread when the sync starts.
 */
package com.cysavex.Utilities.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.util.AppHelpers;
import app.core.settings.AppPreferences;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AppSettings;
import com.cysavex.Sync.SyncService;
import com.cysavex.Utilities.audiorecorder.Cysavex;

public class SyncStarter {
  /**
   * Returns whether the network is connected, which is also whether the service start was
   * requested.
   */
  private boolean startSyncIfOnline(boolean shouldSyncApps,
                                    boolean shouldSyncData) {
    final boolean isOnline = AppHelpers.isNetworkConnected();

    if (isOnline) {
      Intent intent = new Intent(Cysavex.getContext(), SyncService.class);
      intent.putExtra("com.cysavex.extras,SHOULD_SYNC_APPS", shouldSyncApps);
      intent.putExtra("com.cysavex.extras,SHOULD_SYNC_DATA", shouldSyncData);
      Cysavex.getContext().startService(intent);
    }

    return isOnline;
  }

  private boolean startSyncIfWifi(boolean shouldSyncApps,
                                  boolean shouldSyncData) {
    AppPreferences appPreferences = new AppPreferences(Cysavex.getContext());
    final boolean isOnline = appPreferences.isOnlineMode();

    if (AppHelpers.isNetworkConnected() && isOnline) {
      Intent intent = new Intent(Cysavex.getContext(), SyncService.class);
      intent.putExtra("com.cysavex.extras,SHOULD_SYNC_APPS", shouldSyncApps);
      intent.putExtra("com.cysavex.extras,SHOULD_SYNC_DATA", shouldSyncData);
      Cysavex.getContext().startService(intent);
    }

    return isOnline;
  }

  /**
   * Returns true only when the service start was requested; a disconnected network, online mode
   * off or auto sync off each give false.
   */
  private boolean startSyncIfAutoAllowed(boolean shouldSyncApps, boolean shouldSyncData) {
    AppPreferences appPreferences = new AppPreferences(Cysavex.getContext());
    if (!AppHelpers.isNetworkConnected()) return false;
    final boolean isAutoSync = appPreferences.isAutoSync();
    final boolean isOnline = appPreferences.isOnlineMode();

    if (!isOnline || !isAutoSync) return false;

    final Intent intent = new Intent(Cysavex.getContext(), SyncService.class);
    intent.putExtra("com.cysavex.extras,SHOULD_SYNC_APPS", shouldSyncApps);
    intent.putExtra("com.cysavex.extras,SHOULD_SYNC_DATA", shouldSyncData);
    Cysavex.getContext().startService(intent);

    return true;
  }

  public boolean startFullSync() {
    return startSyncIfOnline(true, true);
  }

  public boolean startAppSync() {
    return startSyncIfOnline(true, false);
  }

  public boolean startDataSync() {
    return startSyncIfOnline(false, true);
  }

  public boolean startFullSyncOnWifi() {
    return startSyncIfWifi(true, true);
  }

  public boolean startAppSyncOnWifi() {
    return startSyncIfWifi(true, false);
  }

  public boolean startDataSyncOnWifi() {
    return startSyncIfWifi(false, true);
  }

  public boolean startFullSyncIfAuto() {
    return startSyncIfAutoAllowed(true, true);
  }

  public boolean startAppSyncIfAuto() {
    return startSyncIfAutoAllowed(true, false);
  }

  public boolean startDataSyncIfAuto() {
    return startSyncIfAutoAllowed(false, true);
  }

  public void showSyncingDataMessage(AppInfo currentAppInfo, Context context) {
    if (currentAppInfo == null) return;

    try {
      // Stops when the host app's metadata disables data sync, before any preference or network
      // check runs.
      boolean isDataSyncDisabled = new AppSettings(currentAppInfo.getHostAppMetadata()).isDataSyncDisabled();

      if (isDataSyncDisabled) return;

      AppPreferences appPreferences = new AppPreferences(Cysavex.getContext());
      boolean isOnlineMode = appPreferences.isOnlineMode();

      if (!isOnlineMode) return;

      // The toast appears only when startDataSyncIfAuto returns true. The context must be an
      // Activity, and a ClassCastException from the cast is caught below like any other exception.
      if (AppHelpers.isNetworkConnected() && startDataSyncIfAuto()) {
        ((Activity) context).runOnUiThread(() -> AppHelpers.showToast(context, "Syncing Data"));
      }
    } catch (Exception e) {
      // Failures are only printed: the method returns normally and reports nothing to the caller.
      e.printStackTrace();
    }
  }
}
