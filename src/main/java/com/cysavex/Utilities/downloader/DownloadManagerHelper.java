/*
 * Wraps the system DownloadManager in static helpers. They look up downloads by URI suffix, read
 * status and percent progress, remove downloads, re-enqueue failed ones, and enqueue new files
 * with the session cookie and CSRF headers. Files are saved in Cysavex's storage directory under a
 * local file name. A download starts only when neither a matching manager entry nor the file on
 * disk exists, or when a successful entry's file has gone missing. The lookup and status methods
 * are synchronized on the class.
 */
package com.cysavex.Utilities.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.response.SessionInterceptor;
import app.core.settings.ClientPreferences;
import app.logging.Logger;
import app.util.AppHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

public class DownloadManagerHelper {
    /**
     * Maps each URI to findDownloadIdByUri's result, -1 where nothing matches; null input gives an
     * empty map and duplicate URIs collapse into one key.
     */
    public static Map<String, Long> getDownloadIdsByUri(List<String> fileUris) {
        Map<String, Long> map = new HashMap<>();

        if (fileUris == null) {
            return map;
        }

        for (String uri : fileUris) {
            map.put(uri, findDownloadIdByUri(uri));
        }

        return map;
    }

    /**
     *
     * @param fileUri file name, or a path or URL the download URI ends with
     * @return -1 if download was not found by file name
     */
    public synchronized static long findDownloadIdByUri(String fileUri) {
        // The unfiltered query scans every download the manager holds and returns the first match
        // in cursor order.
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor c = getDownloadManager().query(query);
        while (c.moveToNext()) {
            // The variable title holds the source URI column; for fileUri "a.pdf" the suffix
            // tested is "/a.pdf", so ".../docs/a.pdf" matches and ".../docs/xa.pdf" does not,
            // while a fileUri already starting with "/" is used unchanged.
            String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
            // A bare file name must match the whole last path segment, not just its end.
            if (title.equals(fileUri) || title.endsWith(fileUri.startsWith("/") ? fileUri : "/" + fileUri)) {
                long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                // The cursor is closed on this early return as well as after the loop.
                c.close();
                return id;
            }
        }

        c.close();

        return -1L;
    }

    private static DownloadManager getDownloadManager() {
        return (DownloadManager) Cysavex.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Only the last path segment of uri is used, e.g. "/x/y/a.pdf" checks storageLocation/a.pdf.
     */
    public synchronized static Boolean fileExists(String storageLocation, String uri){
        File file = new File(uri);
        file = new File(storageLocation, file.getName());
        return file.exists();
    }

    /**
     * Filters by a single id; when no row matches, for example id -1 or a removed download, the
     * result keeps its defaults: null title, status 0, progress 0.
     */
    public synchronized static DownloadStatus queryDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor c = getDownloadManager().query(query);

        DownloadStatus status = new DownloadStatus();

        while (c.moveToNext()) {
            String title = c.getString(
                    c.getColumnIndex(DownloadManager.COLUMN_TITLE)
            );

            String uri = c.getString(
                    c.getColumnIndex(DownloadManager.COLUMN_URI)
            );

            int downloadStatus = c.getInt(
                    c.getColumnIndex(DownloadManager.COLUMN_STATUS)
            );

            // These hold column indexes, not byte counts; the values are read just below.
            int bytes_total= c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytes_downloaded = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            double progress;
            long total = c.getInt(bytes_total);
            long bytes_downloaded_so_far = c.getInt(bytes_downloaded);
            int reasonIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON);

            // The total is -1 while the size is unknown, so progress stays 0; otherwise 250 of
            // 1000 bytes gives 25.0, truncated to 25.
            if (total != -1) {
                progress = (bytes_downloaded_so_far * 100.0 / total);
            } else {
                progress = 0;
            }

            status.title = title;
            status.progress = (int) progress;
            status.status = downloadStatus;

            downloadStatus = c.getInt(reasonIndex);
        }

        c.close();

        return status;
    }


    /**
     * Reads each row the same way as queryDownloadStatus but keys the result by row id, so ids
     * unknown to the manager are simply absent; an empty array returns an empty map without
     * querying.
     */
    public synchronized static Map<Long, DownloadStatus> queryDownloadStatuses(long[] downloadIds) {
        if (downloadIds.length == 0) {
            return new HashMap<>();
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadIds);

        Cursor c = getDownloadManager().query(query);
        Map<Long, DownloadStatus> map = new HashMap<>();

        while (c.moveToNext()) {
            DownloadStatus status = new DownloadStatus();

            String title = c.getString(
                    c.getColumnIndex(DownloadManager.COLUMN_TITLE)
            );

            String uri = c.getString(
                    c.getColumnIndex(DownloadManager.COLUMN_URI)
            );

            long id = c.getLong(
                    c.getColumnIndex(DownloadManager.COLUMN_ID)
            );

            int downloadStatus = c.getInt(
                    c.getColumnIndex(DownloadManager.COLUMN_STATUS)
            );

            int bytes_total= c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytes_downloaded = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            double progress;
            long total = c.getInt(bytes_total);
            long bytes_downloaded_so_far = c.getInt(bytes_downloaded);
            int reasonIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON);

            if (total != -1) {
                progress = (bytes_downloaded_so_far * 100.00 / total);
            } else {
                progress = 0;
            }

            status.title = title;
            status.progress = (int) progress;
            status.status = downloadStatus;

            downloadStatus = c.getInt(reasonIndex);

            map.put(id, status);
        }

        c.close();

        return map;
    }

    /**
     * DownloadManager.remove cancels the download if it is still active and deletes its downloaded
     * file.
     */
    public static void removeDownload(long downloadId) {
        Logger.debug("DOWN", "removed:"+downloadId);
        getDownloadManager().remove(downloadId);
    }

    /**
     * Each entry is cut to its file name before lookup, so paths and URLs match by last segment;
     * names without a download are skipped.
     */
    public static void removeDownloads(List<String> fileNames) {
        if (fileNames == null) {
            return;
        }

        for (String file : fileNames) {
            long id = findDownloadIdByUri(new File(file).getName());
            if (id != -1) {
                removeDownload(id);
            }
        }
    }

    /**
     * Collects entries whose download reports STATUS_FAILED, removes them and enqueues them again;
     * entries with no download at all are left untouched.
     */
    public static void removeFailedDownloads(List<String> fileNames) {
        if (fileNames == null) {
            return;
        }

        List<String> failedFiles = new ArrayList<>();
        for (String file : fileNames) {
            long id = findDownloadIdByUri(new File(file).getName());
            if (id != -1) {
                DownloadStatus status = queryDownloadStatus(id);
                if (status.status == DownloadManager.STATUS_FAILED) {
                    failedFiles.add(file);
                }
            }
        }

        // Removal must come first: startFileDownload would otherwise find the failed entry by name
        // and, as its status is not successful, enqueue nothing.
        removeDownloads(failedFiles);
        enqueueFiles(failedFiles);
    }

    /**
     * Saves to saveDirectory/fileName, sending SessionInterceptor's cookie header and CSRF token,
     * hides the system notification but keeps the entry in the Downloads UI, and returns the id
     * the manager assigns.
     */
    public static long enqueueDownload(Uri uri, String saveDirectory, String fileName){
        Uri destUri = Uri.fromFile(new File(saveDirectory, fileName));
        DownloadManager.Request request = new DownloadManager.Request(uri).setVisibleInDownloadsUi(true);
        ClientPreferences clientPreferences = new ClientPreferences(Cysavex.getContext());
        String cookieheader = SessionInterceptor.buildCookieHeader();
        request.addRequestHeader("Cookie", cookieheader);
        request.addRequestHeader("X-CSRFToken", SessionInterceptor.getCsrfToken());

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationUri(destUri);
        // start download using download manager
        return getDownloadManager().enqueue(request);
    }

    /**
     * file is the local name and item the server path appended to API_BASE, e.g. item
     * "media/a.pdf" with file "a.pdf" from enqueueFiles.
     */
    private static void startFileDownload(String file, String item) {
        long existingDownloadId = findDownloadIdByUri(file);
        Uri uri = Uri.parse(AppHelpers.API_BASE + item);

        String storageLocation = Cysavex.getStorageDirectory();

        File downloadfile = new File(storageLocation, file);
        // Enqueues when no download matches and the file is absent; the else branch re-enqueues
        // only a successful download whose file is gone.
        if (existingDownloadId == -1 && !downloadfile.exists()) {
            Logger.debug("FileDownloaderH", "(Download Not found and File Not Found) Starting Download");
            enqueueDownload(uri, Cysavex.getStorageDirectory(), file);
        } else {
            // With id -1 and the file present, this query matches no row and returns status 0, so
            // only a log branch runs.
            DownloadStatus downloadStatus = queryDownloadStatus(existingDownloadId);
            if (downloadStatus.status == DownloadManager.STATUS_SUCCESSFUL && !downloadfile.exists()) {
                Logger.debug("FileDownloaderH", "(Download found with=SUCCESS and File Not Found) Starting Download");
                removeDownload(existingDownloadId);
                enqueueDownload(uri, storageLocation, file);
            } else if (downloadfile.exists() && downloadStatus.status == DownloadManager.STATUS_RUNNING) {
                Logger.debug("FileDownloaderH", "(Download found and File Found) Query existing download");
            } else {
                Logger.debug("FileDownloaderH", "Query existing download");
            }
        }

        // This second pass only logs; it reads the original id, not one enqueued just above.
        DownloadStatus downloadStatus = queryDownloadStatus(existingDownloadId);
        if (existingDownloadId == -1 && downloadfile.exists()) {
            Logger.debug("FileDownloaderH", "(Download NOT found and File Found) hide overlay");
        } else if (downloadStatus.status == DownloadManager.STATUS_SUCCESSFUL && downloadfile.exists()) {
            Logger.debug("FileDownloaderH", "(Download found with=SUCCESS and File Found) hide overlay and notify complete");
        } else {
            Logger.debug("FileDownloaderH", "Download Running");
        }
    }

    /**
     * Uses the same destination, cookie and CSRF headers and hidden notification as
     * enqueueDownload, and returns the new download id.
     */
    public static long enqueueDownloadWithHeaders(Uri uri, String saveDirectory, String fileName, FormBody.Builder headers) {
        Uri destUri = Uri.fromFile(new File(saveDirectory, fileName));

        DownloadManager.Request request = new DownloadManager.Request(uri).setVisibleInDownloadsUi(true);
        ClientPreferences clientPreferences = new ClientPreferences(Cysavex.getContext());
        String cookieheader = SessionInterceptor.buildCookieHeader();
        request.addRequestHeader("X-CSRFToken", SessionInterceptor.getCsrfToken());
        request.addRequestHeader("Cookie", cookieheader);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationUri(destUri);

        // start download using download manager
        return getDownloadManager().enqueue(request);
    }

    /**
     * Each item is a server path whose last segment becomes the local file name; a null list is
     * ignored.
     */
    public static void enqueueFiles(List<String> files){

        if(files == null){
            return;
        }
        for (String item : files) {
            String file = new File(item).getName();
            startFileDownload(file, item);
        }
    }

    /**
     * Keys are local file names and values server paths; a null map throws NullPointerException on
     * entrySet.
     */
    public synchronized static void enqueueFileMap(Map<String, String> fileUrls){

        for (Map.Entry<String, String> entry : fileUrls.entrySet()) {
            startFileDownload(entry.getKey(), entry.getValue());
        }
    }
}
