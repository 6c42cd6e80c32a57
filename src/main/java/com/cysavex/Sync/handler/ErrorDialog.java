/*
 * Shows a sync error in a custom alert dialog and acts on the user's choice. onCreate reads the
 * title, details, icons and an optional SyncPayload from the launching intent and builds the
 * dialog with retry and cancel buttons. When the payload's form data has error code AX_ERR_105,
 * both buttons only broadcast an OK or cancel result carrying the form details. For any other
 * error, retry re-enqueues file downloads for stored done and draft records and then asks
 * SyncStarter to start a full sync. Broadcasts go through the main-looper handler, and onNewIntent
 * refreshes the message text when the activity is reused.
 */
package com.cysavex.Sync.handler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.R;
import com.cysavex.Sync.SyncPayload;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.progress.FileDownloadManager;
import com.cysavex.Utilities.downloader.progress.DownloadRequest;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.custom.CustomAlertDialog;

import app.database.AndromedaDataManager;
import app.network.sync.DataSyncHelper;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.FileUrlCollector;
import app.util.NoInternetDialogHelper;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Activity that shows a sync error dialog and reports the user's choice back through a broadcast
 * with action com.cysavex.DIALOG_CLICK_RECEIVER.
 */
public class ErrorDialog extends AppCompatActivity {
  /**
   * Looked up in the created dialog by android.R.id.message. The lookup may return null, which is
   * why updateMessage checks it.
   */
  private TextView messageView;
  /**
   * Bound to the main looper, so broadcasts posted from a click or from any other thread are sent
   * on the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Sets the action inside the runnable just before sending. sendBroadcastSync runs every
   * registered local receiver before it returns, so receivers finish within this main-thread task.
   */
  private void postBroadcast(final Intent intent) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        intent.setAction("com.cysavex.DIALOG_CLICK_RECEIVER");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ErrorDialog.this)
            .sendBroadcastSync(intent);
      }
    });
  }

  /**
   * Receivers tell the two results apart only by the DIALOG_CLICK_STATUS extra. DATA carries the
   * form details that the click handlers pass in.
   */
  private void sendCancelBroadcast(String data) {
    Intent intent = new Intent();
    intent.putExtra("com.cysavex.extras.DATA", data);
    intent.putExtra("com.cysavex.extras.DIALOG_CLICK_STATUS", "com.cysavex.DIALOG_ACTION_CANCEL");
    postBroadcast(intent);
  }

  private void sendOkBroadcast(String data) {
    Intent intent = new Intent();
    intent.putExtra("com.cysavex.extras.DATA", data);
    intent.putExtra("com.cysavex.extras.DIALOG_CLICK_STATUS", "com.cysavex.DIALOG_ACTION_OK");
    postBroadcast(intent);
  }

  /**
   * Runs synchronously on the calling thread: it shows a loading dialog, loads done and draft
   * records, and enqueues one DownloadRequest per usable record. Any exception is printed by the
   * outer catch and the method returns normally.
   */
  private void retryFailedDownloads() {
    try {
      ProgressDialog dialog = CommonUtils.createLoadingDialog(this, getString(R.string.msg_checking_non_downloaded_files_to_sync_if_any));
      dialog.show();

      AndromedaDataManager mgr = new AndromedaDataManager(Cysavex.getContext());
      mgr.initCacheHelper();
      JSONArray dFails = mgr.getDoneRecordsJson();
      JSONArray nFails = mgr.getDraftRecordsJson();

      // Uids from the done and draft record arrays are merged into one list, which
      // getRecordsByUids resolves to records.
      List<String> fAfoIds = DataSyncHelper.getAfoIds(dFails);
      fAfoIds.addAll(DataSyncHelper.getAfoIds(dFails));
      fAfoIds.addAll(DataSyncHelper.getAfoIds(nFails));

      FileDownloadManager fileDownloadManager = new FileDownloadManager();

      for (AssetFormObject afo : mgr.getRecordsByUids(fAfoIds)) {
        // Records with no field JSON have no file URLs to collect and are skipped.
        if (afo == null || afo.getFieldValueJson() == null) {
          continue;
        }

        // Only the map's values are used, as the URL list. Every collected value is queued and
        // logged, and no check here tells whether a file is already present locally.
        Map<String, String> fileUrls = FileUrlCollector.parseEntityForTest(afo.getFieldValueJson());
        List<String> nonDownloaded = new ArrayList<>();
        for (Map.Entry<String, String> entry : fileUrls.entrySet()) {
          Logger.error(
              "ErrorDialog", "Retrying file = " + entry.getValue());
          nonDownloaded.add(entry.getValue());
        }
        // The record uid is used both as the request name and as the queue key passed to enqueue.
        DownloadRequest request = new DownloadRequest();
        request.setName(afo.getUid());
        request.setFiles(nonDownloaded);
        // A SecurityException from enqueue is logged and the loop goes on with the next record.
        try {
          fileDownloadManager.enqueue(afo.getUid(), request);
        } catch (SecurityException e) {
          e.printStackTrace();
          Logger.error("ErrorDialog", "Error while downloading files on retry.");
        }
      }


      dialog.dismiss();

      mgr.close();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the text as message, then "\nDetails:\n", then details. For example, "Retry later" and
   * "timeout" give "Retry later\nDetails:\ntimeout". A missing extra is concatenated as "null".
   */
  private void updateMessage() {
    Intent intent = getIntent();
    String title = intent.getStringExtra("com.cysavex.extras.TITLE");
    String message = intent.getStringExtra("com.cysavex.extras.MESSAGE");
    String details = intent.getStringExtra("com.cysavex.extras.DETAILS");

    if (messageView != null) {
      messageView.setText(message + "\nDetails:\n" + details);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String title = intent.getStringExtra("com.cysavex.extras.TITLE");
    String message = intent.getStringExtra("com.cysavex.extras.MESSAGE");
    String details = intent.getStringExtra("com.cysavex.extras.DETAILS");
    // Both icons fall back to the cloud and red-cross drawables when the launcher omits them.
    int icon = intent.getIntExtra("com.cysavex.extras.MAIN_IMAGE", R.drawable.ic_cloud);
    int childIcon = intent.getIntExtra("com.cysavex.extras.CHILD_IMAGE", R.drawable.ic_red_circular_cross);
    // Stays null when the extra is absent, so both click handlers null-check it before reading
    // formData.
    SyncPayload syncPayload = (SyncPayload) intent.getSerializableExtra("com.cysavex.extras.SYNC_STATUS_OBJECT");

    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(details);
    builder.setIcon(icon);
    builder.setChildIcon(childIcon);
    builder.setPositiveButton(R.string.dialog_sync_error_retry_sync, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        // Without a network, only the no-internet screen is shown; no retry or sync is attempted.
        if (!AppHelpers.isNetworkConnected()) {
          NoInternetDialogHelper.showNoInternetErrorActivity();
        } else {
          // AX_ERR_105 is handled entirely by the receiver of the OK broadcast. The return skips
          // the download retry and the sync start.
          if (syncPayload != null && syncPayload.formData != null && syncPayload.formData.getErrorCode().equals("AX_ERR_105")) {
            sendOkBroadcast(syncPayload.formData.getDetails());
            finish();
            return;
          }
          // The download retry completes synchronously before the sync is started.
          retryFailedDownloads();
          new SyncStarter().startFullSyncIfAuto();
          finish();
        }


      }
    });
    builder.setNegativeButton(R.string.dialog_sync_error_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // For other error codes, cancel only finishes the activity without broadcasting.
        if (syncPayload != null && syncPayload.formData != null && syncPayload.formData.getErrorCode().equals("AX_ERR_105")) {
          sendCancelBroadcast(syncPayload.formData.getDetails());
        }
        finish();
      }
    });
    // Finishing on dismiss keeps the activity from outliving its dialog.
    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        finish();
      }
    });

    // The title and message views are looked up in the created dialog. The title view is fetched
    // but not used afterwards.
    Dialog dialog = builder.create();
    TextView titleView = dialog.findViewById(android.R.id.title);
    messageView = dialog.findViewById(android.R.id.message);
  }

  /**
   * Launched with SINGLE_TOP by ErrorDialogSyncHandler, a later error while this activity is on
   * top arrives here instead of creating a new instance.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    updateMessage();
  }
}
