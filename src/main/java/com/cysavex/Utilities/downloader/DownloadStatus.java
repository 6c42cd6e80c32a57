/*
 * Holds one download's title, DownloadManager status code and whole-number percent progress, with
 * checks that classify the status.
 */
package com.cysavex.Utilities.downloader;

import android.app.DownloadManager;

public class DownloadStatus {

    public DownloadStatus() {

    }

    public String title;
    public int status;
    public int progress;

    /**
     * True only when status equals one of the listed DownloadManager ERROR_ codes.
     */
    public boolean isError() {
        switch (status) {
            case DownloadManager.ERROR_FILE_ERROR:
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
            case DownloadManager.ERROR_CANNOT_RESUME:
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
            case DownloadManager.ERROR_UNKNOWN:
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for paused, pending or running; the default status 0 from an unmatched query counts as
     * not in progress.
     */
    public boolean isInProgress() {
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING: {
                return true;
            }
        }
        return false;
    }
}
