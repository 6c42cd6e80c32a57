/*
 * Provides an overlay view that lets the user start, follow and cancel a single DownloadManager
 * download into Cysavex's storage directory. startOrResumeDownload decides whether to enqueue,
 * adopt an existing download or treat the file as already present. subscribeProgress then polls
 * the status each second on the main thread through ProgressPoller, flipping between start and
 * progress states until the download fails or succeeds. The completion listener is told when the
 * download finishes or the file already exists. A SecurityException on enqueue reveals a panel
 * whose button opens the app's settings page.
 */
package com.cysavex.Utilities.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import java.io.File;

import app.logging.Logger;

public class DownloadOverlay extends FrameLayout implements View.OnClickListener {

    /**
     * Black at alpha 0xB3, about 70% opaque, so the content underneath shows dimly.
     */
    private static final int OVERLAY_COLOR = Color.parseColor("#B3000000");

    /**
     * Bound to the main looper so polls run on the UI thread, where the progress bar and flipper
     * may be changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks in unsubscribeProgress can find and drop a pending
     * poll.
     */
    private Runnable progressRunnable = new ProgressPoller();

    /**
     * Starts at 0 and is set by startOrResumeDownload, to -1 when no entry exists but the file
     * does; a SecurityException leaves it unchanged.
     */
    private long downloadId;

    /**
     * ProgressPoller reposts itself only while this is true.
     */
    private boolean subscribed;

    /**
     * Child 0 is the start state and child 1 the progress state.
     */
    private AXViewFlipper stateFlipper;


    private ImageView startImageView;
    private ImageView cancelImageView;
    private ProgressBar progressBar;
    private Button permissionButton;
    private View permissionMissingView;

    /**
     * Kept so the start button can call startOrResumeDownload again with the same values.
     */
    private String downloadUrl;
    private String fileName;

    private DownloadCompletionListener completionListener;

    private static String TAG = "DownloadOverlay";

    /**
     * A failed download returns to the start state and is removed, success stops polling and
     * notifies, and pending, paused or running repost after 1000 ms; any other status, such as 0
     * when no row exists, ends polling without a state change.
     */
    private class ProgressPoller implements Runnable {

        @Override
        public void run() {
            DownloadStatus status = DownloadManagerHelper.queryDownloadStatus(downloadId);
            progressBar.setProgress(status.progress);

            switch (status.status) {
                case DownloadManager.STATUS_FAILED: {
                    showStartState();
                    DownloadManagerHelper.removeDownload(downloadId);
                    Logger.debug(TAG, "Download Failed");
                    break;
                }

                case DownloadManager.STATUS_SUCCESSFUL: {
                    unsubscribeProgress();
                    notifyCompletion();
                    Logger.debug(TAG, "Download Completed " + downloadId);
                    break;
                }

                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING: {
                    showProgressState();
                    // Clearing subscribed during success or cancel stops this chain from posting
                    // again.
                    if (subscribed) {
                        handler.postDelayed(DownloadOverlay.this.progressRunnable,
                                1000
                        );
                    }
                    break;
                }
            }

        }
    }

    /**
     * Used when the overlay is declared in XML; onFinishInflate then binds the child views.
     */
    public DownloadOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void hideView() {
        this.setVisibility(INVISIBLE);
    }


    private void hidePermissionMessage() {
        permissionMissingView.setVisibility(GONE);
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );

        // Passing this as root attaches the inflated children directly to this FrameLayout.
        layoutInflater.inflate(R.layout.custom_download_overlay, this);

    }

    private void notifyCompletion() {
        if (completionListener != null) {
            completionListener.onDownloadComplete();
        }
    }

    /**
     * Removal also deletes any partial file; the overlay stays visible with a zeroed bar so the
     * user can start again.
     */
    private void cancelDownload() {
        DownloadManagerHelper.removeDownload(downloadId);
        showView();
        unsubscribeProgress();
        progressBar.setProgress(0);
        Logger.debug(TAG, "Cancelled download");
    }

    /**
     * showView runs after startOrResumeDownload, so the overlay ends up visible even when that
     * call hid it for an existing file.
     */
    private void startDownload() {
        startOrResumeDownload(downloadUrl, fileName);
        showView();
        subscribeProgress();
        Logger.debug(TAG, "Starting download");
    }

    private void showProgressState() {
        stateFlipper.setDisplayedChild(1);
    }

    private void showView() {
        this.setVisibility(VISIBLE);
    }

    private void showPermissionMessage() {
        permissionMissingView.setVisibility(VISIBLE);
    }

    private void showStartState() {
        stateFlipper.setDisplayedChild(0);
    }

    public long getDownloadId() {
        return downloadId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startDownloadImageView: {
                startDownload();
                // Switches to the progress state at once rather than waiting for the first poll.
                showProgressState();
                break;
            }
            case R.id.cancelDownloadImageView: {
                cancelDownload();
                showStartState();
                break;
            }
            case R.id.btnNavPermission: {
                // Opens this app's system details page, where the user can grant the missing
                // permission.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", permissionButton.getContext().getPackageName(), null);
                intent.setData(uri);
                permissionButton.getContext().startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These views must exist in custom_download_overlay, or the listener calls below fail on
        // null.
        stateFlipper = (AXViewFlipper) findViewById(R.id.downloadStateFlipper);
        startImageView = (ImageView) findViewById(R.id.startDownloadImageView);
        cancelImageView = (ImageView) findViewById(R.id.cancelDownloadImageView);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        permissionButton = (Button) findViewById(R.id.btnNavPermission);
        permissionMissingView = findViewById(R.id.llPermissionMissing);


        startImageView.setOnClickListener(this);
        cancelImageView.setOnClickListener(this);
        permissionButton.setOnClickListener(this);

        this.setBackgroundColor(OVERLAY_COLOR);
    }

    /**
     * Call this when the screen no longer needs the download overlay
     */
    public void hide() {
        hideView();
    }

    /**
     * Looks up the manager entry by file name and checks the file on disk. It enqueues when
     * neither exists, removes and re-enqueues when the entry succeeded but the file is gone, and
     * otherwise adopts the existing id. It then hides and notifies if complete, or else shows the
     * overlay.
     */
    public void startOrResumeDownload(String url, String fileName) {

        this.downloadUrl = url;
        this.fileName = fileName;
        File file = new File(Cysavex.getStorageDirectory(), fileName);
        // Lookup is by the last path segment of the download URI.
        long existingDownloadId = DownloadManagerHelper.findDownloadIdByUri(fileName);
        if(existingDownloadId==-1 && !file.exists()){
            Logger.debug(TAG, "(Download Not found and File Not Found) Starting Download");
            try {
                downloadId = DownloadManagerHelper.enqueueDownload(Uri.parse(downloadUrl), Cysavex.getStorageDirectory(), fileName);
                hidePermissionMessage();
            } catch (SecurityException e) {
                showPermissionMessage();
            }
        } else {
            DownloadStatus downloadStatus = DownloadManagerHelper.queryDownloadStatus(existingDownloadId);
            if(downloadStatus.status == DownloadManager.STATUS_SUCCESSFUL && !file.exists()){
                Logger.debug(TAG, "(Download found with=SUCCESS and File Not Found) Starting Download");
                DownloadManagerHelper.removeDownload(existingDownloadId);
                try {
                    downloadId = DownloadManagerHelper.enqueueDownload(Uri.parse(downloadUrl), Cysavex.getStorageDirectory(), fileName);
                    hidePermissionMessage();
                } catch (SecurityException e) {
                    showPermissionMessage();
                }
            }else if(file.exists() && downloadStatus.status == DownloadManager.STATUS_RUNNING){
                Logger.debug(TAG, "(Download found and File Found) Query existing download");
                downloadId = existingDownloadId;
            }else {
                Logger.debug(TAG, "Query existing download");
                // Covers failed, paused and pending entries, and also -1 when only the file
                // exists, since that query returns status 0.
                downloadId = existingDownloadId;
            }
        }

        // Id -1 here means no entry but the file is present, which counts as complete; a failed
        // entry with the file present falls through to showView.
        DownloadStatus downloadStatus = DownloadManagerHelper.queryDownloadStatus(downloadId);
        if (downloadId == -1 && file.exists()) {
            Logger.debug(TAG, "(Download NOT found and File Found) hide overlay");
            hideView();
            notifyCompletion();

        } else if (downloadStatus.status == DownloadManager.STATUS_SUCCESSFUL && file.exists()) {
            Logger.debug(TAG, "(Download found with=SUCCESS and File Found) hide overlay and notify complete");
            notifyCompletion();
            hideView();
        }else{
            Logger.debug(TAG, "Download Running");
            showView();
        }
    }

    public void setDownloadCompletionListener(DownloadCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * The first poll runs on the next main-loop turn, then ProgressPoller reschedules itself each
     * second.
     */
    public void subscribeProgress() {
        subscribed = true;
        handler.post(progressRunnable);
        Logger.debug(TAG, "Subscribed to download progress of "+downloadId);
    }

    /**
     * removeCallbacks drops a queued poll, and clearing the flag stops a poll already running from
     * reposting.
     */
    public void unsubscribeProgress() {
        subscribed = false;
        handler.removeCallbacks(progressRunnable);
        Logger.debug(TAG, "Unsubscribed to download progress of "+downloadId);
    }

    public interface DownloadCompletionListener {
        /**
         * Called when a download is completed or when an existing completed download is found
         */
        void onDownloadComplete();
    }
}
