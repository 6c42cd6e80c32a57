/*
 * Reports sync results while the app is in the foreground. A completed sync shows a short toast,
 * and a failed one starts ErrorDialog with the heading, a fixed message, the payload's error text,
 * the payload itself and icon ids. The heading falls back to a fixed string unless the payload
 * carries form data, whose title replaces it.
 */
package com.cysavex.Sync.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cysavex.R;
import com.cysavex.Sync.SyncPayload;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.ToastHelper;

public class ErrorDialogSyncHandler implements SyncStatusHandler {
  /**
   * Captured once at construction and used to build and start every dialog intent.
   */
  private Context context;

  public ErrorDialogSyncHandler() {
    context = Cysavex.getContext();
  }

  /**
   * Example: with formData present and titled "Form upload", the dialog title becomes "Form
   * upload" instead of "App sync failed".
   */
  private void launchAppErrorDialog(SyncPayload syncPayload) {

    String heading = "App sync failed";
    if (syncPayload.formData != null) {
      heading = syncPayload.formData.getTitle();
    }
    Intent intent = new Intent(context, ErrorDialog.class);
    intent.putExtra("com.cysavex.extras.TITLE", heading);
    intent.putExtra("com.cysavex.extras.MESSAGE", "App not synced, please try again later or report us");
    intent.putExtra("com.cysavex.extras.DETAILS", syncPayload.errorMessage);
    intent.putExtra("com.cysavex.extras.SYNC_STATUS_OBJECT", syncPayload);
    intent.putExtra("com.cysavex.extras.MAIN_IMAGE", R.drawable.ic_cloud);
    intent.putExtra("com.cysavex.extras.CHILD_IMAGE", R.drawable.ic_red_circular_cross);
    // NEW_TASK lets startActivity succeed from a context that is not an activity. SINGLE_TOP sends
    // a repeat failure to the existing ErrorDialog's onNewIntent when it is on top.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private void showAppSyncToast(SyncPayload syncPayload) {
    showToast("Apps synced successfully");
  }

  private void launchDataErrorDialog(SyncPayload syncPayload) {

    String heading = "Data sync failed";
    if (syncPayload.formData != null) {
      heading = syncPayload.formData.getTitle();
    }
    Intent intent = new Intent(context, ErrorDialog.class);
    intent.putExtra("com.cysavex.extras.TITLE", heading);
    intent.putExtra("com.cysavex.extras.MESSAGE", "Data not synced, please try again later or report us");
    intent.putExtra("com.cysavex.extras.DETAILS", syncPayload.errorMessage);
    intent.putExtra("com.cysavex.extras.SYNC_STATUS_OBJECT", syncPayload);
    intent.putExtra("com.cysavex.extras.MAIN_IMAGE", R.drawable.ic_cloud);
    intent.putExtra("com.cysavex.extras.CHILD_IMAGE", R.drawable.ic_red_circular_cross);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }


  private void showDataSyncToast(SyncPayload syncPayload) {
    showToast("Data synced successfully");
  }

  /**
   * Posting to the main looper lets sync code on worker threads show a toast, which needs a looper
   * thread.
   */
  private void showToast(String message) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> new ToastHelper(Cysavex.getContext()).showShortMessage(message));
  }

  /**
   * The complete flag alone chooses the toast or the error dialog. Payload details are not
   * otherwise inspected here.
   */
  @Override
  public void notifyAppSync(SyncPayload syncPayload) {
    if (syncPayload.complete) {
      showAppSyncToast(syncPayload);
    } else {
      launchAppErrorDialog(syncPayload);
    }
  }

  @Override
  public void notifyDataSync(SyncPayload syncPayload) {
    if (syncPayload.complete) {
      showDataSyncToast(syncPayload);
    } else {
      launchDataErrorDialog(syncPayload);
    }
  }
}
