/*
 * Shows a modal sync-progress dialog that follows sync status broadcasts on the local broadcast
 * manager. On construction it inflates its layout, registers two receivers and broadcasts a status
 * query. The answer sets the initial text and progress mode, and later status-change broadcasts
 * update the text and progress bar. App sync phases use an indeterminate bar and data sync phases
 * a determinate one. The dialog dismisses itself when app sync completes or a dismiss status
 * arrives, and dismissal unregisters both receivers.
 */
package com.cysavex.Utilities.sync;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.CommonUtils;
import com.cysavex.R;

public class SyncStatusDialog extends Dialog {
  private TextView statusText;
  private ProgressBar progressBar;
  /**
   * Created at field initialisation, before the constructor body runs setUpDialog, so the views it
   * touches are assigned before it is registered.
   */
  private BroadcastReceiver syncStatusReceiver = new SyncStatusReceiver() {
    @Override
    protected void onAppSyncCompleted(Intent intent) {
      statusText.setText(R.string.label_sync_dialog_status_app_sync_completed);
      // The isShowing check avoids dismissing a dialog that is not on screen, for example when
      // completion arrives before show().
      if (isShowing()) dismiss();
    }

    @Override
    protected void onAppSyncInProgress(Intent intent) {
      statusText.setText(R.string.label_sync_dialog_status_app_sync_in_progress);
    }

    @Override
    protected void onAppSyncStarted(Intent intent) {
      statusText.setText(R.string.label_sync_dialog_status_app_sync_started);
      progressBar.setIndeterminate(true);
    }

    @Override
    protected void onDataSyncCompleted(Intent intent) {
      statusText.setText(R.string.label_sync_dialog_status_data_sync_completed);
    }

    @Override
    protected void onDataSyncInProgress(Intent intent) {
      statusText.setText(R.string.label_sync_dialog_status_data_sync_in_progress);
      // The float progress is rounded to the nearest int for the bar, so 42.6 becomes 43; a
      // missing extra gives 0.
      float dataSyncProgres = intent.getFloatExtra("com.cysavex.extras.DATA_SYNC_PROGRESS", 0);
      progressBar.setProgress(Math.round(dataSyncProgres));
    }

    @Override
    protected void onDataSyncStarted(Intent intent) {
      statusText.setText(R.string.label_sync_dialog_status_data_sync_started);
      // Data sync switches the bar to determinate so that the progress values from in-progress
      // broadcasts are displayed.
      progressBar.setIndeterminate(false);
    }

    @Override
    protected void onDismissSyncDialog(Intent intent) {
      if (isShowing()) dismiss();
    }
  };
  /**
   * Handles the reply to the query sent in setUpDialog; a missing or blank lastSyncStatus leaves
   * the placeholder text in place.
   */
  private BroadcastReceiver queryAnswerReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) return;
      if (intent.hasExtra("lastSyncStatus")) {
        String lastSyncStatus = intent.getStringExtra("lastSyncStatus");

        if (CommonUtils.isBlank(lastSyncStatus)) return;
        try {
          statusText.setText(getStatusTextResId(lastSyncStatus));

          // A status in neither group, such as dismissSyncDialog, changes only the text and leaves
          // the bar's mode as it was.
          if (isAppSyncStatus(lastSyncStatus)) progressBar.setIndeterminate(true);
          else if (isDataSyncStatus(lastSyncStatus)) progressBar.setIndeterminate(false);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  };

  public SyncStatusDialog(Context context, int themeResId) {
    super(context, themeResId);
    setUpDialog();
  }

  public static SyncStatusDialog create(Context context) {
    return new SyncStatusDialog(context, R.style.Dialog);
  }

  /**
   * Maps a status to its label. dismissSyncDialog shares the app-sync in-progress label, and any
   * unknown status, such as syncEnded, falls back to the app-sync completed label.
   */
  private int getStatusTextResId(String lastSyncStatus) {
    switch (lastSyncStatus) {
      case "dataSyncStarted":
        return R.string.label_sync_dialog_status_data_sync_started;
      case "dataSyncInProgress":
        return R.string.label_sync_dialog_status_data_sync_in_progress;
      case "dataSyncCompleted":
        return R.string.label_sync_dialog_status_data_sync_completed;
      case "appSyncStarted":
        return R.string.label_sync_dialog_status_app_sync_started;
      case "appSyncInProgress":
      case "dismissSyncDialog":
        return R.string.label_sync_dialog_status_app_sync_in_progress;
      case "appSyncCompleted":
        return R.string.label_sync_dialog_status_app_sync_completed;
      default:
        return R.string.label_sync_dialog_status_app_sync_completed;
    }
  }

  private void setUpDialog() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.custom_app_sync);
    statusText = (TextView) findViewById(R.id.custom_app_sync_status_text);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    statusText.setText("Checking sync status");

    // Receivers are registered before the query is sent so that the answer broadcast has a
    // listener when it is delivered.
    registerReceivers();
    sendStatusQuery();

    // The receivers stay registered from construction until the dialog is dismissed.
    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        unregisterReceivers();
      }
    });
  }

  private boolean isAppSyncStatus(String status) {
    return "appSyncStarted".equals(status)
        || "appSyncInProgress".equals(status)
        || "appSyncCompleted".equals(status);
  }

  private boolean isDataSyncStatus(String status) {
    return "dataSyncStarted".equals(status)
        || "dataSyncInProgress".equals(status)
        || "dataSyncCompleted".equals(status);
  }

  private void registerReceivers() {
    IntentFilter syncStatusFilter = new IntentFilter();
    syncStatusFilter.addAction("com.cysavex.actions.SYNC_STATUS_CHANGED");
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncStatusReceiver, syncStatusFilter);

    IntentFilter queryAnswerFilter = new IntentFilter();
    queryAnswerFilter.addAction("com.cysavex.actions.QUERY_ANSWER");
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(queryAnswerReceiver, queryAnswerFilter);
  }

  private void sendStatusQuery() {
    Intent intent = new Intent();
    intent.putExtra("lastSyncStatus", "");
    intent.setAction("com.cysavex.actions.QUERY");
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
  }

  private void unregisterReceivers() {
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncStatusReceiver);
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(queryAnswerReceiver);
  }
}
