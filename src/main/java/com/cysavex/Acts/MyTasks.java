/*
 * Shows the user's task list: tasks stored on the device are loaded first, then further pages are
 * fetched from the server as the user scrolls, and tasks already stored locally under certain
 * statuses are removed from those pages. The tasks list is shared with the adapter, so every
 * change to it is followed by a notify call. Row actions can accept, release or open a task, or
 * download its files; download callbacks write progress into the matching Place and refresh its
 * row. Receivers registered in onResume and removed in onPause trigger reloads or a refresh
 * prompt, and onResume also reloads the list.
 */
package com.cysavex.Acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.cysavex.Utilities.downloader.DownloadStatus;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ExistenceCheckManager;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ExistenceCheckTask;
import com.cysavex.Utilities.downloader.progress.FileDownloadManager;
import com.cysavex.Utilities.downloader.progress.DownloadRequest;
import com.cysavex.Utilities.downloader.progress.DownloadTask;
import com.cysavex.Utilities.sync.SyncStatusReceiver;
import com.cysavex.custom.AxListWithEmptyView;
import com.google.android.material.snackbar.Snackbar;

import app.adapters.TaskListAdapter;
import app.analytics.AnalyticsTracker;
import app.database.AndromedaDataManager;
import app.form.widget.GeoPoint;
import app.base.DeleteListener;
import app.mapper.FormMapper;
import app.model.Place;
import app.search.paging.PageInfo;
import app.workflow.OfflineTaskRepository;
import app.network.sync.DataSyncHelper;
import app.core.sync.RemoteApi;
import app.core.sync.RemoteApiImpl;
import app.util.AppHelpers;
import app.util.DialogUtils;
import app.util.FileUrlCollector;
import app.util.SnackbarHelper;
import app.util.ToastHelper;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.permission.location.SortTasksLocationPermission;
import app.permission.storage.StoragePermission;
import app.core.settings.LocationPreferences;
import app.storage.migration.StorageMigrationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTasks extends BaseActivity implements DownloadTask.DownloadListener, ExistenceCheckTask.ExistenceListener {

    /**
     * List view that can show an empty-screen placeholder; its inner RecyclerView carries the
     * scroll listener and item animator.
     */
    private AxListWithEmptyView taskList;
    /**
     * Backing list handed to the adapter in initOnCreate; local tasks come first, then appended
     * server pages.
     */
    private List<Place> tasks = new ArrayList<>();
    /**
     * Changed only when a search is submitted; reused when a dialog or error reloads the list.
     */
    private String searchQuery = "";
    /**
     * Reports back through this activity's DownloadListener methods, which look tasks up by task
     * id.
     */
    private FileDownloadManager fileDownloader = new FileDownloadManager();
    private TaskListAdapter adapter;
    private SearchView searchView;
    private RemoteApi requestService = new RemoteApiImpl();

    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private ImageView searchCloseButton;

    private ExistenceCheckManager fileGroupChecker = new ExistenceCheckManager();
    /**
     * True while a server page is being fetched; the scroll listener checks it so only one page
     * request runs at a time.
     */
    private boolean isLoading;
    private boolean isRefreshing;
    /**
     * Only the handle returned by searchTasks is stored here, so cancelPendingRequest cancels an
     * in-flight page load and nothing else.
     */
    private TaskCancelAction pendingRequest;
    /**
     * Number of local tasks placed by reloadTasks, taken out of tasks.size() when working out the
     * server offset.
     */
    private int taskCountBase;
    /**
     * Count of server results dropped by filterOutSubmitted since the last reload; added back into
     * the offset so those rows are not skipped.
     */
    private int removedCount;
    private StoragePermission storagePermission;

    private void initLocationHelper() {
        // Relies on locationPermission being set first, which initOnCreate does just before
        // calling this.
        locationPermission.checkAndRequest();
    }

    SortTasksLocationPermission locationPermission;

    private void showAcceptTaskDialog(final Place task) {
        // The confirm button reuses the title string; the dialog's other button has no listener.
        AppHelpers.showConfirmDialog(this, R.string.dialog_accept_task_title, R.string.dialog_accept_task_body, R.string.dialog_accept_task_title,
                R.string.alert_dialog_cancel, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptTask(task);
                    }
                }, null);
    }

    private void cancelPendingRequest() {
        if(pendingRequest != null) pendingRequest.cancel();
    }

    private void downloadTaskFiles(final Place task) {
        // A local dialog, separate from the progressDialog field, so dismissProgressDialog does
        // not affect it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Initializing Download");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A fresh random id is generated for each request.
        String requestId = UUID.randomUUID().toString();
        final TaskHandler dialogHandler = new TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException>() {
            @Override
            public ApiException mapError(ApiException e) {
                return e;
            }

            @Override
            public void handleError(ApiException e) {
                progressDialog.dismiss();
                // Common errors are handled by ErrorHandler; any other error only closes the
                // dialog.
                if(ErrorHandler.handleCommonError(e, MyTasks.this)){
                    return;
                }
            }

            @Override
            public void handleResult(WorkflowInstance wi) {
                progressDialog.dismiss();
                // The task is looked up again by id rather than taken from the argument, so the
                // entry whose aliases mapResult set is the one used.
                Place foundTask = wi != null ? findTaskByUuid(wi.getTaskRecord().getTaskId()) : null;
                if(foundTask != null) {
                    DownloadRequest downloadRequest = new DownloadRequest();
                    // The request is named and queued under the task id, which the download
                    // callbacks later pass back to findTaskByUuid.
                    downloadRequest.setName(foundTask.getTaskId());
                    downloadRequest.setFiles(foundTask.getAliases());
                    downloadRequest.setSizes(foundTask.getCounts());
                    try {
                    fileDownloader.enqueue(wi.getTaskRecord().getTaskId(), downloadRequest);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        requestStoragePermission();
                    }
                }
            }

            @Override
            public WorkflowInstance mapResult(WorkflowInstance wi) {
                if(wi != null) {
                    // A record id of 0 is taken to mean the instance is not yet stored, so it is
                    // persisted before its files are gathered.
                    if(wi.getRecordId() == 0) {
                        wi.persist(Cysavex.getContext());
                    }
                    FileUrlCollector collector = new FileUrlCollector(wi);
                    // Only the map's values (the URLs) are kept; they become the task's aliases,
                    // which the download request and the retry action use.
                    Map<String, String> fileUrls = collector.getAllFileUrls();
                    List<String> urls = new ArrayList<>();
                    for(Map.Entry<String, String> entry : fileUrls.entrySet()) {
                        urls.add(entry.getValue());
                    }

                    Place foundTask = findTaskByUuid(wi.getTaskRecord().getTaskId());
                    if (foundTask != null) foundTask.setAliases(urls);
                }
                return wi;
            }
        };
        new RemoteApiImpl().getWorkflow(task.getTaskId(), requestId, dialogHandler);
    }

    /**
     * Tasks are matched on getTaskId, the task id used for requests and downloads. Null entries
     * are skipped and the first match wins. The id must not be null.
     */
    private Place findTaskByUuid(String wi) {
        for(Place p : tasks) {
            if(p != null) {
                if(wi.equals(p.getTaskId())) {
                    return p;
                }
            }
        }
        return null;
    }

    private void sendQueryBroadcast() {
        String currentSyncItems = "";
        Intent currentSyncIntent = new Intent("com.cysavex.actions.QUERY");
        currentSyncIntent.putExtra("com.cysavex.extras.CURRENT_SYNC_ITEMS", currentSyncItems);
        LocalBroadcastManager.getInstance(this).sendBroadcast(currentSyncIntent);
    }

    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showList() {
        searchCloseButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void acceptTask(final Place task) {
        // The shared progressDialog field is replaced here and closed by dismissProgressDialog in
        // both callbacks.
        showLoadingDialog();
        // Cancels any in-flight page load; the assign request itself is not stored in
        // pendingRequest.
        cancelPendingRequest();

        String requestId = UUID.randomUUID().toString();
        requestService.assignWorkflow(task.getTaskId(), requestId, new TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException>() {
            @Override
            public ApiException mapError(ApiException e) {
                return e;
            }

            @Override
            public void handleError(ApiException e) {
                showErrorDialog(e);
                dismissProgressDialog();
                // The list is reloaded after a failure so its rows again match the server state.
                reloadTasks(searchQuery);
            }

            @Override
            public void handleResult(WorkflowInstance wi) {
                // Opens the Place that was tapped, not the returned instance, so the extras come
                // from the list row.
                if(wi != null) openWorkflowInstance(task);
                dismissProgressDialog();
            }

            @Override
            public WorkflowInstance mapResult(WorkflowInstance dto) {
                if(dto != null) {
                    // The result is stored and all its file URLs are queued for download before
                    // handleResult runs and the task is opened.
                    dto.persist(Cysavex.getContext());
                    FileUrlCollector collector = new FileUrlCollector(dto);
                    DownloadManagerHelper.enqueueFileMap(collector.getAllFileUrls());
                }
                return dto;
            }
        });
    }

    private void loadMoreTasks(String filter) {
        // When refreshing, the old rows are cleared so the offset below counts only what the new
        // query has placed.
        if(isRefreshing) {
            tasks.clear();
            adapter.notifyDataSetChanged();
        }

        cancelPendingRequest();

        isLoading = true;
        // A placeholder loading row is shown; both callbacks remove it with removePendingItem.
        adapter.addLoadingItem();
        showLoadingState();

        // The search is sorted around the last saved location from preferences, not a fresh fix.
        LocationPreferences prefs = new LocationPreferences(this);
        GeoPoint loc = new GeoPoint();
        loc.setLatitude(prefs.getLatitude());
        loc.setLongitude(prefs.getLongitude());

        PageInfo page = new PageInfo();

        // skip the locally stored tasks, counting back in those filtered out of earlier pages
        page.offset = tasks.size() - taskCountBase + removedCount - 1;
        // Right after a reload there is nothing from the server yet: with 5 local tasks,
        // taskCountBase 5 and removedCount 0 the formula gives 5 - 5 + 0 - 1 = -1, so this clamps
        // it to 0.
        if(page.offset < 0) page.offset = 0;
        Log.d("TAG", "Offset:" + page.offset);

        // Ten results per page; the scroll listener asks for the next page near the end of the
        // list.
        page.limit = 10;
        String requestId = UUID.randomUUID().toString();
        pendingRequest = requestService.searchTasks(filter,
                "a", 0L, loc, page, requestId,
                new TaskHandler<List<PlaceRecord>, List<PlaceRecord>, ApiException, ApiException>() {
                    @Override
                    public ApiException mapError(ApiException e) {
                        return e;
                    }

                    @Override
                    public void handleError(ApiException e) {
                        // The loading flag, placeholder row and spinner are reset on failure too,
                        // so scrolling can try again.
                        isLoading = false;
                        adapter.removePendingItem();
                        showList();
                        if (isRefreshing) isRefreshing = false;
                        if(ErrorHandler.handleCommonError(e, MyTasks.this)){
                            return;
                        }
                    }

                    @Override
                    public List<PlaceRecord> mapResult(List<PlaceRecord> wis) {
                        return wis;
                    }

                    @Override
                    public void handleResult(List<PlaceRecord> wis) {
                        isLoading = false;
                        adapter.removePendingItem();
                        showList();
                        if (isRefreshing) isRefreshing = false;
                        // Locally known tasks are dropped before appending; each drop raises
                        // removedCount, which moves the next page's offset forward.
                        List<Place> workflows = filterOutSubmitted(wis);
                        appendTasks(workflows);
                    }
                });

    }

    /**
     * Rebuilds the whole list: local tasks are loaded at once, then the first server page is
     * requested.
     */
    private void reloadTasks(String filter) {
        LocationPreferences prefs = new LocationPreferences(this);
        GeoPoint loc = new GeoPoint();
        loc.setLatitude(prefs.getLatitude());
        loc.setLongitude(prefs.getLongitude());

        PageInfo page = new PageInfo();
        // Cancels any older page load so its results cannot be appended to the list built below.
        cancelPendingRequest();
        adapter.removePendingItem();
        showList();

        String requestId = UUID.randomUUID().toString();

        // Reset before filtering starts again, because removedCount only counts drops made since
        // this reload.
        removedCount = 0;
        OfflineTaskRepository repository = new OfflineTaskRepository();
        // Read from local storage with the same filter, sort point and empty page settings as the
        // server search.
        List<PlaceRecord> _tasks = repository.searchTasks(filter,
                "a", 0L, loc, page,
                requestId, "");

        setTasks(_tasks);

        // Asks for the current sync state; queryAnswerReceiver applies the answer to the adapter.
        sendQueryBroadcast();

        // Taken after setTasks so it equals the number of local rows the offset formula must
        // discount.
        taskCountBase = tasks.size();

        loadMoreTasks(filter);
    }

    private void openWorkflowInstance(Place wi) {
        AnalyticsTracker.getInstance().trackTaskOpened(wi.getTaskId(), wi.getVersion());

        Intent intent = new Intent(this, ActWorkflowInstance.class);
        intent.putExtra("com.cysavex.extras.WIID", wi.getKey());
        intent.putExtra("com.cysavex.extras.TASK_UUID", wi.getTaskId());
        intent.putExtra("com.cysavex.extras.CURRENT_TASK_TITLE", wi.getType() + ": " + wi.getLabel());
        // Request code 127 identifies the result of the workflow screen.
        startActivityForResult(intent, 127);
    }

    /**
     * All three receivers use the local broadcast manager, so they only receive broadcasts sent
     * within this app.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysavex.actions.SEND_LOCATION_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(locationUpdateReceiver, filter);

        IntentFilter queryAnswerFilter = new IntentFilter();
        queryAnswerFilter.addAction("com.cysavex.actions.QUERY_ANSWER");
        LocalBroadcastManager.getInstance(this).registerReceiver(queryAnswerReceiver, queryAnswerFilter);

        LocalBroadcastManager.getInstance(this).registerReceiver(syncStatusReceiver, new IntentFilter("com.cysavex.actions.SYNC_STATUS_CHANGED"));
    }

    private void showReleaseTaskDialog(final Place task) {
        AppHelpers.showConfirmDialog(this, R.string.dialog_release_task_title, R.string.dialog_release_task_body, R.string.dialog_release_task_title,
                R.string.alert_dialog_cancel, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseTask(task);
                    }
                }, null);
    }

    private void releaseTask(final Place task) {
        showLoadingDialog();
        cancelPendingRequest();

        String requestId = UUID.randomUUID().toString();
        // Fetches the task's details from the server.
        requestService.getTaskDetails(task.getTaskId(), requestId, new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
            @Override
            public ApiException mapError(ApiException e) {
                return e;
            }

            @Override
            public void handleError(ApiException e) {
                showErrorDialog(e);
                dismissProgressDialog();
            }

            @Override
            public void handleResult(JSONObject wi) {
                // Closing the dialog and reloading are delayed by 1500 ms on the main thread's
                // looper.
                new Handler().postDelayed(() -> {
                    dismissProgressDialog();
                    reloadTasks(searchQuery);
                }, 1500);
            }

            @Override
            public JSONObject mapResult(JSONObject json) {
                if (json != null) {
                    AndromedaDataManager dataManager = new AndromedaDataManager(MyTasks.this);
                    dataManager.initCacheHelper();
                    // Only tasks already held in a local workflow have stored field values whose
                    // files need deleting.
                    if (dataManager.isTaskInWorkflow(task.getTaskId())) {
                        JSONArray existingPlainForm = dataManager.getTaskFieldValuesJson(task.getTaskId());
                        // An empty array is passed as the first list, so the file lists are built
                        // from the stored values alone.
                        DataSyncHelper.FileLists fileLists = DataSyncHelper.gatherFiles(new JSONArray(), existingPlainForm);
                        ArrayList<String> filesToBeDeleted = new ArrayList<>();
                        filesToBeDeleted.add(task.getTaskId());
                        DataSyncHelper.deleteAfos(new ArrayList<>(), filesToBeDeleted, fileLists);
                        dataManager.closeCacheHelper();

                    }
                }
                return json;
            }
        });
    }

    private void setTasks(List<PlaceRecord> _tasks) {
        FormMapper mapper = new FormMapper();
        // Records become Places through FormMapper; the list is replaced in place so the adapter
        // keeps its reference.
        List<Place> workflows = mapper.convertAll(_tasks);
        tasks.clear();
        tasks.addAll(workflows);
        adapter.notifyDataSetChanged();
    }

    private void showErrorDialog(ApiException e) {
        // Errors that ErrorHandler handles show no dialog here.
        if(ErrorHandler.handleCommonError(e, this)){
            return;
        }
        AlertDialog alert = DialogUtils.showMessageDialog(this, e, getResources().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog can only be closed with its OK button.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
    }

    private void showLoadingDialog() {
        // A new dialog replaces the field each time; dismissProgressDialog then closes only the
        // newest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showLoadingState() {
        searchCloseButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Offers a reload after a location update instead of reloading at once, so the list does not
     * jump under the user.
     */
    private void showRefreshSnackbar() {
        Snackbar snackbar = SnackbarHelper.createSnackbar(taskList, R.string.label_refresh_task_objects);
        snackbar.setAction(R.string.label_task_tab_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the text currently in the search box, which may differ from the last
                // submitted searchQuery.
                reloadTasks(searchView.getQuery().toString());
            }
        });
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // Lets the longer refresh message wrap to two lines instead of being cut off.
        tv.setMaxLines(2);
        snackbar.show();
    }

    private BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action are ignored so the switch never gets a null string.
            if(intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case "com.cysavex.actions.SEND_LOCATION_UPDATE":
                    showRefreshSnackbar();break;
            }
        }
    };

    private BroadcastReceiver syncStatusReceiver = new SyncStatusReceiver() {
        @Override
        protected void onDataSyncCompleted(Intent message) {
            super.onDataSyncCompleted(message);
            // After a sync, stored statuses may have changed, so the list is rebuilt with no
            // filter.
            reloadTasks("");
        }

        @Override
        protected void onDataSyncFailed(Intent message) {
            super.onDataSyncFailed(message);
            new ToastHelper(Cysavex.getContext()).showShortMessage("Failed to sync, try again later");
        }
    };

    private BroadcastReceiver queryAnswerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                // The answer is used only if it has the items extra; the array read is from a
                // separate extra key.
                if(intent.hasExtra("com.cysavex.extras.CURRENT_SYNC_ITEMS")) {
                    String[] currentSyncTfos = intent.getStringArrayExtra("com.cysavex.extras.CURRENT_SYNC_TFOS");
                    adapter.markItemsSynced(currentSyncTfos);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    } ;

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(queryAnswerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncStatusReceiver);
    }

    @Override
    public void onProgress(String wiId, int rank, int max, int overallMax) {
        // If no task matches, foundTask is null and indexOf(null) returns the index of a null
        // entry if there is one; the null check below covers that case.
        Place foundTask = findTaskByUuid(wiId);
        int indexTask = tasks.indexOf(foundTask);
        if(indexTask >= 0) {
            Place task = tasks.get(indexTask);
            if(task != null) {
                task.setRank(rank);
                task.setMaxCount(max);
                task.setTotal(overallMax);
                // Writes the given rank, max and total, plus a fixed value of 3 through
                // setMinCount, then redraws only this row.
                task.setMinCount(3);
                adapter.notifyItemChanged(indexTask);
            }
        }
    }

    @Override
    public void onAllFinished(String wiId) {
        Place foundTask = findTaskByUuid(wiId);
        int indexTask = tasks.indexOf(foundTask);
        if(indexTask >= 0) {
            Place task = tasks.get(indexTask);
            if(task != null) {
                // Unlike onProgress, finishing only sets the fixed value 4 through setMinCount and
                // leaves the counters as they were.
                task.setMinCount(4);
                adapter.notifyItemChanged(indexTask);
            }
        }
    }

    @Override
    public void onItemFailed(String wiId, String file, DownloadStatus status) {

    }

    @Override
    public void onItemFinished(String wiId, String file, DownloadStatus status) {

    }

    @Override
    public void onResult(String wiId, int count, int total, int countOfFilesInTotal) {
        Place foundTask = findTaskByUuid(wiId);
        int indexTask = tasks.indexOf(foundTask);
        if(indexTask >= 0) {
            Place task = tasks.get(indexTask);
            if(task != null) {
                // When every file is present (count == total) the row is set the same way as in
                // onAllFinished; otherwise the totals are stored and the value 2 is set.
                if(count == total) {
                    task.setMinCount(4);
                    adapter.notifyItemChanged(indexTask);
                } else {
                    task.setMaxCount(total);
                    task.setTotal(countOfFilesInTotal);
                    task.setMinCount(2);
                    adapter.notifyItemChanged(indexTask);
                }
            }
        }
    }

    public void requestStoragePermission() {
        // Prompts only when access is missing, so repeated download attempts do not keep asking.
        if(!storagePermission.hasPermissions()) storagePermission.requestPermissions();
    }

    @Override
    protected void initOnCreate() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up button closes this screen; onOptionsItemSelected calls finish for
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_pending_actions_24px);

        taskList = (AxListWithEmptyView) findViewById(R.id.recycler_view);
        searchView = (SearchView) findViewById(R.id.searchBox);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        searchCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

        // The adapter gets the same list object, so row positions equal indices in tasks.
        adapter = new TaskListAdapter(tasks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        taskList.setLayoutManager(layoutManager);
        taskList.showEmptyViewWithDescriptionAndButton(getString(R.string.empty_screen_my_tasks_description),
                getString(R.string.empty_screen_my_tasks_description_message),
                getString(R.string.empty_screen_my_tasks_description_message),
                "",
                R.drawable.form_empty_page,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The empty view's button reloads using the last submitted query.
                        reloadTasks(searchQuery);
                    }
                });
        taskList.setAdapter(adapter);
        ((SimpleItemAnimator) Objects.requireNonNull(taskList.getRecyclerView().getItemAnimator())).setSupportsChangeAnimations(false);
        adapter.setItemClickListener(new DeleteListener() {
            @Override
            public void onDeleted(int pos) {
                // Taps are ignored while a sync is blocking; level 2 asks to accept first, any
                // other level opens the task.
                if(AppHelpers.isSyncBlocking(MyTasks.this)) return;
                Place wi = tasks.get(pos);
                if(wi.getLevel() != 0 && wi.getLevel() == 2) {
                    showAcceptTaskDialog(wi);
                } else {
                    openWorkflowInstance(wi);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored so that later reloads from dialogs and errors keep this filter.
                searchQuery = query;
                reloadTasks(query);
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the box expands it, not just the search icon.
                searchView.onActionViewExpanded();
            }
        });

        taskList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                layoutManager.getChildCount();
                // For example, with 20 items and the last visible at 17, 20 <= 17 + 3 holds and
                // the next page is requested.
                int totalItemCount = layoutManager.getItemCount();
                layoutManager.findFirstVisibleItemPosition();
                int pastVisibleItems = layoutManager.findLastVisibleItemPosition();

                // fetch the next page once the end of the list is within three items
                if(!isLoading && totalItemCount <= pastVisibleItems + 3) {
                    loadMoreTasks(searchView.getQuery().toString());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Both helpers report to this activity, which implements their listener interfaces.
        fileDownloader.setListener(this);
        fileGroupChecker.setListener(this);

        adapter.setActionListener(new TaskListAdapter.TaskActionListener() {
            @Override
            public void onCancel(Place task) {
                // Cancels the download queued under this task id, then clears the row's progress
                // fields so it draws as not started.
                fileDownloader.cancel(task.getTaskId());
                task.setOpen(false);
                task.setRank(0);
                task.getCounts().clear();
                task.setMaxCount(0);
                task.setTotal(0);
                int index = tasks.indexOf(task);
                if(index >= 0) {
                    adapter.notifyItemChanged(index);
                }
            }

            @Override
            public void onDownload(Place task) {
                // Only failed entries among the task's aliases are removed.
                DownloadManagerHelper.removeFailedDownloads(task.getAliases());
                new ToastHelper(Cysavex.getContext()).showShortMessage("Retrying failed files");
            }

            @Override
            public void onPause(Place task) {
                // Level 2 tasks must be accepted before their files can be fetched; other levels
                // download directly.
                if(AppHelpers.isSyncBlocking(MyTasks.this)) return;
                if(task.getLevel() != 0 && task.getLevel() == 2) {
                    showAcceptTaskDialog(task);
                } else {
                    downloadTaskFiles(task);
                }
            }

            @Override
            public void onAssign(Place task) {
                if(AppHelpers.isSyncBlocking(MyTasks.this)) return;
                // Level 2 asks to accept and level 3 asks to release; other levels do nothing.
                if(task.getLevel() != 0 && task.getLevel() == 2) {
                    showAcceptTaskDialog(task);
                } else if(task.getLevel() != 0 && task.getLevel() == 3) {
                    showReleaseTaskDialog(task);
                }
            }

            @Override
            public void onLongPress(Place task) {

            }
        });

        // Request codes 99 and 234 match the checks in onRequestPermissionsResult.
        storagePermission = new StoragePermission(this, searchView, 99);
        locationPermission = new SortTasksLocationPermission(this, searchView, 234);
        initLocationHelper();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_tasks;
    }

    public List<Place> filterOutSubmitted(List<PlaceRecord> records) {
        FormMapper mapper = new FormMapper();
        List<Place> workflows = mapper.convertAll(records);
        AndromedaDataManager dataManager = new AndromedaDataManager(this);
        dataManager.initCacheHelper();

        // The four status lists are read from the same cache helper, which is closed before
        // returning.
        List<TaskRecord> drafts = dataManager.getTaskRecordsByStatus(0, "DRAFT", "");
        List<TaskRecord> todos = dataManager.getTaskRecordsByStatus(0, "TODO", "");

        // The iterator removes every match, so duplicate ids in a page are each removed and
        // counted.
        for(TaskRecord task : drafts) {
            Iterator<Place> iter = workflows.iterator();
            while (iter.hasNext()) {
                Place workflow = iter.next();
                if(workflow.getTaskId().equals(task.getTaskId())) {
                    iter.remove();
                    removedCount++;
                }
            }
        }

        for(TaskRecord task : todos) {
            Iterator<Place> iter = workflows.iterator();
            while (iter.hasNext()) {
                Place workflow = iter.next();
                if (workflow.getTaskId().equals(task.getTaskId())) {
                    iter.remove();
                    removedCount++;
                }
            }
        }

        drafts = dataManager.getTaskRecordsByStatus(0, "DONE", "");
        for(TaskRecord task : drafts) {
            Iterator<Place> iter = workflows.iterator();
            while (iter.hasNext()) {
                Place workflow = iter.next();
                if(workflow.getTaskId().equals(task.getTaskId())) {
                    iter.remove();
                    removedCount++;
                }
            }
        }

        drafts = dataManager.getTaskRecordsByStatus(0, "REJECT", "");
        for(TaskRecord task : drafts) {
            Iterator<Place> iter = workflows.iterator();
            while (iter.hasNext()) {
                Place workflow = iter.next();
                if(workflow.getTaskId().equals(task.getTaskId())) {
                    iter.remove();
                    removedCount++;
                }
            }
        }

        dataManager.closeCacheHelper();
        return workflows;
    }

    private void appendTasks(List<Place> workflows) {
        int count = workflows.size();
        if(count > 0) {
            // Inserted rows start at the old size: with 5 tasks and 3 new ones this notifies
            // positions 5 to 7.
            int offset = tasks.size() - 1;
            tasks.addAll(workflows);
            adapter.notifyItemRangeInserted(offset + 1, count);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops an in-flight page load so its callback does not touch a destroyed activity.
        cancelPendingRequest();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Receivers are removed and all downloads cancelled whenever the screen leaves the
        // foreground; onResume registers the receivers again.
        unregisterReceivers();
        fileDownloader.cancelAll();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After location access is granted, the location settings are checked; after storage
        // access is granted, legacy storage is migrated if it exists.
        if(requestCode == 234 && locationPermission.hasPermissions()) {
            mLocationClient.checkLocationSettings();
        } else if (requestCode == 99 && storagePermission.hasPermissions()) {
            if(StorageMigrationHelper.isLegacyStorageExists()) {
                StorageMigrationHelper.startMigration();
            }
        }
    }

    @Override
    protected void onResume() {
        // Receivers are registered before the reload so the reply to its query broadcast can be
        // received.
        registerReceivers();
        // Each resume rebuilds the list without a filter, whatever the search box holds.
        reloadTasks("");
        super.onResume();
    }
}
