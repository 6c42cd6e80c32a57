/*
 * Handles system download-complete broadcasts. It sets HttpClient's shared finished flag when the
 * completed id is the one HttpClient tracks. For a download the manager reports as successful, it
 * also sends an app-local broadcast carrying the id and status. Debug output goes to Logcat only
 * while Cysavex.logCat is on.
 */
package com.cysavex.Utilities.downloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.response.HttpClient;
import app.logging.Logger;

public class
DownloadCompletionReceiver extends BroadcastReceiver {

    public DownloadCompletionReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Cysavex.logCat) {
            Log.d("Final", "DownloadCompletionReceiver");
        }
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "android.intent.action.DOWNLOAD_COMPLETE":
                    // Falls back to 0 when the intent carries no download id extra.
                    long downloadId = intent.getLongExtra("extra_download_id", 0L);
                    if (Cysavex.logCat) {
                        Log.d("Final", "DownloadCompletionReceiver id = " + String.valueOf(downloadId));
                    }
                    // The shared flag is set before the status check, so HttpClient sees its
                    // download as finished whether it succeeded or failed.
                    if(HttpClient.downloadId == downloadId){
                        HttpClient.downloadFinished = true;
                    }
                    // Queries the manager by id; an id with no row yields a default status of 0,
                    // which is not forwarded.
                    DownloadStatus downloadStatus = DownloadManagerHelper.queryDownloadStatus(downloadId);
                    if (downloadStatus.status == DownloadManager.STATUS_SUCCESSFUL) {
                        Intent forwardIntent = new Intent();
                        forwardIntent.setAction("com.cysavex.actions.DOWNLOAD_STATUS_UPDATE");
                        forwardIntent.putExtra("com.cysavex.extras.DOWNLOAD_ID", downloadId);
                        forwardIntent.putExtra("com.cysavex.extras.DOWNLOAD_STATUS", downloadStatus.status);
                        // LocalBroadcastManager delivers only to receivers registered inside this
                        // app process.
                        LocalBroadcastManager.getInstance(Cysavex.getContext()).sendBroadcast(forwardIntent);
                    }

                    // Logged for every DOWNLOAD_COMPLETE action, whatever the download's outcome.
                    Logger.debug("DownloadCR", "Download Completed");
            }
        }
    }
}
