/*
 * Runs app and data synchronisation on the IntentService worker thread, driven by two boolean
 * extras on each incoming intent. onHandleIntent runs an optional app sync (fetch app changes,
 * then download form pages and cache forms), then an optional data sync (gather done, draft, task
 * and rejection records, upload them one batch per request, then start a delayed offline
 * download), then uploads stored logs and ends the sync. Every status change is posted to the main
 * thread as a local broadcast, recorded in lastSyncStatus and, for most steps, shown as a
 * foreground progress notification. While an intent is being handled, a local receiver answers
 * queries with the last status or the items being synced. Outcomes go back as SyncPayload objects
 * to a SyncStatusHandler unless they are marked retryable.
 */
package com.cysavex.Sync;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cysavex.GCM.notification.BaseNotification;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.IndexedLabel;
import com.cysavex.R;
import com.cysavex.Sync.handler.SyncHandlerFactory;
import com.cysavex.Sync.handler.SyncStatusHandler;
import com.cysavex.Sync.model.SyncBatch;
import com.cysavex.Sync.model.SyncSummary;
import com.cysavex.Utilities.apiparser.parser.AppSyncResponseParser;
import com.cysavex.Utilities.apiparser.parser.DataSyncResponseParser;
import com.cysavex.Utilities.apiparser.parser.FormSyncResponseParser;
import com.cysavex.Utilities.apiparser.parser.UserOrgJSONParser;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.FormCacheLauncher;
import com.cysavex.Utilities.cache.FormCacher;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.cysavex.Utilities.downloader.DownloadStatus;
import com.cysavex.Utilities.sync.SyncStarter;

import app.analytics.ActionLogger;
import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsTracker;
import app.base.SuccessCallback;
import app.util.LogInfo;
import app.util.OfflineManager;
import app.util.StringResources;
import app.activitylog.LocalLogStore;
import app.activitylog.LogEntry;
import app.core.callbacks.TaskHandler;
import app.form.state.FormUtils;
import app.logging.Logger;
import app.form.model.FormSection;
import app.form.model.FormState;
import app.core.response.ApiErrors;
import app.core.response.ApiException;
import app.core.response.ProgressListener;
import app.core.settings.LastLoginPreferences;
import app.core.settings.SystemPreferences;
import app.core.settings.UserPreferences;
import app.database.AndromedaDataManager;
import app.database.SyncBadgeHelper;
import app.network.sync.DataSyncHelper;
import app.network.sync.SyncApi;
import app.network.sync.SyncApiFactory;
import app.web.api.WebApi;
import app.web.api.WebApiFactory;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.util2.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SyncService extends IntentService {
    /**
     * Fixed id passed to every startForeground call, so each new status replaces the same ongoing
     * notification instead of adding another.
     */
    private int notificationId = 123;
    private SyncApiFactory appSyncHelper = new SyncApiFactory();
    private WebApiFactory requestFactory = new WebApiFactory();
    private DataSyncResponseParser dataSyncParser = new DataSyncResponseParser();
    private AppSyncResponseParser appSyncParser = new AppSyncResponseParser();
    /**
     * These three lists are filled by runDataSync and read by broadcastCurrentSyncItems, which may
     * run from the query receiver; before the first data sync they are null and the broadcast
     * sends empty arrays.
     */
    private List<String> assetObjects;
    private List<String> taskObjects;
    private List<String> fileList;
    /**
     * Most recent status string set by the broadcast helpers, returned to anyone who sends a query
     * with the lastSyncStatus extra.
     */
    private String lastSyncStatus;
    /**
     * Holds the app-sync and data-sync failure counters; they are incremented on failures and
     * reset on success, and runDataSyncPages also reads the data-sync count to stop paging.
     */
    private SystemPreferences syncPageTracker = new SystemPreferences(Cysavex.getContext());
    private UserPreferences syncSettings = new UserPreferences(Cysavex.getContext());
    private LastLoginPreferences inAppReviewHelper = new LastLoginPreferences(Cysavex.getContext());
    /**
     * Set to false once an intent runs app sync and data sync together, and nothing in this class
     * sets it back to true, so it stays false for the rest of this service instance.
     */
    private boolean shouldConsiderReview = true;
    /**
     * Payload size computed in runDataSync (by the FormUtils helper names, in KB);
     * showSyncNotification divides it by 1024 to print MB, and a value of 0 leaves out the upload
     * text.
     */
    private long uploadSize;
    /**
     * True only when data sync runs without app sync in the same intent; a failed data sync then
     * asks SyncStarter to start an app sync.
     */
    private boolean shouldReportError = false;
    /**
     * Broadcasts are posted here so LocalBroadcastManager.sendBroadcastSync delivers them on the
     * main thread, not the IntentService worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only by silentUpdate to run the offline download 3000 ms later on the main looper,
     * after onHandleIntent has moved on.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Answers com.cysavex.actions.QUERY broadcasts while an intent is handled; one query may carry
     * both extras and then gets two separate answers.
     */
    private BroadcastReceiver queryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.cysavex.actions.QUERY".equals(action)) {
                    // Only the presence of the extra matters, not its value.
                    if (intent.hasExtra("lastSyncStatus")) {
                        sendLastSyncStatus();
                    }

                    if (intent.hasExtra("com.cysavex.extras.CURRENT_SYNC_ITEMS")) {
                        broadcastCurrentSyncItems();
                    }
                }
            }
        }
    };

    public SyncService() {
        super("SyncService");
    }

    /**
     * Attaches the ApiException to the broadcast so listeners can read its details, then removes
     * the foreground notification because data sync has stopped.
     */
    private void broadcastDataSyncFailed(ApiException error) {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "dataSyncFailed");
        intent.putExtra("com.cysavex.extras.SYNC_FAIL_AX_ERROR_OBJECT", error);
        sendStatusBroadcast(intent);
        lastSyncStatus = "dataSyncFailed";

        stopSyncForeground();
    }

    /**
     * The float progress is cast to int for the notification bar, so 42.9 shows as 42 out of 100.
     */
    private void broadcastDataSyncProgress(float progress) {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "dataSyncInProgress");
        intent.putExtra("com.cysavex.extras.DATA_SYNC_PROGRESS", progress);
        sendStatusBroadcast(intent);
        lastSyncStatus = "dataSyncInProgress";

        showSyncNotification("Data sync in progress", (int) progress, false);
    }

    private void broadcastDataSyncStarted() {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "dataSyncStarted");
        sendStatusBroadcast(intent);
        lastSyncStatus = "appSyncStarted";

        showSyncNotification("Data sync started", 0, false);
    }

    /**
     * Sent after the app sync response parses, before form pages are downloaded; it does not touch
     * the notification.
     */
    private void broadcastDismissSyncDialog() {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "dismissSyncDialog");
        sendStatusBroadcast(intent);
        lastSyncStatus = "dismissSyncDialog";
    }

    /**
     * The set of app ids is turned into an ArrayList because Intent extras only accept integer
     * ArrayLists.
     */
    private void broadcastDownloadedApps(Set<Integer> appList) {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "appSyncDownloadedApps");
        intent.putIntegerArrayListExtra("com.cysavex.extras.CURRENT_SYNC_DOWNLOADED_APP_IDS", ListUtils.toArrayList(appList));
        sendStatusBroadcast(intent);
        lastSyncStatus = "appSyncDownloadedApps";
    }

    /**
     * Replies on the QUERY_ANSWER action, not the status action, so status listeners do not see
     * query replies.
     */
    private void sendLastSyncStatus() {
        Intent intent = new Intent();
        intent.putExtra("lastSyncStatus", lastSyncStatus);
        postQueryAnswer(intent);
    }

    /**
     * Posts to the main handler like sendStatusBroadcast, only with the QUERY_ANSWER action.
     */
    private void postQueryAnswer(final Intent intent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                intent.setAction("com.cysavex.actions.QUERY_ANSWER");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(SyncService.this).sendBroadcastSync(intent);
            }
        });
    }

    /**
     * Asks listeners to show a review prompt after a data sync succeeds, when review is still
     * allowed, the user has not rated the app and the day of the month is 15 or later.
     */
    private void checkInAppReview() {
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        int reviewDay = 15;
        Cysavex.saveLog("InAppReview: Current day: " + currentDay);
        Cysavex.saveLog("InAppReview: Consider in App review - " + shouldConsiderReview
                + ", Rated previously: " + inAppReviewHelper.isUserRatedAppOnPlayStore()
                + ",\n Current Day: " + currentDay + ", Review Day: " + reviewDay);
        Cysavex.saveLog("InAppReview: Result - " +
                (shouldConsiderReview && !inAppReviewHelper.isUserRatedAppOnPlayStore() && currentDay >= reviewDay));
        // For example, on the 20th with shouldConsiderReview true and no rating stored, the
        // inAppReview status is sent; on the 3rd nothing is sent.
        if (shouldConsiderReview && !inAppReviewHelper.isUserRatedAppOnPlayStore() && currentDay >= reviewDay) {
            Cysavex.saveLog("InAppReview: Sending broadcast for review to start");
            Intent intent = new Intent();
            intent.putExtra("com.cysavex.extras.SYNC_STATUS", "inAppReview");
            sendStatusBroadcast(intent);
            lastSyncStatus = "inAppReview";
        }
    }

    private void broadcastSyncEnded() {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "syncEnded");
        sendStatusBroadcast(intent);
        lastSyncStatus = "syncEnded";
    }

    /**
     * Every status goes out through here, and lastSyncStatus is set by the caller right after
     * posting, before the broadcast itself has run on the main thread.
     */
    private void sendStatusBroadcast(final Intent intent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                intent.setAction("com.cysavex.actions.SYNC_STATUS_CHANGED");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(SyncService.this).sendBroadcastSync(intent);
            }
        });
    }

    /**
     * With form caching enabled the FormCacheLauncher handles all caching; otherwise each stored
     * form is cached one by one with the simple cacher.
     */
    private void cacheForms() {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        if (new UserPreferences(Cysavex.getContext()).isFormCachingEnabled()) {
            Cysavex.log("-------------------- Form caching started --------------------");
            FormCacheLauncher launcher = new FormCacheLauncher();
            launcher.startCaching();
        } else {
            List<FormItem> forms = dataManager.getAllForms();
            for (int i = 0; i < forms.size(); i++) {
                FormItem currentForm = forms.get(i);
                FormCacher.cacheFormSimple(currentForm);
            }
        }
        // The manager is closed only after the simple-caching loop, because that loop uses the
        // list it returned.
        dataManager.close();
    }

    /**
     * Builds the single sync notification and makes the service foreground with it; each call
     * replaces the previous content under notificationId.
     */
    private void showSyncNotification(String status, int percentage, boolean indeterminate) {
        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later a notification needs a channel; recreating a channel with an
        // existing id does not change its importance, so calling this on every update is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Sync progress";
            String description = "Show progress of sync in notifications. Disabling this may cause issues in syncing data cloud.";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("com.cysavex.channel.SYNC_SERVICE", name, importance);
            mChannel.setDescription(description);
            if (notifyMgr != null) {
                notifyMgr.createNotificationChannel(mChannel);
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.cysavex.channel.SYNC_SERVICE");

        notificationBuilder
                .setSmallIcon(R.drawable.ic_launcher_svg)
                .setContentTitle(status);
        // Example: uploadSize 2048 and percentage 50 give total 2.00 and uploaded 1.00, so the
        // text reads "Uploading 1.00/2.00 MB"; indeterminate app-sync notifications never show
        // this line.
        if (uploadSize > 0 && !indeterminate) {
            double total = uploadSize / 1024d;
            double uploaded = percentage / 100d * total;
            notificationBuilder.setContentText(String.format(Locale.ENGLISH, "Uploading %.2f/%.2f MB", uploaded, total));
        }
        notificationBuilder
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setProgress(100, percentage, indeterminate)
                .setChannelId("com.cysavex.channel.SYNC_SERVICE");
        Notification notification = notificationBuilder.build();
        // Calling startForeground again with the same id only updates the shown notification.
        startForeground(notificationId, notification);
    }

    /**
     * Removes the notification as well as the foreground state; showSyncNotification puts both
     * back on its next call.
     */
    private void stopSyncForeground() {
        stopForeground(true);
    }

    /**
     * Sends the app list and user/org details to the server, parses the changes, downloads the
     * changed form pages and turns the new, update and delete counts into a summary message; any
     * ApiException becomes a failed, possibly retryable, payload.
     */
    private SyncPayload runAppSync() {
        Logger.debug("SyncService", "#AppSync - Start Time: " + currentTimestamp());
        broadcastAppSyncStarted();
        broadcastAppSyncInProgress();

        WebApi webApi = requestFactory.create();
        AndromedaDataManager dataManager = new AndromedaDataManager(this);
        dataManager.initCacheHelper();
        // Stored sync forms are cleared before the app list is read, so the request starts from
        // the current list of apps.
        dataManager.clearSyncForms();
        JSONArray appList = dataManager.getAppsJson();
        dataManager.close();

        JSONObject userOrgData = new UserOrgJSONParser().parseRequest(this);
        // A new request id for each app sync call.
        String uuid = UUID.randomUUID().toString();


        SyncPayload syncPayload = new SyncPayload();
        try {
            if (false)
                throw new ApiException();

            Logger.debug("SyncService", "=========== Input ===========");
            Logger.debug("SyncService", "Apps array: " + appList);
            Logger.debug("SyncService", "User Details json: " + userOrgData);
            Logger.debug("SyncService", "Sync page no: " + syncSettings.getSyncPageCount());
            // Api call to the server in order to fetch new apps, updates and deletes information.
            Response responseBody = webApi.fetchPagedObjects(appList, userOrgData, uuid, syncSettings.getSyncPageCount());

            // The parsed state carries the updated and force-updated app ids plus the three counts
            // used below.
            FormState appSyncState = appSyncParser.parse(responseBody);
            Cysavex.log("=======***** Final Parsing done and in AppSyncResponse *****======= \n");
            // The dialog is dismissed before form pages download, so the UI is not held while
            // syncFormPages runs.
            broadcastDismissSyncDialog();
            // Form pages are fetched before the completed broadcast, so listeners see
            // appSyncCompleted only after every page finished or the first unfinished page stopped
            // the loop.
            syncFormPages();
            broadcastAppSyncCompleted(appSyncState.getIds(), appSyncState.getValues());
            AnalyticsTracker.getInstance().trackSyncStep(AnalyticsKeys.appSyncFinished);

            syncPayload.complete = true;

            // The three counts are new apps (selectedIndex), updates (offset) and deletions
            // (totalCount). Messages join with " | " in the order new, updates, deleted.
            String newAppsAdded = getResources().getQuantityString(R.plurals.new_apps_added, appSyncState.getSelectedIndex(), appSyncState.getSelectedIndex());
            String app_updates_message = getResources().getQuantityString(R.plurals.app_updates_available, appSyncState.getOffset(), appSyncState.getOffset());
            String apps_deleted_message = getResources().getQuantityString(R.plurals.app_deleted, appSyncState.getTotalCount(), appSyncState.getTotalCount());

            // Example: offset 2, selectedIndex 1, totalCount 0 match the branch that builds
            // newAppsAdded + " | " + app_updates_message; all three zero give the up-to-date
            // string.
            if (appSyncState.getOffset() == 0 && appSyncState.getSelectedIndex() == 0 && appSyncState.getTotalCount() == 0) {
                syncPayload.errorMessage = getResources().getString(R.string.sync_service_all_apps_up_to_date);
            } else if (appSyncState.getOffset() == 0 && appSyncState.getSelectedIndex() == 0 && appSyncState.getTotalCount() > 0) {
                syncPayload.errorMessage = apps_deleted_message;
            } else if (appSyncState.getOffset() == 0 && appSyncState.getSelectedIndex() > 0 && appSyncState.getTotalCount() == 0) {
                syncPayload.errorMessage = newAppsAdded;
            } else if (appSyncState.getOffset() == 0 && appSyncState.getSelectedIndex() > 0 && appSyncState.getTotalCount() > 0) {
                syncPayload.errorMessage = newAppsAdded + " | " + apps_deleted_message;
            } else if (appSyncState.getOffset() > 0 && appSyncState.getSelectedIndex() == 0 && appSyncState.getTotalCount() > 0) {
                syncPayload.errorMessage = app_updates_message + " | " + apps_deleted_message;
            } else if (appSyncState.getOffset() > 0 && appSyncState.getSelectedIndex() == 0 && appSyncState.getTotalCount() == 0) {
                syncPayload.errorMessage = app_updates_message;
            } else if (appSyncState.getOffset() > 0 && appSyncState.getSelectedIndex() > 0 && appSyncState.getTotalCount() == 0) {
                syncPayload.errorMessage = newAppsAdded + " | " + app_updates_message;
            } else if (appSyncState.getOffset() > 0 && appSyncState.getSelectedIndex() > 0 && appSyncState.getTotalCount() > 0) {
                syncPayload.errorMessage = newAppsAdded + " | " + app_updates_message + " | " + apps_deleted_message;
            }

            // A successful app sync resets its failure counter; the catch below increments it.
            syncPageTracker.resetFailCountAppSync();
            Logger.debug("SyncService", "#AppSync - End Time: " + currentTimestamp());

        } catch (ApiException error) {
            // On failure the sync form list is cleared so a later run does not reuse a half-built
            // list.
            AndromedaDataManager manager = new AndromedaDataManager(this);
            manager.initCacheHelper();
            manager.clearSyncFormList();
            manager.close();

            Cysavex.saveLog("App sync failed");
            syncPageTracker.incrementFailCountAppSync();
            error.printStackTrace();
            broadcastAppSyncFailed(error);

            // Retryable payloads are not passed to the SyncStatusHandler in onHandleIntent.
            if (error.getStatusCode() == 401 || error.getStatusCode() == 403 || "AX_ERR_108".equals(error.getErrorCode())) {
                syncPayload.retryable = true;
            }

            syncPayload.complete = false;
            syncPayload.errorMessage = error.toString();
            syncPayload.formData = error;
        }
        return syncPayload;
    }

    /**
     * Reads every pending record from the database, checks that attachments finished downloading
     * and that the payload is under the size limit, uploads it page by page, then starts the
     * offline update and builds a tasks summary; failures become a payload the same way as in app
     * sync.
     */
    private SyncPayload runDataSync() {
        ActionLogger.logDataSync("Data Sync Started");

        SyncApi api = appSyncHelper.create();


        AndromedaDataManager dataManager = new AndromedaDataManager(this);
        dataManager.initCacheHelper();
        JSONArray appList = dataManager.getAppsJson();
        JSONArray filledItemsJSONArray = dataManager.getDoneRecordsJson();
        JSONArray draftedAssets = dataManager.getDraftRecordsJson();
        // Sent to SyncExtractor.extract as an always-empty array; the deleted record ids read
        // below go in as their own argument.
        JSONArray deletedAssetsJsonArray = new JSONArray();
        JSONArray filledTasksJSONArray = dataManager.getFilledTasksJson();

        JSONArray offlineAssetsJsonArray = dataManager.getDeletedRecordIdsJson();

        // After this merge the task and item arrays are used separately again, both for the file
        // scan and for the extract call.
        dataManager.mergeJsonArrays(filledTasksJSONArray, filledItemsJSONArray);


        // Creating sync rejection array
        JSONArray rejectionArray = dataManager.getRejectedTasksJson();
        // The rejection array goes to the extractor and to taskObjects, and its length is part of
        // the closed-tasks count.
        Logger.error("Sync rejection array: ", rejectionArray.toString());

        ActionLogger.logArrayPayloads(filledItemsJSONArray, filledTasksJSONArray, rejectionArray);

        dataManager.close();


        // Asset ids include done and draft records, so drafts also appear in the
        // current-sync-items answer.
        assetObjects = DataSyncHelper.getAfoIds(filledItemsJSONArray);
        assetObjects.addAll(DataSyncHelper.getAfoIds(draftedAssets));

        // Task ids come from filled tasks and rejected tasks together.
        taskObjects = DataSyncHelper.getTaskIds(filledTasksJSONArray, rejectionArray);
        Logger.debug("SyncService", "Drafted Asset Object: " + draftedAssets);
        Logger.debug("SyncService", "Deleted Asset Object: " + offlineAssetsJsonArray);
        // Only the files part of the gathered lists is kept, in fileList.
        DataSyncHelper.FileLists fileLists = DataSyncHelper.gatherFilesWithSubforms(filledItemsJSONArray, filledTasksJSONArray, draftedAssets);
        fileList = new ArrayList<>();
        fileList.addAll(fileLists.files);


        // A file that is still downloading or failed to download cannot be uploaded
        boolean filesLoaded = true;
        // Stops at the first attachment still downloading or failed; such a file cannot be
        // uploaded.
        for (String path : fileList) {
            // Only the part after the last "/" is used to find the download: "/x/y/photo.jpg"
            // gives "photo.jpg", and a path with no "/" is used whole.
            String name = path.substring(path.lastIndexOf("/") + 1);
            long downloadId = DownloadManagerHelper.findDownloadIdByUri(name);
            DownloadStatus status = DownloadManagerHelper.queryDownloadStatus(downloadId);
            if (status.isInProgress() || status.isError()) {
                filesLoaded = false;
                break;
            }
        }

        Logger.error( "FileNotFound", "File in syncing" + fileList );
        // The lists were just rebuilt, so query listeners get the new items before the upload
        // starts.
        broadcastCurrentSyncItems();
        Logger.debug("SyncService", "Asset Objects: " + String.valueOf(assetObjects.toString()));
        Logger.debug("SyncService", "Tasks Objects: " + String.valueOf(taskObjects.toString()));
        Logger.debug("SyncService", "Files: " + String.valueOf(fileList.toString()));
        String uuid = UUID.randomUUID().toString();

        SyncPayload syncPayload = new SyncPayload();

        try {
            // Raises the error through ApiErrors before any size check or upload, so an unfinished
            // file stops the whole data sync.
            if (!filesLoaded) {
                ApiErrors.throwFromException(new JSONException(getString(R.string.incomplete_broken_file)));
            }

            // The payload size is the attachment sizes plus the serialized JSON arrays, using the
            // FormUtils size helpers.
            long size = FormUtils.totalSizeKb(fileList)
                    + FormUtils.sizeInKb(appList.toString(), filledItemsJSONArray.toString(), filledTasksJSONArray.toString(), rejectionArray.toString());
            // Stored before the limit check so the progress notification can show the total.
            uploadSize = size;
            // The check runs before data sync started is broadcast, so an oversized payload fails
            // with no progress notification.
            if (size > 5.0e6) {
                ApiException error = new ApiException();
                error.setTitle(getString(R.string.title_max_upload_siize_exceeded));
                error.setMessage(getString(R.string.message_max_upload_size_exceeded));
                throw error;
            }

            AnalyticsTracker.getInstance().trackDataSyncPayloadSize(size);

            // Both notifications come from this point, so the first one shown is the 0% progress
            // state.
            broadcastDataSyncStarted();
            broadcastDataSyncProgress(0f);
            Cysavex.saveLog("Data sync started");
            // Api call to the server in order to start form data synchronization
            FormSection syncResult = runDataSyncPages(appList,
                    SyncExtractor.extract(filledItemsJSONArray, draftedAssets, deletedAssetsJsonArray, offlineAssetsJsonArray, filledTasksJSONArray, rejectionArray),
                    api);
            // After this call returns, the failed batches are in syncResult items and the new
            // tasks are in its fields.
            Logger.debug("SyncService", "#DataSync: All data is synced");
            Logger.debug("SyncService", "Sync done");
            // The extractor's stored state is cleared on success here and on failure in the catch,
            // so the next run starts empty.
            SyncExtractor.clear();

            AnalyticsTracker.getInstance().trackOfflineSync(AnalyticsKeys.start, filledItemsJSONArray.length(), filledTasksJSONArray.length());
            ActionLogger.logMakeOffline("Make Offline Started: AFO array = " + filledItemsJSONArray +
                    ", Task Array = " + filledTasksJSONArray);

            // One failed batch gives an error built from its label; two or more give a generic
            // data sync error.
            if (syncResult.getItems().size() > 0) {
                Logger.error("DataSync", "Data sync is failed and here are the failed uIds: " + syncResult.getItems());
                if (syncResult.getItems().size() == 1) {
                    throw ApiErrors.throwDataSyncError(syncResult.getItems().get(0).label);
                } else {
                    throw ApiErrors.throwDataSyncGenericError();
                }
            }

            Logger.error("SyncService", "Silent update started, thread name = " + Thread.currentThread().getName() +
                    ", Interrupted = " + Thread.currentThread().isInterrupted());
            // silentUpdate returns straight away; when an app is found, the download and the
            // dataSyncCompleted broadcast happen later on the main thread.
            silentUpdate(filledItemsJSONArray, filledTasksJSONArray);
            Logger.error("SyncService", "Silent update finished, thread name = " + Thread.currentThread().getName() +
                    ", Interrupted = " + Thread.currentThread().isInterrupted());

            ActionLogger.logMakeOffline("Make Offline Finished");
            AnalyticsTracker.getInstance().trackOfflineSync(AnalyticsKeys.finished, filledItemsJSONArray.length(), filledTasksJSONArray.length());
            AnalyticsTracker.getInstance().trackSyncStep(AnalyticsKeys.dataSyncFinished);

            // New tasks are the fields gathered from every successful page.
            int newTasksCount = syncResult.getFields().size();
            syncPayload.complete = true;

            // Example: 2 rejected and 3 filled tasks give 5, shown with the tasks-submitted
            // plural; 0 uses the no-tasks-pending string.
            int closedTasksCount = rejectionArray.length() + filledTasksJSONArray.length();
            String closedTaskMessage = StringResources.getQuantityOrString(R.plurals.tasks_submitted,
                    R.string.sync_service_no_tasks_pending, closedTasksCount, closedTasksCount);
            String newTaskMessage = StringResources.getQuantityOrString(R.plurals.new_task_assigned,
                    R.string.sync_service_no_new_tasks_assigned, newTasksCount, newTasksCount);

            // Like app sync, the summary goes in errorMessage even on success, as submitted-tasks
            // then new-tasks joined by " | ".
            syncPayload.errorMessage = closedTaskMessage + " | " + newTaskMessage;
            syncPageTracker.resetFailCountDataSync();
            // Runs only after a successful data sync.
            checkInAppReview();

        } catch (ApiException error) {
            // Reached from the unfinished-file check, the size limit, a failed batch, or an
            // ApiException from the calls in the try.
            Cysavex.saveLog("Data sync failed");
            SyncExtractor.clear();
            error.printStackTrace();
            broadcastDataSyncFailed(error);

            // Data sync treats one more error code as retryable than app sync does.
            if (error.getStatusCode() == 401 || error.getStatusCode() == 403 || "AX_ERR_108".equals(error.getErrorCode()) || "AX_ERR_115".equals(error.getErrorCode())) {
                syncPayload.retryable = true;
            }

            syncPayload.complete = false;
            syncPayload.errorMessage = error.toString();
            syncPayload.formData = error;
        }

        // Runs on success and on failure, after the catch.
        ActionLogger.logMakeOffline("Completing data sync: Should appear after Make Offline Finished");

        return syncPayload;
    }

    /**
     * Paired with registerQueryReceiver at the start of onHandleIntent, so queries get an answer
     * only while an intent is being handled.
     */
    private void unregisterQueryReceiver() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(queryReceiver);
    }

    /**
     * Sends one merged batch, and each upload progress callback is turned into a data sync
     * progress broadcast and notification update.
     */
    private JSONObject requestDataSyncPage(JSONArray appsArray, SyncApi api, String uuid, SyncBatch
            page) {

        return api.sendSyncState(appsArray, page, new ProgressListener() {
            @Override
            public void onProgress(float progress) {
                broadcastDataSyncProgress(progress);
            }
        }, uuid);
    }

    /**
     * Uploads stored activity logs when at least two exist and no upload is in flight, then
     * deletes the uploaded ones from the database on success.
     */
    private void uploadUnsyncedLogs() {
        ArrayList logObjs = LocalLogStore.getInstance().getStoredLogs();
        LogInfo.info("SyncService","unsynced logs = "+logObjs.size());
        final JSONArray jsonArray =  LocalLogStore.getInstance().toJsonArray(logObjs);
        final UserPreferences prefs = new UserPreferences(this);
        // The preference flag stops a second upload from starting while one is in flight; it is
        // cleared only by the background success or error hook.
        if (prefs.isUploadingLogs()) {
            return;
        }



        // With one or zero stored logs nothing is sent and the flag is left as it is.
        if (logObjs.size()>=2) {
            prefs.setUploadingLogs(true);
            LogInfo.info("SyncService","calling putAxoLogs API to upload logs");
            final ApiService noQueueService = new ApiServiceImpl();
            String uuid = UUID.randomUUID().toString();
            // The TaskHandler maps the result or error first, which calls the background hooks
            // below, then passes it to the handled hooks, which do nothing.
            noQueueService.uploadLogs(jsonArray.toString(), uuid, new TaskHandler() {
            @Override public void handleResult(Object input) {
                onSuccessHandled((JSONObject) input);
            }

            @Override public Object mapResult(Object response) {
                JSONObject result = (JSONObject) response;
                onSuccessBackground(result);

                return result;
            }

            @Override public void handleError(Object error) {
                onErrorHandled((ApiException) error);
            }

            // The background hook clears the uploading flag so the next sync can try again.
            @Override public Object mapError(Object exception) {
                ApiException error = (ApiException) exception;
                onErrorBackground(error);

                return error;
            }

            public void onSuccessHandled(JSONObject response) {
                // Do nothing for now
            }

            public JSONObject onSuccessBackground(JSONObject response) {
                LogInfo.info("SyncService","onSuccessBackground: API putAxoLogs call completed successful");
                // Builds a quoted, comma-separated id list for deleteLogs: ids "a" and "b" give
                // "'a','b'", and an item without an id adds ''.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    builder.append("'").append(item.optString("id", "")).append("'");
                    if (i != jsonArray.length() - 1) {
                        builder.append(",");
                    }
                }

                AndromedaDataManager manager = new AndromedaDataManager(Cysavex.getContext());
                manager.initCacheHelper();
                manager.deleteLogs(builder.toString());
                manager.close();

                // The flag is cleared only after the uploaded logs are deleted, so a new upload
                // cannot resend them.
                prefs.setUploadingLogs(false);
                return response;
            }

            public void onErrorHandled(ApiException error) {
                // Do nothing for now
            }

            public ApiException onErrorBackground(ApiException error) {
                LogInfo.info("SyncService","onErrorBackground: API putAxoLogs call failed");
                prefs.setUploadingLogs(false);
                return error;
            }
        });
        }

    }

    /**
     * Removes notifications posted under the tags "appSync" and "dataSync" with these ids; the
     * foreground notification uses notificationId and is not touched here.
     */
    private void cancelSyncNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel("appSync", -1);
            notificationManager.cancel("dataSync", -2);
        }
    }

    /**
     * Only clears all notifications through BaseNotification before app sync starts.
     */
    private void registerPushService() {
        BaseNotification.cancelAllNotifications(this);
    }

    /**
     * Fetches form pages in order and stops at the first page the parser does not mark selected,
     * so later pages are not requested in that run.
     */
    private void syncFormPages() {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        // Each inner list is one page of form ids, sent together in one request.
        List<List<Integer>> idPages = dataManager.getChunkedDownloadIds();

        ListIterator<List<Integer>> iterator = idPages.listIterator();
        while (iterator.hasNext()) {
            List<Integer> pageIds = iterator.next();

            // syncFormPage returns the parser's selected flag, so a page counts as finished only
            // when the parser marks it selected.
            boolean syncFinished = syncFormPage(pageIds);
            if (syncFinished) {
                // A finished page is removed from the local list, and the apps it completed are
                // then marked and broadcast.
                iterator.remove();


                Set<Integer> downloadedApps = dataManager.markDownloadedApps();
                reportDownloadedApps(downloadedApps);
                // Forms are cached after every finished page, not once at the end.
                cacheForms();

                Logger.debug("SyncService", "Current Page list size: " + pageIds.size());
                Logger.debug("SyncService", "#FormsPagination - Item removed from current sync page list & updated page list size is: " + idPages.size());
            } else {
                // The pages not yet fetched stay unfetched for this run.
                break;
            }
        }

        dataManager.close();
    }

    /**
     * find result of first app that is updated, added or deleted
     */
    private AppInfo findFirstForm(JSONArray appsArray, JSONArray filledItemsArray) {
        // Uses the "fid" of the first item in appsArray, or when that array is null or empty, the
        // "fid" inside "tfo" of the first item in filledItemsArray, to look up the stored form and
        // then its app; null means none was found.
        AppInfo selectedApp = null;
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();

        try {
            if (appsArray != null && appsArray.length() != 0) {
                if (appsArray.length() > 0) {
                    JSONObject firstItem = appsArray.optJSONObject(0);
                    // firstItem may be null, and form lookups may fail; any exception here is caught,
                    // leaving the result null.
                    FormItem form = dataManager.getStoredForm(firstItem.optLong("fid"));
                    selectedApp = dataManager.getAppById(form.getAssetFormId());
                }
            } else {
                // silentUpdate passes filled items as the first array and filled tasks as the
                // second, so tasks are used only when there are no filled items.
                if (filledItemsArray != null && filledItemsArray.length() != 0) {
                    if (filledItemsArray.length() > 0) {
                        JSONObject tfoObj = filledItemsArray.optJSONObject(0);
                        JSONObject tsoObj = tfoObj.optJSONObject("tfo");
                        FormItem form = dataManager.getStoredForm(tsoObj.optLong("fid"));
                        selectedApp = dataManager.getAppById(form.getAssetFormId());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dataManager.close();

        return selectedApp;
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe; it is used
     * only in log lines.
     */
    private String currentTimestamp() {
        Date date = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
        return timeFormat.format(date);
    }

    /**
     * Static so other components can call isSyncRunning without a service reference; set in
     * onHandleIntent and cleared at its end and in onDestroy.
     */
    private static boolean syncRunning = false;

    public static boolean isSyncRunning() {
        return syncRunning;
    }

    /**
     * Reads the log entries for the given record ids and stores each as an asset-created log in
     * LocalLogStore, which uploadUnsyncedLogs later sends.
     */
    private void deleteLogs(List<String> ids) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        List<LogEntry> logEntries = dataManager.getRecordLogEntries(ids);
        dataManager.close();

        for (LogEntry logEntry : logEntries) {
            LocalLogStore.getInstance().saveAssetCreatedLog(Cysavex.getContext(), logEntry);
        }
    }

    /**
     * Same pattern as deleteLogs, but reads task log entries and stores them as task logs.
     */
    private void markLogsSynced(List<String> ids) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        List<LogEntry> logEntries = dataManager.getTaskLogEntries(ids);
        dataManager.close();

        for (LogEntry logEntry : logEntries) {
            LocalLogStore.getInstance().saveTaskLog(Cysavex.getContext(), logEntry);
        }
    }

    /**
     * After a successful upload, downloads the first affected app for offline use; the data sync
     * completed status is sent when that download succeeds or, if no app is found, at once.
     */
    private void silentUpdate(JSONArray filledItemsJSONArray, JSONArray filledTasksJSONArray) {

        // find first app which either got added, updated or deleted
        Logger.error("SyncService", "Silent update called");
        // A null result covers empty arrays and any lookup error caught inside findFirstForm.
        final AppInfo app = findFirstForm(filledItemsJSONArray, filledTasksJSONArray);


        // if any new/updated/deleted find that app and download it
        if (app != null) {
            Runnable r = new Runnable() {
                public void run() {
                    Logger.error("SyncService", "Called from IF");
                    OfflineManager offlineManager = new OfflineManager();
                    try {
                        offlineManager.startDownload(Cysavex.getContext(), app, 0, 0, false, true, new SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                broadcastDataSyncCompleted();
                                System.out.println("Sync completed AFTER DELAYED CALL");
                            }
                        });
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }

                }
            };
            // Runs 3000 ms later on the main looper, so the download may start after
            // onHandleIntent has ended the sync and removed the notification.
            delayHandler.postDelayed(r, 3000);
        } else { //if no app is added/updated/deleted then ends sync
            // Without an app there is no download to wait for, so completion is sent right away.
            broadcastDataSyncCompleted();
            Logger.error("SyncService", "Called from ELSE");
        }
    }

    /**
     * Called once per finished form page.
     */
    private void reportDownloadedApps(Set<Integer> appSet) {
        broadcastDownloadedApps(appSet);
    }

    /**
     * Uploads the batches one request at a time and applies each successful page's cleanup at
     * once; failed batches are collected in items, and paging stops when the stored failure count
     * reaches 3.
     */
    private FormSection runDataSyncPages(JSONArray appsArray, List<SyncBatch> reports, SyncApi api) {
        // One id is shared by every page request in this run.
        String uuid = UUID.randomUUID().toString();
        FormSection results = new FormSection();
        // A page size of 1 puts each batch in its own request; mergeBatches then just wraps that
        // one batch.
        List<List<SyncBatch>> pages = com.google.common.collect.Lists.partition(reports, /* pageSize */ 1);

        Logger.debug("SyncService", "#DataSync: " + pages.size());
        Logger.debug("SyncService", "#DataSync: Started");

        // Counts successful pages only, so the logged page number does not move after a failure.
        int i = 0;
        for (List<SyncBatch> pageBatches : pages) {
            SyncBatch page = SyncExtractor.mergeBatches(pageBatches);
            JSONObject responseBody = requestDataSyncPage(appsArray, api, uuid, page);
            Logger.debug("SyncService", "#DataSync: Data Sync page number - " + String.valueOf(i));
            ActionLogger.logDataSync("Data Sync Pagination request completed");

            FormSection pageResults = dataSyncParser.parseV1(responseBody);
            // The parser's expanded flag means the server accepted the page.
            if (pageResults.expanded) {
                LogInfo.info("SyncService", "Pagination data clearDatasync process completion");
                SyncSummary summary = SyncExtractor.summarize(pageBatches);
                // Cleanup runs per page, so batches accepted before a later failure still have
                // their logs stored and their records removed.
                deleteLogs(summary.getDeletedLogIds());
                markLogsSynced(summary.getSyncedLogIds());
                DataSyncHelper.deleteAfos(summary.getDeletedLogIds(), summary.getSyncedLogIds(), summary.getFileLists());
                DataSyncHelper.removeForms(summary.getRemovedFormIds());
                DataSyncHelper.cleanUpTasks(pageResults.getFields());
                // New task fields from every successful page are gathered for the new-task count.
                results.getFields().addAll(pageResults.getFields());
                i++;
                Logger.debug("SyncService", "#DataSync: Finished");
            } else {
                // The failure count is stored in SystemPreferences and reset only after a
                // successful data sync or here, so it builds up across runs.
                syncPageTracker.incrementFailCountDataSync();
                results.getItems().add(SyncExtractor.markBatchError(page, pageResults));
                // Example: with the stored count at 1, two failed pages in this run bring it to 3,
                // so it resets and the remaining pages are skipped; a count already above 3 does
                // not match.
                if (syncPageTracker.getFailCountDataSync() == 3L) {
                    syncPageTracker.resetFailCountDataSync();
                    break;
                }
            }
        }
        return results;
    }

    /**
     * Requests the form objects for one page of ids and returns whether the parser marked the page
     * selected, which syncFormPages reads as finished.
     */
    private boolean syncFormPage(List<Integer> page) {
        String uuid = UUID.randomUUID().toString();
        WebApi webApi = requestFactory.create();

        // Turns the page's ids into the JSON array the request needs.
        JSONArray formIdJsonArray = IndexedLabel.toJsonArray(page);

        Logger.debug("SyncService", "#FormsPagination: Request form list size: " + formIdJsonArray.length());

        Response responseBody = webApi.fetchFormObjects(formIdJsonArray, uuid);
        app.form.model.SelectionFlag pageResults = new FormSyncResponseParser().parse(responseBody, page);
        return pageResults.selected;
    }

    /**
     * Query receiving
     */
    private void registerQueryReceiver() {
        // Called at the start of every onHandleIntent and undone at its end.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysavex.actions.QUERY");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(queryReceiver, filter);
    }

    /**
     * Sends the updated and force-updated app ids, then removes the foreground notification.
     */
    private void broadcastAppSyncCompleted(ArrayList<Integer> appList, ArrayList<Integer> forceUpdateAppList) {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "appSyncCompleted");
        intent.putIntegerArrayListExtra("com.cysavex.extras.CURRENT_SYNC_UPDATED_APP_IDS", appList);
        // The force-update list is cloned, so the intent gets its own copy of the list.
        intent.putIntegerArrayListExtra("com.cysavex.extras.EXTRA_CURRENT_SYNC_FORCE_UPDATED_APP_IDS", (ArrayList<Integer>) forceUpdateAppList.clone());
        sendStatusBroadcast(intent);
        lastSyncStatus = "appSyncCompleted";


        stopSyncForeground();
    }

    /**
     * Same as the data-sync failure broadcast, but with the appSyncFailed status.
     */
    private void broadcastAppSyncFailed(ApiException error) {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "appSyncFailed");
        intent.putExtra("com.cysavex.extras.SYNC_FAIL_AX_ERROR_OBJECT", error);
        sendStatusBroadcast(intent);
        lastSyncStatus = "appSyncFailed";

        stopSyncForeground();
    }

    /**
     * App sync has no upload progress, so its notification is indeterminate and shows no size
     * text.
     */
    private void broadcastAppSyncInProgress() {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "appSyncInProgress");
        sendStatusBroadcast(intent);
        lastSyncStatus = "appSyncInProgress";

        showSyncNotification("App sync in progress", 0, true);
    }

    /**
     * Called just before broadcastAppSyncInProgress, so its notification is replaced at once.
     */
    private void broadcastAppSyncStarted() {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "appSyncStarted");
        sendStatusBroadcast(intent);
        lastSyncStatus = "appSyncStarted";

        showSyncNotification("App sync started", 0, true);
    }

    /**
     * Answers on the query action; the empty CURRENT_SYNC_ITEMS extra marks the reply as an item
     * list, and the arrays hold copies of the current asset and task ids.
     */
    private void broadcastCurrentSyncItems() {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.CURRENT_SYNC_ITEMS", "");
        // A null list gives an empty array, so listeners never get a null extra.
        String[] afoIds = new String[assetObjects != null ? assetObjects.size() : 0];
        String[] tfoIds = new String[taskObjects != null ? taskObjects.size() : 0];

        if (assetObjects != null) {
            for (int i = 0; i < assetObjects.size(); i++) {
                afoIds[i] = assetObjects.get(i);
            }
        }

        if (taskObjects != null) {
            for (int i = 0; i < taskObjects.size(); i++) {
                tfoIds[i] = taskObjects.get(i);
            }
        }

        intent.putExtra("com.cysavex.extras.CURRENT_SYNC_AFOS", afoIds);
        intent.putExtra("com.cysavex.extras.CURRENT_SYNC_TFOS", tfoIds);
        intent.putStringArrayListExtra("com.cysavex.extras.CURRENT_SYNC_ALL_AFOS", SyncExtractor.getAfoIds());

        postQueryAnswer(intent);
    }

    /**
     * Sent by silentUpdate, right away or after the delayed download succeeds, and removes the
     * foreground notification.
     */
    private void broadcastDataSyncCompleted() {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "dataSyncCompleted");
        sendStatusBroadcast(intent);
        lastSyncStatus = "dataSyncCompleted";

        stopSyncForeground();
    }

    /**
     * Only defers to IntentService, whose onBind returns null, so the service is started with
     * intents, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Clears the running flag in case the service is destroyed before onHandleIntent finished.
     */
    @Override
    public void onDestroy() {
        syncRunning = false;
        stopForeground(true);
        Logger.debug("SyncService", "No more intent, stopping self");
        super.onDestroy();
    }

    /**
     * Runs app sync and then data sync in one pass for each intent, on the worker thread; intents
     * queued meanwhile are handled one after another by the IntentService.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        boolean shouldSyncApps = false;
        boolean shouldSyncData = false;

        // Clears older tagged sync notifications before this run posts new ones.
        cancelSyncNotifications();

        if (intent != null) {
            // Callers must use these exact key strings; a missing extra or a null intent turns off
            // that part of the sync.
            shouldSyncApps = intent.getBooleanExtra("com.cysavex.extras,SHOULD_SYNC_APPS", false);
            shouldSyncData = intent.getBooleanExtra("com.cysavex.extras,SHOULD_SYNC_DATA", false);
        }

        // Registered before any work, so queries can be answered during both phases.
        registerQueryReceiver();
        syncRunning = true;
        Logger.debug("SyncService", "Processing next intent");


        Log.d("Final", "SyncService onHandleIntent syncApps() STARTS");

        if (shouldSyncApps) {
            registerPushService();
            // The page counter is reset so the app sync request starts from its first page.
            syncSettings.resetSyncPageCount();
            SyncPayload appSyncPayload = runSync();
            // Forms are cached after app sync whether it succeeded or failed.
            cacheForms();

            SyncStatusHandler handler = new SyncHandlerFactory().getHandler();
            // A retryable result, such as one caused by a 401 or 403, is not passed to the
            // handler.
            if (appSyncPayload != null && !appSyncPayload.retryable) {

                Logger.debug("SyncService", "App sync status: " + appSyncPayload.complete);
                handler.notifyAppSync(appSyncPayload);
                if (appSyncPayload.formData != null) {
                    // An app sync error with status code -11 turns off the data sync for this
                    // intent; any other result keeps the caller's choice.
                    shouldSyncData = appSyncPayload.formData.getStatusCode() != -11 && shouldSyncData;
                }
            }
        }
        Log.d("Final", "SyncService onHandleIntent syncApps() DONE");

        if (shouldSyncData) {
            // When app sync also ran, a failed data sync does not start another app sync.
            shouldReportError = !shouldSyncApps;
            if (shouldSyncApps){
                // Prevents the review prompt right after a combined sync; see the
                // shouldConsiderReview field.
                shouldConsiderReview = false; //if app sync happens immediately don't prompt for review.
                Cysavex.saveLog("InAppReview: Consider in App review - "+ shouldConsiderReview);
            }
            SyncPayload dataSyncPayload = runDataSync();

            // formData is set only in the failure catch, so this starts an app sync only after a
            // failed data sync whose status code is not -11.
            if (shouldReportError) {
                if (dataSyncPayload.formData != null && dataSyncPayload.formData.getStatusCode() != -11) {
                    SyncStarter syncStarter = new SyncStarter();
                    syncStarter.startAppSyncIfAuto();
                }
            }

            // As with app sync, retryable failures are not passed to the handler.
            if (dataSyncPayload != null && !dataSyncPayload.retryable) {
                SyncStatusHandler handler = new SyncHandlerFactory().getHandler();
                handler.notifyDataSync(dataSyncPayload);
            }
        }

        // Log upload runs last, whether or not either sync ran or succeeded.
        uploadUnsyncedLogs();
        SyncBadgeHelper.startSync();
        // Removes the notification in every case, including when neither phase ran.
        stopSyncForeground();
        syncRunning = false;
        broadcastSyncEnded();
        // Unregistered last, after the syncEnded status has been posted, so queries are no longer
        // answered once the intent is done.
        unregisterQueryReceiver();
    }

    /**
     * Public wrapper that runs app sync and logs its completion flag.
     */
    public SyncPayload runSync() {
        SyncPayload appSyncPayload = runAppSync();
        Logger.debug("SyncService", "======== Paginating syncApps Completed FINAL SYNC STATUS ========" + appSyncPayload.complete);
        return appSyncPayload;
    }

}
