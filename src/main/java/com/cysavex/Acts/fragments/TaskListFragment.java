/*
 * Shows a form's tasks as a list of Place items that merges locally stored tasks with pages
 * fetched from the server. reload runs loadTasks for the local part, then loadNextPage requests a
 * remote page, and searchCallback filters and appends that page. One shared tasks list backs the
 * adapter, the action mode and every callback, and suppressLoad, loadingMore and pendingRequest
 * keep requests from overlapping. Receivers are registered in onResume and removed in onPause. A
 * bound polling service reports task counts that can prompt a refresh, and download callbacks
 * update each row through its minCount code.
 */
package com.cysavex.Acts.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Acts.FinalAFOTabActivity;
import com.cysavex.GCM.push.NotificationReceiver;
import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.SyncResponse;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.Models.config.ItemList;
import com.cysavex.Models.config.TaskConfigReader;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.cysavex.Utilities.downloader.DownloadStatus;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ExistenceCheckManager;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ExistenceCheckTask;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.FileGroup;
import com.cysavex.Utilities.downloader.progress.FileDownloadManager;
import com.cysavex.Utilities.downloader.progress.DownloadRequest;
import com.cysavex.Utilities.downloader.progress.DownloadTask;
import com.cysavex.Utilities.polling.PollingReceiver;
import com.cysavex.Utilities.polling.PollingService;
import com.cysavex.Utilities.sync.SyncStatusReceiver;
import com.cysavex.custom.ActionBuilder;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.TaskListAdapter;
import app.actionmode.ListActionMode;
import app.analytics.ActionLogger;
import app.analytics.AnalyticsTracker;
import app.core.sync.RemoteApi;
import app.core.sync.RemoteApiImpl;
import app.base.DeleteListener;
import app.base.FormActivityCallbacks;
import app.base.FormScreen;
import app.base.Lifecycle;
import app.database.AndromedaDataManager;
import app.form.widget.GeoPoint;
import app.form.widget.MediaItem;
import app.mapper.FormMapper;
import app.model.Place;
import app.search.paging.PageInfo;
import app.workflow.OfflineTaskRepository;
import app.network.sync.DataSyncHelper;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogFactory;
import app.util.DialogUtils;
import app.util.FileUrlCollector;
import app.util.ToastHelper;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskHandler;
import app.logging.Logger;
import app.core.response.ApiException;
import app.core.settings.LocationPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListFragment extends Fragment implements DownloadTask.DownloadListener, ExistenceCheckTask.ExistenceListener {
    /**
     * Set in onCreate by casting the activity, so the hosting activity must implement FormScreen.
     * It supplies the query, permissions, forms and refresh hooks that almost every method uses.
     */
    FormScreen host;
    RemoteApi taskApi = new RemoteApiImpl();
    /**
     * Replaced with a fresh random UUID before each local or remote search and passed along with
     * it.
     */
    String requestUuid = null;
    private String searchKeyword = "";
    /**
     * The same instance is handed to the adapter and to ListActionMode, so it is only changed in
     * place with clear, addAll and appends. Assigning a new list here would leave both holding the
     * old one.
     */
    private List<Place> tasks = new ArrayList<>();
    private TaskListAdapter taskAdapter;
    /**
     * True from loadNextPage or searchTasks until clearLoadingState. While it is set, the scroll
     * listener asks for no further page.
     */
    private boolean loadingMore;
    private ProgressDialog progressDialog;
    private boolean serviceBound;
    /**
     * Cancel handle of the latest remote search. cancelPendingRequest uses it before any new
     * request so that an older response cannot append stale rows.
     */
    private TaskCancelAction pendingRequest;
    /**
     * Set while a face search is running, and it makes reload return without doing anything. It is
     * cleared by that search's result or error handler and by every cancelPendingRequest call.
     */
    private boolean suppressLoad = false;
    private FileDownloadManager downloadQueue = new FileDownloadManager();
    private boolean refreshPending;
    private ExistenceCheckManager fileGroupChecker = new ExistenceCheckManager();
    /**
     * Number of local tasks placed by the last loadTasks. They are not part of the remote paging,
     * so the offset subtracts them.
     */
    private int baseTaskCount;
    /**
     * Number of remote tasks that filterTasks dropped since the last loadTasks reset it. The
     * server still counted them, so the offset adds them back.
     */
    private int filteredTaskCount;
    ListActionMode<Place> actionMode;
    /**
     * Null until onServiceConnected delivers the binder and null again after a disconnect. Every
     * use of it is guarded for null.
     */
    private PollingService pollingService;
    private Intent pollingIntent;

    /**
     * Shows the no-internet dialog instead of reloading when the network is down. It is used for
     * the permission action and for refreshTasks.
     */
    private void reloadOrWarnOffline() {
        if (!AppHelpers.isNetworkConnected()) {
            DialogFactory.buildNoInternetDialog(getActivity());
        } else {
            reload(host.getQuery());
        }
    }

    /**
     * The cast requires the host to be a FinalAFOTabActivity. A detached or finishing activity is
     * skipped so that no badges are updated on a dead screen.
     */
    private void refreshActivityTabs() {
        if (!(getActivity() == null || getActivity().isFinishing())) {
            ((FinalAFOTabActivity) getActivity()).updateBadges();
        }
    }

    /**
     * After any sync ends, it waits 3000 ms and then runs reloadRunnable, so the list shows the
     * synced state. A failed sync also shows a toast.
     */
    private BroadcastReceiver syncReceiver = new SyncStatusReceiver() {
        @Override
        protected void onDataSyncCompleted(Intent intent) {
            super.onDataSyncCompleted(intent);
        }

        @Override
        protected void onDataSyncFailed(Intent intent) {
            super.onDataSyncFailed(intent);
            new ToastHelper(Cysavex.getContext()).showShortMessage("Failed to sync, try again later");
        }

        @Override
        protected void onSyncEnded(Intent intent) {
            super.onSyncEnded(intent);
            ActionLogger.logMakeOffline("syncEnded in FragTask - Refresh Task list");
            new Handler().postDelayed(reloadRunnable, 3000);
        }
    };

    /**
     * In the "search_and_last_used_task" setting it reloads the host's last query, and otherwise
     * the unfiltered list with an empty term.
     */
    Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (host.getPermissions().getTaskListSetting().equals("search_and_last_used_task")) {
                reload(host.getLastQuery());
            } else {
                reload("");
            }

        }
    };

    /**
     * Registers four local receivers for query answers, sync status, push notifications and poll
     * results. onResume calls it, and unregisterReceivers in onPause undoes it.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysavex.actions.QUERY_ANSWER");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(queryReceiver, filter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, new IntentFilter("com.cysavex.actions.SYNC_STATUS_CHANGED"));
        IntentFilter filter2 = new IntentFilter("com.cysavex.actions.NOTIFICATION_RECEIVED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, filter2);
        IntentFilter filter3 = new IntentFilter(PollingReceiver.ACTION_POLL);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pollingReceiver, filter3);
    }

    private void confirmRelease(final Place task) {
        AppHelpers.showConfirmDialog(getActivity(), R.string.dialog_release_task_title, R.string.dialog_release_task_body, R.string.dialog_release_task_title, R.string.alert_dialog_cancel, true,
                (dialog, which) -> TaskListFragment.this.releaseTask(task)
                , null);
    }

    private void confirmAccept(final Place task) {
        AppHelpers.showConfirmDialog(getActivity(), R.string.dialog_accept_task_title, R.string.dialog_accept_task_body, R.string.dialog_accept_task_title, R.string.alert_dialog_cancel, true,
                (dialog, which) -> TaskListFragment.this.assignToSelf(task)
                , null);
    }

    /**
     * Besides cancelling, it resets suppressLoad. Callers that need the flag set, such as
     * searchTasks, must set it after this call.
     */
    private void cancelPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        suppressLoad = false;
    }

    /**
     * Handles only intents that carry the sync-items extra. It gives the string array extra to the
     * adapter's markItemsSynced and then redraws every row.
     */
    private BroadcastReceiver queryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("com.cysavex.extras.CURRENT_SYNC_ITEMS")) {
                String[] items = intent.getStringArrayExtra("com.cysavex.extras.CURRENT_SYNC_TFOS");
                taskAdapter.markItemsSynced(items);
                taskAdapter.notifyDataSetChanged();
            }
        }
    };

    public boolean isTeamMode() {
        // Form type "T" switches loading to the host form's id instead of the selected form's id.
        return "T".equals(host.getForm().getFormType());
    }

    /**
     * Each of the four push events handled here runs refreshTasks, so assignments, updates,
     * cancellations and broadcasts all reload the list.
     */
    private final BroadcastReceiver notificationReceiver = new NotificationReceiver() {
        @Override
        protected void onAssignTaskFillFormCompleted(Intent intent) {
            refreshTasks();
        }

        @Override
        protected void onTaskUpdated(Intent intent) {
            refreshTasks();
        }

        @Override
        protected void onCancelTask(Intent intent) {
            refreshTasks();
        }

        @Override
        protected void onBroadcastFillForm(Intent intent) {
            refreshTasks();
        }
    };

    /**
     * Fetches the workflow for a task and queues its files for download, with a progress dialog
     * that cannot be dismissed until the response arrives. The random summaryKey goes with the
     * request.
     */
    private void startDownload(final Place task) {
        final ProgressDialog progressBar = new ProgressDialog(getContext());
        progressBar.setMessage("Initializing Download");
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setCancelable(false);
        progressBar.show();
        final String summaryKey = UUID.randomUUID().toString();
        final TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException> callback = new TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException>() {
            @Override
            public WorkflowInstance mapResult(WorkflowInstance instance) {
                // A null instance stays null, and handleResult then skips the download.
                if (instance != null) {
                    // Record id 0 means the instance is not yet stored locally, so it is persisted
                    // before its files are collected.
                    if (instance.getRecordId() == 0) {
                        instance.persist(Cysavex.getContext());
                    }
                    Map<?, ?> fileUrls = new FileUrlCollector(instance).getAllFileUrls();
                    List<String> urls = new ArrayList<>();
                    for (Map.Entry<?, ?> pair : fileUrls.entrySet()) {
                        urls.add((String) pair.getValue());
                    }
                    // The collected URLs are stored as the task's aliases, and handleResult sends
                    // them as the download's file list.
                    Place taskItem = findTask(instance.getTaskRecord().getTaskId());
                    if (taskItem != null) {
                        taskItem.setAliases(urls);
                    }
                    return instance;
                } else return null;
            }

            @Override
            public void handleResult(WorkflowInstance instance) {
                progressBar.dismiss();
                if (!AppHelpers.isNetworkConnected()) {
                    new ToastHelper(Cysavex.getContext()).showLongMessage(getString(R.string.dialog_label_no_internet_for_download));
                }
                // The row is looked up again by task id, so a task that has left the list since
                // the request gets no download.
                Place taskItem = instance != null ? findTask(instance.getTaskRecord().getTaskId()) : null;
                if (taskItem != null) {
                    DownloadRequest request = new DownloadRequest();
                    request.setName(taskItem.getTaskId());
                    request.setFiles(taskItem.getAliases());
                    request.setSizes(taskItem.getCounts());
                    try {
                        // The request is keyed by task id, which is the same id that onProgress
                        // and onResult later use to find the row.
                        downloadQueue.enqueue(instance.getTaskRecord().getTaskId(), request);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        // A SecurityException while queueing closes the whole screen through the
                        // host.
                        host.finishScreen();
                    }
                }
            }

            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public void handleError(ApiException error) {
                progressBar.dismiss();
                if (!AppHelpers.isNetworkConnected()) {
                    new ToastHelper(Cysavex.getContext()).showLongMessage(getString(R.string.dialog_label_no_internet_for_download));
                }
                if (ErrorHandler.handleCommonError(error, getContext())) {

                }
            }
        };
        // getWorkflow receives the task id.
        String downloadUrl = task.getTaskId();
        RemoteApiImpl remoteApi = new RemoteApiImpl();
        remoteApi.getWorkflow(downloadUrl, summaryKey, callback);
    }

    /**
     * Tasks are matched by getTaskId(), which serves as the task id throughout this class.
     */
    private Place findTask(String taskId) {
        // Linear scan that returns the first match. Null entries are skipped, and a null taskId
        // would throw because it is the receiver of equals.
        for (Place task : tasks) {
            if (task != null && taskId.equals(task.getTaskId())) {
                return task;
            }
        }
        return null;
    }

    /**
     * Requests the next remote page for the term and appends it through searchCallback. The
     * request is built from the stored location, the form id and an offset derived from the
     * current list.
     */
    private void loadNextPage(String term) {
        if (refreshPending) {
            tasks.clear();
            taskAdapter.notifyDataSetChanged();
        }
        // Cancelling here also clears suppressLoad, so a face search in flight is abandoned.
        cancelPendingRequest();
        loadingMore = true;
        taskAdapter.addLoadingItem();
        LocationPreferences pref = new LocationPreferences(Cysavex.getContext());
        long formId = host.getSelectedForm().getFormId();
        if (isTeamMode()) {
            // In team mode the host form's id replaces the selected form's id, the same rule that
            // onServiceConnected applies.
            formId = host.getForm().getFormId();
        }
        final GeoPoint location = new GeoPoint();
        location.setLatitude(pref.getLatitude());
        location.setLongitude(pref.getLongitude());
        final PageInfo pageInfo = new PageInfo();
        // Local tasks are not part of the remote page; filtered-out tasks still are
        pageInfo.offset = tasks.size() - baseTaskCount + filteredTaskCount - 1;
        if (pageInfo.offset < 0) {
            pageInfo.offset = 0;
        }
        pageInfo.limit = 10;
        requestUuid = UUID.randomUUID().toString();

        String taskName = buildTaskFilter(host.getAdapter());
        // A configured task name switches to the per-user search. A blank name searches the whole
        // task page.
        if (!CommonUtils.isBlank(taskName)) {
            pendingRequest = taskApi.searchTasksForUser(term, "f", formId, taskName, location, pageInfo, requestUuid, searchCallback);
        } else {
            pendingRequest = taskApi.searchTaskPage(term, "f", formId, location, pageInfo, requestUuid, searchCallback);
        }
        // The polling service gets the same query and page, so the counts it polls match what the
        // list shows.
        if (pollingService != null) {
            pollingService.updatePayload(term, "f", formId, location, pageInfo);
        }
    }

    /**
     * A term reaches the remote search only if it passes the setting check. With
     * "search_and_last_used_task" a blank term loads only local tasks, and every other case loads
     * local tasks and then a remote page.
     */
    final void reload(String term) {
        if (suppressLoad) {
            return;
        }
        switch (host.getPermissions().getTaskListSetting()) {
            case "search_and_last_used_task": {
                if (CommonUtils.isBlank(term)) {
                    loadTasks(term);
                } else {
                    loadAndSync(term);
                }
                break;
            }
            default:
                loadAndSync(term);
                break;
        }
    }

    /**
     * Order matters: loadTasks resets filteredTaskCount and sets baseTaskCount before loadNextPage
     * computes its offset from them. The sync query broadcast in between asks which items are
     * currently syncing.
     */
    private void loadAndSync(String term) {
        loadTasks(term);
        cancelPendingRequest();
        sendSyncQuery();
        loadNextPage(term);
    }

    private void loadTasks(String term) {
        // A detached fragment returns at once, because the local query and the adapter update need
        // the activity.
        if (getActivity() == null) {
            return;
        }
        LocationPreferences pref = new LocationPreferences(Cysavex.getContext());
        long formId = host.getSelectedForm().getFormId();
        final GeoPoint location = new GeoPoint();
        location.setLatitude(pref.getLatitude());
        location.setLongitude(pref.getLongitude());
        final PageInfo pageInfo = new PageInfo();
        // Reset here because the local list is rebuilt and remote filtering starts counting again.
        filteredTaskCount = 0;
        OfflineTaskRepository localTaskApi = new OfflineTaskRepository();
        requestUuid = UUID.randomUUID().toString();
        String taskName = buildTaskFilter(host.getAdapter());

        // In team mode a task name searches local tasks by selected form and name. Without a name
        // the search passes both the selected form id and the host form id.
        if (isTeamMode()) {
            setTasks(!CommonUtils.isBlank(taskName) ?
                    localTaskApi.searchLocalTasksByForm(term, "f", formId, taskName, location, pageInfo, requestUuid, "") :
                    localTaskApi.searchLocalTasksById(term, "f", formId, host.getForm().getFormId(), location, pageInfo, requestUuid, ""));
        } else {
            setTasks(localTaskApi.searchTasks(term, "f", formId, location, pageInfo, requestUuid, ""));
        }
        // Restarts the download or existence check for local tasks whose minCount says a check is
        // needed.
        checkFileGroups(tasks);
        baseTaskCount = tasks.size();
    }

    private void setTasks(List<PlaceRecord> records) {
        // Replaces the contents in place, keeping the shared list instance.
        List<Place> items = new FormMapper().convertAll(records);
        tasks.clear();
        tasks.addAll(items);
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Face search: uploads the chosen image's file path and shows only the matching tasks. The
     * local list is cleared first, and local tasks are not merged in.
     */
    private void searchTasks(MediaItem item) {
        tasks.clear();
        taskAdapter.notifyDataSetChanged();
        cancelPendingRequest();
        // Set after cancelPendingRequest, which would otherwise reset it, so that no reload
        // overwrites the search results until they arrive.
        suppressLoad = true;
        loadingMore = true;
        taskAdapter.addLoadingItem();
        LocationPreferences pref = new LocationPreferences(Cysavex.getContext());
        long formId = host.getSelectedForm().getFormId();
        GeoPoint location = new GeoPoint();
        location.setLatitude(pref.getLatitude());
        location.setLongitude(pref.getLongitude());
        requestUuid = UUID.randomUUID().toString();
        pendingRequest = taskApi.searchTasksByFace(item.getFilePath(), "f", formId, location, requestUuid, progress -> {

        }, new TaskHandler<List<PlaceRecord>, List<PlaceRecord>, ApiException, ApiException>() {

            @Override
            public List<PlaceRecord> mapResult(List<PlaceRecord> source) {
                return source;
            }

            @Override
            public void handleResult(List<PlaceRecord> result) {
                // The uploaded image file is deleted on success and on error alike.
                ArrayList<String> path = new ArrayList<>();
                path.add(item.getFilePath());
                AppHelpers.deleteFiles(path);
                clearLoadingState();
                List<Place> freshItems = toTaskItems(result);
                appendTasks(freshItems);
                // Only after the results are appended do normal reloads start working again.
                suppressLoad = false;
            }

            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public void handleError(ApiException error) {
                ArrayList<String> path = new ArrayList<>();
                path.add(item.getFilePath());
                AppHelpers.deleteFiles(path);
                clearLoadingState();
                // On error the list stays empty, and only the host is told to refresh.
                host.onRefresh();
                suppressLoad = false;
                if (ErrorHandler.handleCommonError(error, getActivity())) {

                }
            }
        });
    }

    /**
     * Reads the task-name filter from the adapter's config, with "My Tasks" as the title. A blank
     * result means no per-user filter.
     */
    private String buildTaskFilter(ItemList adapter) {
        TaskConfigReader config = TaskConfigReader.create(adapter);
        String title = "My Tasks";
        return config.getTaskName(title);
    }

    private void clearLoadingState() {
        loadingMore = false;
        taskAdapter.removePendingItem();
        if (refreshPending) {
            refreshPending = false;
        }
    }

    /**
     * New rows are reported as one inserted range starting at the old size. Example: with 4 rows
     * and 3 new ones, rangeStart is 3 and the insert covers positions 4 to 6. host.onRefresh runs
     * even when nothing was added.
     */
    private void appendTasks(List<Place> freshItems) {
        if (freshItems.size() > 0) {
            final int rangeStart = tasks.size() - 1;
            tasks.addAll(freshItems);
            taskAdapter.notifyItemRangeInserted(rangeStart + 1, freshItems.size());
        }
        host.onRefresh();
    }

    /**
     * Deletes each selected task by its task id through DataSyncHelper. The caller reloads the
     * list afterwards.
     */
    final void deleteTasks(List<Place> list) {
        List<String> ids = new ArrayList<>();
        for (Place item : list) {
            DataSyncHelper.deleteForm(item.getTaskId());
        }
    }

    /**
     * Claims a task for the current user and opens it. The task's type and id are logged before
     * the request.
     */
    private void assignToSelf(final Place task) {
        Cysavex.saveLog("\n\n" + task.getType());
        Cysavex.saveLog("Task assign to self clicked Task ID: " + task.getTaskId());
        showProgressDialog();
        cancelPendingRequest();
        String key = UUID.randomUUID().toString();
        taskApi.assignWorkflow(task.getTaskId(), key, new TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException>() {
            @Override
            public WorkflowInstance mapResult(WorkflowInstance instance) {
                if (instance != null) {
                    // The assigned instance is stored locally and all its file URLs are queued for
                    // download before the task screen opens.
                    instance.persist(Cysavex.getContext());
                    DownloadManagerHelper.enqueueFileMap(new FileUrlCollector(instance).getAllFileUrls());
                    return instance;
                } else return null;
            }

            @Override
            public void handleResult(WorkflowInstance workflowInstance) {
                if (workflowInstance != null) {
                    // The task is opened only when an instance came back. The progress dialog is
                    // closed in either case.
                    openTask(task);
                }
                dismissProgress();
            }

            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public void handleError(ApiException error) {
                showResultDialog(error);
                dismissProgress();
                // A blank keyword becomes the empty string before the list is reloaded, so the
                // stale row disappears after a failed claim.
                if (CommonUtils.isBlank(searchKeyword)) {
                    searchKeyword = "";
                }
                reload(searchKeyword);
            }
        });
    }

    /**
     * Releases a claimed task. The server call fetches task details, and on success any local copy
     * of the task and its files is removed.
     */
    private void releaseTask(final Place task) {
        showProgressDialog();
        cancelPendingRequest();
        String key = UUID.randomUUID().toString();
        taskApi.getTaskDetails(task.getTaskId(), key, new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {


            @Override
            public JSONObject mapResult(JSONObject source) {
                if (source != null) {
                    AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
                    dataManager.initCacheHelper();
                    // Only a task present in the local workflow store is cleaned up: its field
                    // values are used to gather the files, and then the records and files are
                    // deleted by task id.
                    if (dataManager.isTaskInWorkflow(task.getTaskId())) {
                        JSONArray jArr = dataManager.getTaskFieldValuesJson(task.getTaskId());
                        DataSyncHelper.FileLists lists = DataSyncHelper.gatherFiles(new JSONArray(), jArr);
                        List<String> ids = new ArrayList<>();
                        ids.add(task.getTaskId());
                        DataSyncHelper.deleteAfos(new ArrayList<>(), ids, lists);
                        dataManager.close();
                    }
                }
                return source;
            }

            @Override
            public void handleResult(JSONObject result) {
                // The list is reloaded 1500 ms after a successful release, so the reload comes
                // after the release completes.
                new Handler().postDelayed(() -> {
                    dismissProgress();
                    if (CommonUtils.isBlank(searchKeyword)) {
                        searchKeyword = "";
                    }
                    reload(searchKeyword);
                }, 1500);
            }

            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public void handleError(ApiException error) {
                showResultDialog(error);
                dismissProgress();
            }
        });
    }

    /**
     * Errors that ErrorHandler treats as common are handled there. Any other error gets a modal OK
     * dialog that cannot be dismissed by touching outside or by back.
     */
    private void showResultDialog(ApiException error) {
        if (ErrorHandler.handleCommonError(error, getActivity())) {
            return;
        }
        AlertDialog dialog = DialogUtils.showMessageDialog(getActivity(), error,
                getResources().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Each call replaces progressDialog, so dismissProgress can only close the most recent one.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Starts the workflow screen through the activity with request code 127, so the result is
     * delivered to the activity and not to this fragment. The title extra is the type and the
     * label joined by ": ".
     */
    private void openTask(Place task) {
        Cysavex.saveLog("Navigation started to activity : " + task.getTaskId());
        AnalyticsTracker.getInstance().trackTaskOpened(task.getTaskId(), task.getVersion());
        Intent intent = new Intent(getActivity(), ActWorkflowInstance.class);
        intent.putExtra("com.cysavex.extras.WIID", task.getKey());
        intent.putExtra("com.cysavex.extras.TASK_UUID", task.getTaskId());
        intent.putExtra("com.cysavex.extras.CURRENT_TASK_TITLE", task.getType() + ": " + task.getLabel());
        getActivity().startActivityForResult(intent, 127);
    }

    /**
     * The keyword is stored in the arguments, and onCreateView reads it into searchKeyword.
     */
    public static TaskListFragment newInstance(String keyword) {
        TaskListFragment fragment = new TaskListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("search_keyword", keyword);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Keeps more than one new-task prompt from showing at a time. It is cleared by the prompt's
     * cancel button and by refreshTasks.
     */
    boolean pollPromptShown = false;
    /**
     * Last task count seen from a poll or from a search response, used to detect growth.
     */
    private long lastPollCount = 0L;

    /**
     * Polling interval comes from the permissions' polling time, and results are broadcast under
     * ACTION_POLL, which pollingReceiver listens for.
     */
    private PollingService.PollingConfig buildPollingParams() {
        PollingService.PollingConfig settings = new PollingService.PollingConfig();
        String url = AppHelpers.TASKS_COUNT_URL;
        settings.timeoutSeconds = host.getPermissions().getPolling().pollingTime;
        settings.action = PollingReceiver.ACTION_POLL;
        return settings;
    }

    private final BroadcastReceiver pollingReceiver = new PollingReceiver() {
        @Override
        protected void onPollResult(Intent intent) {
            super.onPollResult(intent);
            if (intent != null) {
                try {
                    JSONObject json = new JSONObject(intent.getStringExtra(PollingService.RESULT_EXTRA));
                    // A missing count falls back to the current row count.
                    long newCount = json.optLong("count", tasks.size());
                    Logger.error("Polling", "Polling result received in FragTask: " + json);
                    Logger.error("Polling", "Current loaded task count = " + tasks.size() + "\n, Last polling task count = " + lastPollCount + ", Count from api = " + newCount);
                    // A new-task alert is raised only when the count grew, the fragment is
                    // attached and no prompt is open. Example: last 12 and API 15 triggers one,
                    // and the next poll at 15 does not.
                    if (lastPollCount < newCount && getActivity() != null && !pollPromptShown) {
                        // When the host is on position 1 the user is asked before refreshing. On
                        // any other position the list refreshes without asking.
                        if (host.getPosition() == 1) {
                            pollPromptShown = true;
                            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.title_task_polling), getString(R.string.msg_task_polling_new_task_available),
                                    getString(R.string.label_refresh), getString(R.string.cancel), false, (dialog, which) -> TaskListFragment.this.refreshTasks(), (dialog, which) -> pollPromptShown = false);
                        } else {
                            refreshTasks();
                        }
                    }
                    // The baseline moves to every new count, including decreases, so a later poll
                    // compares against the latest value.
                    lastPollCount = newCount;
                } catch (JSONException e) {
                    // Unparseable poll results are ignored, and lastPollCount keeps its previous
                    // value.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Polling is controlled by the permission settings. With startPollingOn "search" a blank term
     * stops it, and any other case binds and starts it.
     */
    private void maybeStartPolling(String term) {
        if (host.getPermissions().getPolling().pollingEnabled) {
            if (CommonUtils.isBlank(term) && "search".equals(host.getPermissions().getPolling().startPollingOn)) {
                stopPolling();
            } else {
                bindPolling();
                // Binding is asynchronous, so right after bindPolling pollingService may still be
                // null and this call does nothing. In that case onServiceConnected starts the
                // countdown itself.
                startPolling();
            }
        }
    }

    /**
     * With startPollingOn "onLoad" the service is bound when the view is created, and the
     * countdown begins in onServiceConnected.
     */
    private void pollOnLoad() {
        if (host.getPermissions().getPolling().pollingEnabled) {
            boolean pollOnLoad = "onLoad".equals(host.getPermissions().getPolling().startPollingOn);
            if (pollOnLoad) {
                bindPolling();
            }
        }
    }

    /**
     * Used by push events, poll results and the poll prompt. It clears the prompt flag so that a
     * later poll can prompt again, and exceptions are only printed.
     */
    public void refreshTasks() {
        try {
            pollPromptShown = false;
            reloadOrWarnOffline();
            refreshActivityTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPolling() {
        if (pollingService != null) {
            pollingService.startCountdown();
            Logger.error("Polling", "Start Polling");
        }
    }

    public void stopPolling() {
        // Only acts while bound, because onServiceDisconnected clears both flags.
        if (pollingService != null && serviceBound) {
            pollingService.stopPolling();
            Logger.error("Polling", "Stop Polling");
        }
    }

    public void stopPollingService() {
        if (getContext() != null) {
            getContext().stopService(new Intent(getContext(), PollingService.class));
        }
    }

    /**
     * Unbinds only when a service was connected and a context exists, which makes a second call
     * after detach harmless.
     */
    public void unbindPolling() {
        if (pollingService != null && serviceBound && getContext() != null) {
            getContext().unbindService(pollingConnection);
            Logger.error("Polling", " unbindFromPollingService called");
        }
    }

    public void bindPolling() {
        pollingIntent = new Intent(getContext(), PollingService.class);
        if (getContext() != null) {
            getContext().bindService(pollingIntent, pollingConnection, Context.BIND_AUTO_CREATE);
            Logger.error("Polling", " bindToPollingService called");
        }
    }

    private final ServiceConnection pollingConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName componentName) {
            pollingService = null;
            serviceBound = false;
            Logger.error("Polling", "Disconnected from service: " + componentName.getClassName());
        }

        // On connect, the service is given its config and the same query, form and page offset
        // that loadNextPage would use, and then it starts counting down at once.
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            serviceBound = true;
            Logger.error("Polling", "Connected to polling service");
            pollingService = ((PollingService.LocalBinder) binder).getService();
            pollingService.setConfig(buildPollingParams());
            LocationPreferences pref = new LocationPreferences(Cysavex.getContext());
            long formId = host.getSelectedForm().getFormId();
            if (isTeamMode()) {
                formId = host.getForm().getFormId();
            }
            GeoPoint location = new GeoPoint();
            location.setLatitude(pref.getLatitude());
            location.setLongitude(pref.getLongitude());
            PageInfo pageInfo = new PageInfo();
            pageInfo.offset = tasks.size() - baseTaskCount + filteredTaskCount - 1;
            if (pageInfo.offset < 0) {
                pageInfo.offset = 0;
            }
            pageInfo.limit = 10;
            pollingService.updatePayload(host.getQuery(), "f", formId, location, pageInfo);
            pollingService.startCountdown();
        }
    };

    /**
     * Restarts work from each task's minCount code: 3 queues the download again, 1 runs an
     * existence check of the task's alias files under its task id, and other codes are left alone.
     */
    private void checkFileGroups(List<Place> taskItems) {
        for (Place taskItem : taskItems) {
            if (taskItem.getMinCount() == 3) {
                trackDownload(taskItem);
            } else if (taskItem.getMinCount() == 1) {
                FileGroup request = new FileGroup();
                request.addFile(taskItem.getTaskId());
                request.setFiles(taskItem.getAliases());
                fileGroupChecker.checkGroup(taskItem.getTaskId(), request);
            }
        }
    }

    /**
     * Builds a download from the task's aliases and counts, keyed by task id. A SecurityException
     * closes the screen.
     */
    private void trackDownload(Place task) {
        DownloadRequest request = new DownloadRequest();
        request.setName(task.getTaskId());
        request.setFiles(task.getAliases());
        request.setSizes(task.getCounts());
        try {
            downloadQueue.enqueue(task.getTaskId(), request);
        } catch (SecurityException e) {
            e.printStackTrace();
            host.finishScreen();
        }
    }

    /**
     * Makes this fragment receive download progress and existence results. onViewCreated calls it
     * before any download can start.
     */
    private void registerDownloadCallbacks() {
        downloadQueue.setListener(this);
        fileGroupChecker.setListener(this);
    }

    /**
     * Receives every remote page requested by loadNextPage.
     */
    TaskHandler<SyncResponse, SyncResponse, ApiException, ApiException> searchCallback = new TaskHandler<SyncResponse, SyncResponse, ApiException, ApiException>() {
        @Override
        public SyncResponse mapResult(SyncResponse result) {
            return result;
        }

        @Override
        public void handleResult(SyncResponse result) {
            clearLoadingState();
            host.onRefresh();
            // A changed result rebuilds the local rows first, which also resets the counters, and
            // then the remote page is appended after them.
            if (result.isChanged()) {
                loadTasks(host.getQuery());
            }
            // The response's getLastUpdated becomes the polling baseline, so growth is measured
            // from this page onward.
            lastPollCount = result.getLastUpdated();
            Logger.error("Polling", "Search result task count: " + lastPollCount);
            List<PlaceRecord> remoteRecords = result.getPlaces();
            // Remote tasks that already exist locally are dropped before the rows are appended.
            List<Place> freshItems = filterTasks(remoteRecords);
            appendTasks(freshItems);
            AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
            dataManager.initCacheHelper();
            // Stored global task counts are replaced by the response's links, and then the tab
            // badges are refreshed from them.
            dataManager.clearGlobalTaskCounts();
            dataManager.saveGlobalTaskCounts(result.getLinks());
            dataManager.close();
            refreshActivityTabs();
        }

        @Override
        public ApiException mapError(ApiException error) {
            return error;
        }

        @Override
        public void handleError(ApiException error) {
            // On error the loading row is removed and the host is refreshed. Common errors are
            // left to ErrorHandler.
            clearLoadingState();
            host.onRefresh();
            if (ErrorHandler.handleCommonError(error, getActivity())) {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the activity to implement FormScreen. A ClassCastException here means a wrong
        // host.
        host = (FormScreen) getActivity();
    }

    /**
     * No-op lifecycle handed to the empty view's action builder.
     */
    private final Lifecycle emptyListener = new Lifecycle() {
        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_frag_tasks, container, false);
        Bundle args = getArguments();
        if (args != null) {
            searchKeyword = args.getString("search_keyword");
        }
        taskRecyclerView = v.findViewById(R.id.task_recycler_view);
        // The adapter wraps the shared tasks list directly, so every change to tasks must be
        // followed by a notify call.
        taskAdapter = new TaskListAdapter(tasks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        taskRecyclerView.setLayoutManager(layoutManager);
        ActionBuilder builder = ActionBuilder.create().setContent(emptyListener);
        taskRecyclerView.showEmptyViewWithConfiguration(getString(R.string.empty_screen_my_tasks_description), "",
                getString(R.string.empty_screen_my_tasks_description_message), "", R.drawable.ic_empty_box, null, builder);

        taskRecyclerView.setAdapter(taskAdapter);
        return v;
    }

    @Override
    public void onProgress(String uuid, int offset, int limit, int total) {
        // An unknown id makes findTask return null, and indexOf(null) then matches only a null
        // entry, which the null check skips.
        Place taskItem = findTask(uuid);
        final int i = tasks.indexOf(taskItem);
        if (i >= 0) {
            Place task = tasks.get(i);
            if (task != null) {
                task.setRank(offset);
                task.setMaxCount(limit);
                task.setTotal(total);
                // minCount 3 marks a download in progress, and checkFileGroups queues tasks with
                // that code again on the next load.
                task.setMinCount(3);
                taskAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onResult(String uuid, int offset, int limit, int result) {
        Place taskItem = findTask(uuid);
        final int i = tasks.indexOf(taskItem);
        if (i >= 0) {
            Place task = tasks.get(i);
            if (task != null) {
                // offset equal to limit sets 4, the same code onAllFinished sets. Example: 5 of 5
                // gives 4, while 3 of 5 stores the limit and the result and sets 2.
                if (offset == limit) {
                    task.setMinCount(4);
                    taskAdapter.notifyItemChanged(i);
                } else {
                    task.setMaxCount(limit);
                    task.setTotal(result);
                    task.setMinCount(2);
                    taskAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onItemFailed(String uuid, String taskUuid, DownloadStatus result) {

    }

    @Override
    public void onItemFinished(String itemUuid, String taskUuid, DownloadStatus resultCode) {

    }

    @Override
    public void onAllFinished(String taskUuid) {
        Place taskItem = findTask(taskUuid);
        final int i = tasks.indexOf(taskItem);
        if (i >= 0) {
            Place task = tasks.get(i);
            if (task != null) {
                task.setMinCount(4);
                taskAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancels the pending search and unbinds from and stops the polling service, so no callbacks
     * reach a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        cancelPendingRequest();
        unbindPolling();
        stopPollingService();
        Logger.error("Polling", "OnDestroy()");
        super.onDestroy();
    }


    /**
     * Unregisters the receivers, cancels all downloads and stops polling. onResume re-registers
     * the receivers, and download rows are queued again on the next loadTasks according to their
     * minCount.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
        downloadQueue.cancelAll();
        if (pollingService != null) {
            pollingService.stopPolling();
        }
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(queryReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pollingReceiver);
    }

    /**
     * Broadcasts the sync query with an empty items extra. queryReceiver listens for the answer
     * action, which carries the same extra name.
     */
    private void sendSyncQuery() {
        Intent intent = new Intent("com.cysavex.actions.QUERY");
        intent.putExtra("com.cysavex.extras.CURRENT_SYNC_ITEMS", "");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Registers the receivers, reloads the keyword unless a face search is pending, closes any
     * leftover selection mode and starts polling for the keyword.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
        if (!suppressLoad) {
            if (CommonUtils.isBlank(searchKeyword)) {
                searchKeyword = "";
            }
            reload(searchKeyword);
        }
        if (actionMode != null) {
            actionMode.finishActionMode();
        }
        maybeStartPolling(searchKeyword);
    }

    /*
     * onViewCreated is called only after onCreateView method is executed.
     **/
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
        registerDownloadCallbacks();
        ((SimpleItemAnimator) Objects.requireNonNull(taskRecyclerView.getRecyclerView().getItemAnimator())).setSupportsChangeAnimations(false);
        taskRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // In "search_and_last_used_task" mode with a blank query there is no remote
                // paging, so scrolling must not request pages.
                if (host.getPermissions().getTaskListSetting().equals("search_and_last_used_task")) {
                    if (CommonUtils.isBlank(host.getQuery())) {
                        return;
                    }
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int pastVisibleItems = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstItem = layoutManager.findFirstVisibleItemPosition();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                if (!loadingMore) {
                    // Loads the next page when the last visible position is within three of the
                    // item count. Example: with 20 items, position 17 gives 20 <= 20 and a page is
                    // requested.
                    if ((totalItemCount <= (lastItem + 3))) {
                        loadNextPage(host.getQuery());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Selection mode works over the same tasks list. Leaving it clears the adapter's
        // selections and redraws the list.
        actionMode = new ListActionMode<Place>(getActivity(), tasks, R.menu.contextual_menu) {
            @Override
            protected void refreshUi() {
                taskAdapter.clearSelections();
                taskAdapter.notifyDataSetChanged();
            }
        };
        actionMode.registerAction(R.id.item_delete, new DeleteAction(this));
        // Posting defers the host query update until after view creation, and an empty keyword
        // leaves the host query unchanged.
        new Handler().post(() -> {
            if (host != null && !CommonUtils.isBlank(searchKeyword)) {
                host.setQuery(searchKeyword);
            }
        });
        pollOnLoad();
    }

    /**
     * Debounce handler for search typing. Its pending callbacks are cleared on each query change.
     */
    Handler handler = new Handler();
    private AxListWithEmptyView taskRecyclerView;

    /**
     * Sets the host hooks in slot 1 and the row click and action listeners. onViewCreated calls
     * it, and the hooks use taskAdapter and actionMode from that same method.
     */
    private void setupListeners() {
        host.setPermissionAction(this::reloadOrWarnOffline, 1);
        host.setListener(new FormActivityCallbacks() {
            @Override
            public void onQueryChanged(String text) {
                String search = text;
                searchKeyword = search;
                // Removing all pending callbacks means only the last change within 300 ms reloads.
                // Example: typing "ab" quickly reloads once, for "ab".
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    reload(searchKeyword);
                    maybeStartPolling(searchKeyword);
                }, 300);
            }

            @Override
            public void onItemChosen(MediaItem item) {
                suppressLoad = true;
                host.hideKeyboard();
                searchTasks(item);
            }

            @Override
            public void onTabUnselected() {
                actionMode.finishActionMode();
            }

            @Override
            public boolean hasItems() {
                return tasks.size() > 0;
            }

            @Override
            public void handleResult(int result, Intent data) {
            }

            @Override
            public void onReload() {
                String query = host.getQuery();
                // Reloads only when the host query differs from the current keyword, and a null
                // keyword skips the reload.
                if (searchKeyword != null && !searchKeyword.equals(query)) {
                    searchKeyword = query;
                    reload(searchKeyword);
                }
            }
        }, 1);
        taskAdapter.setItemClickListener(new DeleteListener() {
            @Override
            public void onDeleted(int position) {
                // Ignores taps while a sync blocks interaction. In selection mode a tap toggles
                // the row. Otherwise a level-2 task asks to be claimed, and any other level opens
                // the task.
                if (AppHelpers.isSyncBlocking(getActivity())) {
                    return;
                }
                Place task = tasks.get(position);
                if (actionMode.isActionModeActive()) {
                    toggleSelection(task);
                    return;
                }
                if (task.getLevel() == 2) {
                    confirmAccept(task);
                } else {
                    openTask(task);
                }
            }
        });
        taskAdapter.setActionListener(new TaskListAdapter.TaskActionListener() {
            @Override
            public void onPause(Place record) {
                if (AppHelpers.isSyncBlocking(getActivity())) {
                    return;
                }
                // Level 2 asks to claim the task first. Any other level starts the workflow
                // download directly.
                if (record.getLevel() == 2) {
                    confirmAccept(record);
                } else {
                    startDownload(record);
                }
            }

            @Override
            public void onAssign(Place record) {
                if (AppHelpers.isSyncBlocking(getActivity())) {
                    return;
                }
                // Level 2 offers accept and level 3 offers release. Other levels do nothing.
                if (record.getLevel() == 2) {
                    confirmAccept(record);
                } else if (record.getLevel() == 3) {
                    confirmRelease(record);
                }
            }

            @Override
            public void onCancel(Place model) {
                // Cancels the download and resets its progress fields to zero with minCount 2, so
                // checkFileGroups does not queue it again.
                downloadQueue.cancel(model.getTaskId());
                model.setMinCount(2);
                model.setRank(0);
                model.getCounts().clear();
                model.setMaxCount(0);
                model.setTotal(0);
                int position = tasks.indexOf(model);
                if (position >= 0) {
                    taskAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onDownload(Place model) {
                DownloadManagerHelper.removeFailedDownloads(model.getAliases());
                new ToastHelper(Cysavex.getContext()).showShortMessage("Retrying failed files");
            }

            @Override
            public void onLongPress(Place model) {
                if (model == null) {

                    return;
                }
                // A long press starts selection mode if needed and then toggles the pressed row.
                // The pressed row becomes the first selected item.
                if (!actionMode.isActionModeActive()) {
                    ActionMode mode = ((AppCompatActivity) Objects.requireNonNull(TaskListFragment.this.getContext())).startSupportActionMode(actionMode);
                    actionMode.setActionMode(mode);
                }
                if (actionMode.isActionModeActive()) {
                    toggleSelection(model);
                }
            }
        });
    }

    /**
     * Keeps each Place's editable flag equal to its selection state and redraws its row. Removing
     * the last selected item ends selection mode.
     */
    private void toggleSelection(Place task) {
        if (actionMode.containsItem(task)) {
            actionMode.removeItem(task);
            task.setEditable(false);
        } else {
            actionMode.addItem(task);
            task.setEditable(true);
        }
        final int i = tasks.indexOf(task);
        if (i >= 0) {
            taskAdapter.notifyItemChanged(i);
        }
        if (actionMode.hasNoItems()) {
            actionMode.finishActionMode();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds Place rows from server records, and the task id comes from record.getWebsite(). Each
     * record opens a local database lookup through findFileGroup, and a null list yields an empty
     * result.
     */
    private List<Place> toTaskItems(List<PlaceRecord> records) {
        List<Place> tasks = new ArrayList<>();
        if (records != null) {
            for (PlaceRecord record : records) {
                Place taskItem = new Place();
                taskItem.setLabel(record.getAddress());
                taskItem.setSubtitle(record.getArea());
                taskItem.setRegion(record.getRegion());
                taskItem.setCity(record.getCountry());
                taskItem.setIconUrl(record.getPhotoUrl());
                taskItem.setKey(record.getTitle());
                taskItem.adjustLatitude(record.getLatitude());
                taskItem.adjustLongitude(record.getLongitude());
                taskItem.adjustAltitude(record.getAltitude());
                // The record timestamp is cast from its type to int.
                taskItem.onRankChanged((int) record.getTimestamp());
                if (record.getCode() != null) {
                    taskItem.setTimestampText(record.getCode());
                }
                taskItem.setVersion(record.getRating());
                taskItem.setType(record.getPhone());
                taskItem.setTaskId(record.getWebsite());
                taskItem.setDistrict(record.getEmail());
                taskItem.setPostalCode(record.getPostcode());
                // A blank category is shown as the system-user string.
                String name = CommonUtils.isBlank(record.getCategory()) ? getResources().getString(R.string.system_user) : record.getCategory();
                taskItem.setAssignedBy(name);
                taskItem.onTagChanged(record.getComment());
                taskItem.setCreatedDate(CommonUtils.parseDateOrNow(record.getLabel()));
                taskItem.setStatus(record.getFileUrl());
                taskItem.setLevel(record.getSequence());
                taskItem.setRejectedBy(record.getTag());
                // A missing contact name is stored as "assign".
                if (record.getContactName() == null) {
                    taskItem.setStreet("assign");
                } else {
                    taskItem.setStreet(record.getContactName());
                }
                // minCount 4 is set only when a local workflow instance with a task record exists.
                // Every other case starts at 0.
                WorkflowInstance fileGroup = findFileGroup(taskItem.getTaskId());
                if (fileGroup != null) {
                    if (fileGroup.getTaskRecord() != null) {
                        taskItem.setMinCount(4);
                    } else {
                        taskItem.setMinCount(0);
                    }
                } else {
                    taskItem.setMinCount(0);
                }
                tasks.add(taskItem);
            }
        }
        return tasks;
    }

    /**
     * Opens and closes the local database for one lookup by task id, and returns null when no
     * instance is stored.
     */
    private WorkflowInstance findFileGroup(String taskUuid) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        WorkflowInstance fileGroup = dataManager.getWorkflowInstance(taskUuid);
        dataManager.close();
        return fileGroup;
    }

    /* Drop tasks that already exist locally as draft, done, todo or rejected records */
    public List<Place> filterTasks(List<PlaceRecord> list) {
        List<Place> taskList = toTaskItems(list);
        Iterator<Place> iter;
        AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
        dataManager.initCacheHelper();
        int status = host.getApp().getAppId();
        List<TaskRecord> draftRecords = dataManager.getTaskRecords(host.getSelectedForm().getFormId(), "DRAFT", "");
        List<TaskRecord> completedRecords = dataManager.getTaskRecords(host.getSelectedForm().getFormId(), "DONE", "");
        List<TaskRecord> pendingDraft = dataManager.getTaskRecords(host.getSelectedForm().getFormId(), "TODO", "");
        // Each removal increments filteredTaskCount, and loadNextPage adds that count to the
        // offset. Example: 10 remote rows, 2 of them local drafts, returns 8 and raises the count
        // by 2.
        for (TaskRecord draft : draftRecords) {
            iter = taskList.iterator();
            while (iter.hasNext()) {
                Place task = iter.next();
                if (task.getTaskId().equals(draft.getTaskId())) {
                    iter.remove();
                    filteredTaskCount++;
                }
            }
        }
        for (TaskRecord draft : pendingDraft) {
            iter = taskList.iterator();
            while (iter.hasNext()) {
                Place task = iter.next();
                if (task.getTaskId().equals(draft.getTaskId())) {
                    iter.remove();
                    filteredTaskCount++;
                }
            }
        }
        for (TaskRecord draft : completedRecords) {
            iter = taskList.iterator();
            while (iter.hasNext()) {
                Place task = iter.next();
                if (task.getTaskId().equals(draft.getTaskId())) {
                    iter.remove();
                    filteredTaskCount++;
                }
            }
        }
        List<TaskRecord> rejectedRecords = dataManager.getTaskRecords(status, "REJECT", "");
        for (TaskRecord rejected : rejectedRecords) {
            iter = taskList.iterator();
            while (iter.hasNext()) {
                Place task = iter.next();
                if (task.getTaskId().equals(rejected.getTaskId())) {
                    iter.remove();
                    filteredTaskCount++;
                }
            }
        }
        dataManager.close();
        return taskList;

    }

}
