/*
 * Enqueues a request's files once in the constructor and then polls their status on a loop. The
 * constructor stores the values of the map from DownloadManagerHelper in progressValues. Each run
 * passes those values to queryDownloadStatuses, sums the per-download progress, counts successful
 * downloads and reports failures. Listener callbacks are posted to the main thread. Work
 * reschedules itself through TaskExecutor every two seconds until the request's cancelled flag is
 * set, which notifyProgress does when every file reaches 100.
 */
package com.cysavex.Utilities.downloader.progress;

import android.app.DownloadManager;
import android.os.Handler;
import android.os.Looper;

import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.cysavex.Utilities.downloader.DownloadStatus;

import app.core.callbacks.TaskExecutor;

import java.util.Map;

public class DownloadTask implements Runnable {

    protected String key;
    /**
     * Values of the getDownloadIdsByUri map, in that map's iteration order; execute hands this
     * array to queryDownloadStatuses on each poll.
     */
    protected long[] progressValues;
    protected DownloadRequest request;
    protected DownloadListener listener;
    /**
     * Bound to the main looper, so listener callbacks and the delayed resubmit run on the main
     * thread whatever thread run() executes on.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public DownloadTask(String key, DownloadRequest request, DownloadListener listener) {
        this.key = key;
        this.request = request;
        this.listener = listener;
        DownloadManagerHelper.enqueueFiles(request.getFiles());
        Map<String, Long> ids = DownloadManagerHelper.getDownloadIdsByUri(request.getFiles());
        // Replaces the request's sizes map with the map keyed by file string, so getSizes().size()
        // is the number of entries the completion check expects.
        request.setSizes(ids);
        // Sized from the map rather than from the file list, so it always matches the count used
        // in notifyProgress.
        progressValues = new long[request.getSizes().size()];
        int i = 0;
        for (Map.Entry<String, Long> entry : ids.entrySet()) {
            progressValues[i] = entry.getValue();
            i++;
        }
    }

    private void notifyFailed(String key, DownloadStatus status) {
        if (listener != null) {
            handler.post(() -> listener.onItemFailed(key, status.title, status));
        }
    }

    /**
     * The completion check runs inside the posted lambda, on the main thread, where it also sets
     * the cancelled flag that run() reads.
     */
    private void notifyProgress(String key, int progress, int completed, int totalFiles) {
        if (listener != null) {
            handler.post(() -> {
                // every file contributes up to 100 to the summed progress
                if (progress == request.getSizes().size() * 100) {
                    // With three entries in the sizes map this fires only when the summed progress
                    // is exactly 300; any other total, even a higher one, goes to onProgress.
                    listener.onAllFinished(key);
                    request.setCancelled(true);
                } else {
                    listener.onProgress(key, progress, completed, totalFiles);
                }
            });
        }
    }

    protected void execute() {
        request.setSizes(request.getSizes());
        int progress = 0;
        int completed = 0;
        Map<Long, DownloadStatus> statuses = DownloadManagerHelper.queryDownloadStatuses(
                progressValues
        );
        for (Map.Entry<Long, DownloadStatus> entry : statuses.entrySet()) {
            DownloadStatus status = entry.getValue();
            // Every returned status adds its progress, whatever its state; two downloads at 40 and
            // 100 give 140.
            progress = progress + status.progress;
            switch (status.status) {
                case DownloadManager.STATUS_SUCCESSFUL: {
                    completed++;
                    break;
                }
                case DownloadManager.STATUS_FAILED: {
                    // Called on every poll in which the query returns this download as failed, so
                    // one failure can be reported more than once.
                    notifyFailed(key, status);
                    break;
                }
                default: {
                    // pending, running or paused: still downloading, reported through the progress
                }
            }
        }
        // every polled download counts as a file
        notifyProgress(key, progress, completed, statuses.size());
    }

    @Override
    public void run() {
        if (!request.isCancelled()) {
            // With no sizes map the poll is skipped but the loop is still rescheduled below.
            if (request.getSizes() != null) {
                try {
                    execute();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
            // poll again every two seconds until the request is cancelled
            handler.postDelayed(() -> TaskExecutor.getInstance().submit(this), 2000);
        }
    }

    /**
     * Implementations are called on the main thread through the handler.
     */
    public interface DownloadListener {
        void onProgress(String key, int progress, int completedFiles, int totalFiles);

        void onItemFailed(String uri, String fileName, DownloadStatus status);

        void onItemFinished(String uri, String fileName, DownloadStatus status);

        void onAllFinished(String key);
    }
}
