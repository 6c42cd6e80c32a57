/*
 * Counts stored tasks in several ways for badges, and starts a server sync that refreshes the
 * stored per-app task counts. Most counts create their own AndromedaDataManager, call
 * initCacheHelper, run one query and then close it. countTasksForEvent and countOfflineItems
 * instead take a manager from the caller. startSync keeps its request in the static syncTask, so
 * each new call cancels the previous one; after the sync, the stored counts are saved again and a
 * badge-update broadcast is sent on the main thread.
 */
package app.database;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavex.Models.AppInfo;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.GlobalTaskCount;
import com.cysavex.Models.NotificationItem;
import com.cysavex.Models.SyncResponse;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.core.sync.RemoteApiImpl;
import app.form.widget.GeoPoint;
import app.search.paging.PageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SyncBadgeHelper {

    /**
     * Holds the handle of the most recent sync request. Because it is static, every caller shares
     * it, and each startSync replaces it.
     */
    static TaskCancelAction syncTask;
    private static void broadcastIntent(Intent intent)
    {
        // Posting to a handler on the main looper sends the broadcast on the main thread, whatever
        // thread calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Receivers must register for this action and read the SYNC_STATUS extra, which
                // here is "syncUpdateBadges".
                intent.setAction("com.cysavex.actions.SYNC_STATUS_CHANGED");
                LocalBroadcastManager.getInstance(Cysavex.getContext()).sendBroadcast(intent);
            }
        });

    }
    private static  void broadcastBadgeUpdate() {
        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.SYNC_STATUS", "syncUpdateBadges");
        broadcastIntent(intent);

    }
    static void notifyBadges(){
        broadcastBadgeUpdate();

    }

    /**
     * Each count builds its own manager, calls initCacheHelper before the query and close()
     * after it. Keep that order when adding new counts.
     */
    public static int countAllTasks(Context context) {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(context);
        andromedaDataManager.initCacheHelper();
        int count = andromedaDataManager.getTotalTaskCount();
        andromedaDataManager.close();
        return count;
    }


    /**
     * Counts through NotificationItem.countByType rather than through a data manager, so no
     * manager is opened or closed here.
     */
    public static int countFormTasks(Context context, int appFormId) {
        NotificationItem notificationItem=new NotificationItem();
        int count=notificationItem.countByType(context,appFormId);

        return count;
    }

    /**
     * Adds three sources: getAppTaskCount and countAppTasks on the caller's manager, plus
     * countFormTasks. For example, 2 + 3 + 1 gives 6. The caller owns the manager, so it must be
     * initialised before this call and closed afterwards.
     */
    public static int countTasksForEvent(Context context, int appFormId, AndromedaDataManager dao_manager) {
        int intByCategory = dao_manager.getAppTaskCount(appFormId);
        return intByCategory + dao_manager.countAppTasks(appFormId) + countFormTasks(context, appFormId);
    }

    public static int countTasksByStatus(Context context, int appFormId, String status, int formId) {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(context);
        andromedaDataManager.initCacheHelper();
        int count = andromedaDataManager.countRootRecords(appFormId, status, formId);
        andromedaDataManager.close();
        return count;
    }

    public static int maxTaskCount(FormItem formItem, Context context) {
        int countFinishedTasks = countFinishedTasks(context, formItem) + countTodoForRecord(context, formItem) + countPendingTasks(context, formItem);
        int retrieveSavedTaskCount = countRecordTasks(context, formItem);
        return Math.max(retrieveSavedTaskCount, countFinishedTasks);
    }
    public static int countPendingTasks(Context context, FormItem formItem) {
        return countDraftsByEvent(context, formItem)
                + countDraftsForRecord(context, formItem);
    }

    public static int countFinishedTasks(Context context, FormItem formItem) {
        return countDoneByEvent(context, formItem)
                + countDoneForRecord(context, formItem)
                + countRejectedTasks(context, formItem);
    }
    /**
     * Counts every NotificationItem. The manager passed in is only closed, never queried, so
     * callers must not use it afterwards.
     */
    public static int countOfflineItems(Context context, AndromedaDataManager dao_manager) {
        NotificationItem notificationItem = new NotificationItem();
        int count = notificationItem.countAll(context);
        dao_manager.close();
        return count;
    }

    /**
     * Form type "A" reads getAssetTaskCount and every other type, a null one included, reads
     * getFormTaskCount.
     */
    public static int countRecordTasks(Context context, FormItem formItem) {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(context);
        andromedaDataManager.initCacheHelper();
        int countByAfId = !"A".equals(formItem.getFormType())
                ? andromedaDataManager.getFormTaskCount(formItem.getFormId())
                : andromedaDataManager.getAssetTaskCount(formItem.getFormId());
        andromedaDataManager.close();
        return countByAfId;
    }


    /**
     * This uses countRootRecords. The ForRecord counts use countTasksInForm. Both are keyed by
     * asset form id, status and form id.
     */
    public static int countDraftsByEvent(Context context, FormItem formItem) {
        return countTasksByStatus(context, formItem.getAssetFormId(), "DRAFT", formItem.getFormId());
    }

    public static int countDoneByEvent(Context context, FormItem formItem) {
        return countTasksByStatus(context, formItem.getAssetFormId(), "DONE", formItem.getFormId());
    }
    /**
     * This goes through countTasksInForm with status "REJECT", although countFinishedTasks adds it
     * to the ByEvent counts.
     */
    public static int countRejectedTasks(Context context, FormItem formItem) {
        return countTasksWithStatus(context, formItem, "REJECT");
    }
    public static int getMaxTaskCount(FormItem formItem, Context context) {
        int countDones =
                countDoneForRecord(context, formItem);
        int countFinishedTasks =countTodoForRecord(context, formItem)+countDraftsForRecord(context, formItem)+ countDones;
        int recordTasks = countRecordTasks(context, formItem);
        int max = Math.max(recordTasks, countFinishedTasks);
        return Math.min(recordTasks, countFinishedTasks) > max ? max : max;
    }
    public static int countDraftsForRecord(Context context, FormItem formItem){
        return countTasksWithStatus(context,formItem,"DRAFT");
    }

    private static int countTasksWithStatus(Context context, FormItem formItem, String status) {
        AndromedaDataManager andromedaDataManager= new AndromedaDataManager(context);
        andromedaDataManager.initCacheHelper();
        int tasks= andromedaDataManager.countTasksInForm(formItem.getAssetFormId(),status,formItem.getFormId());
        andromedaDataManager.close();
        return  tasks;

    }
    public static int countDoneForRecord(Context context, FormItem formItem) {
        return   countTasksWithStatus(context,formItem,"DONE");
    }

    public static int countTodoForRecord(Context context,FormItem formItem){
        return countTasksWithStatus(context,formItem,"TODO");
    }
    /**
     * Returns the absolute gap between countAllTasks and the sum of getAppTaskCount over the given
     * apps. For example, a total of 10 with per-app counts of 3 and 4 gives |10 − 7| = 3.
     */
    public static int getSyncDifference(Context context, ArrayList<AppInfo> appList) {
        int allTasks = countAllTasks(context);
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(context);
        andromedaDataManager.initCacheHelper();
        int i = 0;
        // With a null or empty list, i stays 0, so the result is simply the total task count.
        if (appList != null && appList.size() > 0) {
            int categoryTotal = 0;
            while (i < appList.size()) {
                categoryTotal += andromedaDataManager.getAppTaskCount(appList.get(i).getAppId());
                i++;
            }
            i = categoryTotal;
        }
        andromedaDataManager.close();
        return Math.max(allTasks, i) - Math.min(allTasks, i);
    }

    /**
     * Cancels any sync still held in syncTask before starting a new one, so only the latest
     * request stays referenced.
     */
    public static void startSync() {
        TaskCancelAction taskCancelAction = syncTask;
        if (taskCancelAction != null) {
            taskCancelAction.cancel();
        }
        // The request uses a zero location, the first page of 10 results, and a fresh UUID on
        // every call.
        GeoPoint geoPoint = new GeoPoint();
        geoPoint.setLatitude(0.0);
        geoPoint.setLongitude(0.0);
        PageInfo pageInfo = new PageInfo();
        pageInfo.offset = 0;
        pageInfo.limit=10;
        String uuid = UUID.randomUUID().toString();
        // In this handler, mapResult saves the counts. handleResult, mapError and handleError pass
        // on to local methods that either do nothing or return their input unchanged.
        syncTask= new RemoteApiImpl().searchAllTasks("", "a", 0L,  geoPoint,pageInfo, uuid, new TaskHandler<SyncResponse, SyncResponse, ApiException, ApiException>() {
            @Override
            public void handleResult(SyncResponse syncResponse){
                onSyncResult(syncResponse);
            }

            @Override
            public SyncResponse mapResult(SyncResponse result) {
                updateTaskCounts(result);
                return  result;
            }


            // Clears all stored global task counts, then saves one GlobalTaskCount per link with
            // its approval count as the task count. As a result, apps missing from the response
            // are left with no stored count. Badges are notified only after the manager is closed.
            private SyncResponse updateTaskCounts(SyncResponse syncResponse) {
                AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
                andromedaDataManager.initCacheHelper();
                andromedaDataManager.clearGlobalTaskCounts();
                List<SyncResponse.AppLink> links = syncResponse.getLinks();
                for (int i = 0; i < syncResponse.getLinks().size(); i++) {
                    SyncResponse.AppLink appLink = links.get(i);
                    GlobalTaskCount globalTaskCount = new GlobalTaskCount();
                    globalTaskCount.setAppId(appLink.getAppId());
                    globalTaskCount.setFormId(appLink.getFormId());
                    globalTaskCount.setTaskCount(appLink.getApprovalCount());
                    globalTaskCount.setAssetFormId(appLink.getAppFormId());
                    globalTaskCount.save();
                    System.out.println("Update task count in app sync: " + globalTaskCount.toString());
                }

                andromedaDataManager.close();
                SyncBadgeHelper.notifyBadges();
                return syncResponse;
            }

            @Override
            public ApiException mapError(ApiException error) {
                return checkError(error);
            }


            @Override
            public void handleError(ApiException error) {
                 onApiError(error);
            }

            public void onApiError(ApiException error) {

            }

            public void onSyncResult(SyncResponse result) {

            }

            public ApiException checkError(ApiException error) {
                return error;
            }


        });

    }



}
