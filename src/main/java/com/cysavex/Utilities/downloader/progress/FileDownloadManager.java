/*
 * Stores each request under its key and submits one DownloadTask per enqueue to the shared
 * TaskExecutor. Cancelling works through the request object: the task and this manager share it,
 * and its cancelled flag is what the task sees. Entries are never removed from the map, so cancel
 * and cancelAll also reach requests whose tasks have already finished.
 */
package com.cysavex.Utilities.downloader.progress;

import com.cysavex.Utilities.downloader.DownloadManagerHelper;

import app.core.callbacks.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps requests by key and starts one polling task per enqueued request.
 */
public class FileDownloadManager {

    private DownloadTask.DownloadListener listener;
    private Map<String, DownloadRequest> requests;

    public FileDownloadManager() {
        requests = new HashMap<>();
    }

    /**
     * The listener is captured when the task is built, so setListener must be called before
     * enqueue to take effect.
     */
    public void enqueue(String key, DownloadRequest request) {
        // A second enqueue with the same key replaces the stored request, so cancel(key) then
        // reaches only the newer request, not the one held by the earlier task.
        requests.put(key, request);
        DownloadTask task = new DownloadTask(key, request, listener);
        TaskExecutor.getInstance().submit(task);
    }

    /**
     * An unknown key does nothing.
     */
    public void cancel(String key) {
        DownloadRequest request = requests.get(key);
        if (request != null) {
            // Removes the downloads first and then sets the flag that stops the task's next poll.
            DownloadManagerHelper.removeDownloads(request.getFiles());
            request.setCancelled(true);
        }
    }

    public void setListener(DownloadTask.DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Only stops polling; unlike cancel, the downloads themselves are not removed.
     */
    public void cancelAll() {
        // Iterates every stored request, so an entry cancelled earlier is simply flagged again.
        for (Map.Entry<String, DownloadRequest> entry : requests.entrySet()) {
            entry.getValue().setCancelled(true);
        }
    }
}
