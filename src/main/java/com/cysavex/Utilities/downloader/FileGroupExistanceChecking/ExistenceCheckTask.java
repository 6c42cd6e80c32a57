/*
 * Counts on an executor thread how many files of a group exist under the app storage directory. It
 * then reports total, found and missing counts to the listener on the main thread, through a
 * Handler bound to the main looper.
 */
package com.cysavex.Utilities.downloader.FileGroupExistanceChecking;

import android.os.Handler;
import android.os.Looper;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;

import java.util.List;

public class ExistenceCheckTask implements Runnable {

    protected FileGroup group;
    protected String key;
    protected ExistenceListener listener;
    protected Handler handler;

    public ExistenceCheckTask(String key, FileGroup group, ExistenceListener listener) {
        handler = new Handler(Looper.getMainLooper());
        this.key = key;
        this.group = group;
        this.listener = listener;

    }

    private void notifyResult(final String key, final int total, final int exists, final int errorCount) {
        if (this.listener != null) {
            // Posting moves the callback onto the UI thread, so the listener may touch views;
            // nothing is posted when no listener was given.
            this.handler.post(() -> listener.onResult(key, total, exists, errorCount));
        }
    }

    protected void checkFiles() {

        String rootPath = Cysavex.getStorageDirectory();
        List<String> files = group.getFiles();

        // A group with no file list ends here without any callback.
        if (files == null) return;
        int exists = 0, errors = 0;
        for (String file : files) {
            final boolean exist = DownloadManagerHelper.fileExists(rootPath, file);
            if (exist) {
                exists++;
            } else {
                // A missing file counts as an error, so exists plus errors equals total; three
                // files with two present report 3, 2, 1.
                errors++;
            }
        }
        notifyResult(this.key, group.getFiles().size(), exists, errors);

    }

    public void run() {
        try {
            checkFiles();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public interface ExistenceListener {
        void onResult(String key, int total, int exists, int errors);
    }
}
