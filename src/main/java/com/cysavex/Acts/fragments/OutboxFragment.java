/*
 * Shows an outbox list of records whose status is "DONE" for the current app, built from two
 * sources merged into one list. reloadOutbox clears that list and, for each matching form, fetches
 * task records that are wrapped as kind 1 holders; reloadWorkflows then appends root records
 * mapped to Trip objects as kind 2 holders, so the two must run in that order. listCount picks the
 * mode: 0 gives a full screen with collapsing toolbar, search, QR scan, broadcast receivers and
 * multi-select deletion, while any other value gives a plain embedded list. Reloads happen on
 * resume, search submit, broadcasts, failed task assignment and after deletion, and each path
 * except search and failed assignment reports the new item count to the host activity.
 */
package com.cysavex.Acts.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.Models.config.ItemList;
import com.cysavex.Models.config.TaskConfigReader;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.cysavex.Utilities.sync.SyncStatusReceiver;
import com.cysavex.custom.AxListWithEmptyView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.adapters.OutboxAdapter;
import app.actionmode.ListActionMode;
import app.analytics.AnalyticsTracker;
import app.base.DeleteListener;
import app.base.FieldUpdateListener;
import app.base.FormSource;
import app.database.AndromedaDataManager;
import app.form.widget.GeoPoint;
import app.mapper.FormMapper;
import app.mapper.Mapper;
import app.mapper.PlaceMapper;
import app.model.Place;
import app.model.Trip;
import app.model.TripHolder;
import app.core.sync.RemoteApi;
import app.core.sync.RemoteApiImpl;
import app.util.AppHelpers;
import app.util.DialogFactory;
import app.util.DialogUtils;
import app.util.EventNavigator;
import app.util.FileUrlCollector;
import app.util.ToastHelper;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskExecutor;
import app.core.callbacks.TaskHandler;
import app.permission.snackbar.CameraPermissionRequester;
import app.core.response.ApiException;
import app.scanner.ScannerLauncher;
import app.core.settings.LocationPreferences;
import app.search.paging.PageInfo;
import app.workflow.OfflineTaskRepository;
import app.network.sync.DataSyncHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The host activity must implement FormSource and FieldUpdateListener, because onCreate casts it
 * to both; the scroll listener and onResume also cast it to ActAppHomeNew.
 */
public class OutboxFragment extends Fragment {



    /**
     * Zero selects the full-screen collapsing layout with search and selection; any other value
     * selects the embedded layout, and it is also passed to the adapter.
     */
    private int listCount;

    private AxListWithEmptyView listView;
    private Toolbar toolbar;
    private SearchView searchView;
    private ImageView backButton;
    private ImageView qrCodeScanButton;
    /**
     * Read only by the task-assignment error handler, which reloads the list with it.
     */
    private String searchText;
    private NestedScrollView outboxScrollView;
    private OutboxAdapter outboxAdapter;
    private AppBarLayout appBarLayout;
    /**
     * Holds only the batch from the most recent addTasks call, because each call clears it before
     * adding.
     */
    private List<Place> tasks;
    /**
     * The same list instance is handed to the adapter and to the action mode, so it is always
     * changed in place and never reassigned.
     */
    private List<TripHolder> outboxItems;
    private ArrayList<Trip> workflows;
    private RemoteApi taskAssigner;
    private String currentRequestId;
    /**
     * Created near the end of onCreateView; the click listeners set up earlier read it only when a
     * click happens, by which time it exists.
     */
    private ListActionMode<TripHolder> contextActionMode;
    private CameraPermissionRequester qrScanHelper;

    private ItemList homeConfiguration;

    private AppInfo currentApp;
    /**
     * Filter passed to the form lookups; recomputed in readArguments from the home configuration's
     * "Outbox" task name.
     */
    private String formIds;
    public FormSource dashboardHost;
    public FieldUpdateListener homeHost;


    /**
     * The lists are created here once, so the adapter and action mode built later share the same
     * outboxItems instance for the life of the fragment.
     */
    public OutboxFragment() {

        searchText = "";
        tasks = new ArrayList<>();
        new ArrayList<>();
        outboxItems = new ArrayList<>();
        workflows = new ArrayList<>();
        taskAssigner = new RemoteApiImpl();
        currentRequestId = null;
    }



    /**
     * The positive button assigns the task to the current user; the cancel button has no listener,
     * so dismissing leaves the task unassigned.
     */
    private void showAcceptTaskDialog(final Place task) {
        AppHelpers.showConfirmDialog(getActivity(), R.string.dialog_accept_task_title, R.string.dialog_accept_task_body,
                R.string.dialog_accept_task_title, R.string.alert_dialog_cancel, true,
                (dialogInterface, i) -> {
                    assignTaskToSelf(task);
                }, null);
    }

    /**
     * Needs dashboardHost set in onCreate and the scan button inflated, so it is called only from
     * the collapsing-layout branch of onCreateView.
     */
    private void updateQrVisibility() {
        if (dashboardHost.getAppSettings().getSearchBarSetting().isAssetBarCodeVisible()) {
            qrCodeScanButton.setVisibility(View.VISIBLE);
        } else {
            qrCodeScanButton.setVisibility(View.GONE);

        }
    }

    /**
     * For each trip, deletes its local files and then removes the downloads for the same URLs.
     */
    private void cleanUpAttachments(List<Trip> list) {
        for (Trip trip : list) {
            if (trip.getFileUrls() != null)
                AppHelpers.deleteFiles(trip.getFileUrls());
            DownloadManagerHelper.removeDownloads(trip.getFileUrls());
        }
    }

    /**
     * Saved state wins over fragment arguments; when both are absent the fields keep their
     * defaults (listCount 0, currentApp and formIds null).
     */
    private void readArguments(Bundle saveState) {
        if (saveState != null) {
            listCount = saveState.getInt("com.cysavex.extras.LIST_COUNT");
            currentApp = ((AppInfo) saveState.getSerializable("currentApp"));
            homeConfiguration = (ItemList) saveState.getSerializable("com.extras.home_configuration");
            // formIds is derived from the configuration rather than stored directly, so it follows
            // whatever configuration was restored.
            formIds = TaskConfigReader.create(homeConfiguration).getTaskName("Outbox");
        } else if (getArguments() != null) {
            listCount = getArguments().getInt("com.cysavex.extras.LIST_COUNT");
            currentApp = ((AppInfo) getArguments().getSerializable("currentApp"));
            homeConfiguration = (ItemList) getArguments().getSerializable("com.extras.home_configuration");
            formIds = TaskConfigReader.create(homeConfiguration).getTaskName("Outbox");

        }
    }

    /**
     * Putting the values in the arguments bundle lets readArguments recover them when the system
     * recreates the fragment.
     */
    public static OutboxFragment newInstance(int listCount, AppInfo currentApp) {
        Bundle args = new Bundle();
        args.putInt("com.cysavex.extras.LIST_COUNT", listCount);
        args.putSerializable("currentApp", currentApp);
        OutboxFragment fragment = new OutboxFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Only forms of type "A" produce records: the data manager is opened with its cache helper,
     * root records with status "DONE" that match the search text are read and mapped to Trip
     * objects, and the manager is closed. Any other form type, for example "T", returns an empty
     * list.
     */
    private List<Trip> loadDoneWorkflows(String searchText, FormItem formItem) {
        if ("A".equals(formItem.getFormType())) {
            AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
            dataManager.initCacheHelper();
            List items = dataManager.getRootRecords(currentApp.getAppId(), "DONE", formItem.getFormId(), searchText);
            Mapper mapper = new PlaceMapper();
            List<Trip> list = new ArrayList<>(mapper.convertAll(items));
            dataManager.close();
            return list;
        } else {
            return new ArrayList<>();
        }


    }

    /**
     * Flips the holder's membership in the action mode and mirrors it on the wrapped item: kind 1
     * tasks use the editable flag, kind 2 records the selected flag.
     */
    private void toggleSelection(TripHolder holder) {
        if (contextActionMode.containsItem(holder)) {
            contextActionMode.removeItem(holder);
            if (holder.getKind() == 1)
                holder.getTaskItem().setEditable(false);
            else
                holder.getAssetRecord().setSelected(false);
        } else {
            contextActionMode.addItem(holder);
            if (holder.getKind() == 1)
                holder.getTaskItem().setEditable(true);
            else
                holder.getAssetRecord().setSelected(true);
        }

        // indexOf returns -1 when the holder is no longer in the list, and then no row is redrawn.
        int index = outboxItems.indexOf(holder);
        if (index >= 0)
            outboxAdapter.notifyItemChanged(index);

        // Deselecting the last item ends the action mode, whose refreshUi clears adapter
        // selections and redraws the whole list.
        if (contextActionMode.hasNoItems()) {
            contextActionMode.finishActionMode();
        }
    }

    /**
     * Clears only workflows, not outboxItems, so calling it without a preceding reloadOutbox would
     * append a second copy of the trip holders. Example: 3 task records and 2 DONE trips give
     * outboxItems of size 5, tasks first.
     */
    private void reloadWorkflows(String searchText) {
        workflows.clear();
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        List<FormItem> formItems = dataManager.getAppFormsByIdsAndStatus(currentApp.getAppId(), "DONE", formIds);
        for (int i = 0; i < formItems.size(); i++) {
            workflows.addAll(loadDoneWorkflows(searchText, formItems.get(i)));

        }
        for (int i = 0; i < workflows.size(); i++) {
            outboxItems.add(new TripHolder(workflows.get(i), 2));
        }

    }

    /**
     * A fresh UUID is sent as the request id on every call; on success mapResult stores the
     * returned instance and queues its files before handleResult opens the task.
     */
    private void assignTaskToSelf(Place task) {
        Cysavex.saveLog("\n\n" + task.getType());
        Cysavex.saveLog("Task assign to self clicked Task ID: " + task.getTaskId());
        String requestId = UUID.randomUUID().toString();
        taskAssigner.assignWorkflow(task.getTaskId(), requestId, new TaskHandler<>() {
            @Override
            public ApiException mapError(@Nullable ApiException exception) {
                return exception;
            }

            @Override
            public void handleError(@Nullable ApiException error) {
                // After showing the error, the list is rebuilt from stored data with the current
                // search text and redrawn.
                OutboxFragment.this.showError(error);
                if (searchText.isEmpty()) {
                    searchText = "";
                }
                reloadOutbox(searchText);
                reloadWorkflows(searchText);
                outboxAdapter.notifyDataSetChanged();

            }

            @Nullable
            @Override
            public WorkflowInstance mapResult(@Nullable WorkflowInstance workflowInstance) {
                // A null instance is passed through unchanged, and handleResult then does nothing.
                if (workflowInstance != null) {
                    Cysavex.saveLog("Workflow started storing in DB Task ID: " + workflowInstance.getTaskRecord().getTaskId());
                    workflowInstance.persist(Cysavex.getContext());
                    Cysavex.saveLog("Workflow stored in DB Task ID: " + workflowInstance.getTaskRecord().getTaskId());
                    // Every file URL collected from the instance is queued for download right
                    // after it is saved.
                    DownloadManagerHelper.enqueueFileMap(new FileUrlCollector(workflowInstance).getAllFileUrls());
                }
                return workflowInstance;
            }

            @Override
            public void handleResult(@Nullable WorkflowInstance workflowInstance) {
                if (workflowInstance != null) {

                    openWorkflow(task);

                }

            }
        });
    }

    /**
     * Does nothing once the fragment is detached from its activity. The last stored latitude and
     * longitude and an empty PageInfo are sent with a new request id, which overwrites
     * currentRequestId on each call.
     */
    private void fetchTasks(String search, FormItem formItem) {
        if(getActivity()!=null) {
            LocationPreferences locationPreferences = new LocationPreferences(Cysavex.getContext());
            long id = formItem.getFormId();
            GeoPoint location = new GeoPoint();
            location.setLatitude(locationPreferences.getLatitude());
            location.setLongitude(locationPreferences.getLongitude());
            PageInfo pageInfo = new PageInfo();
            OfflineTaskRepository dataSource = new OfflineTaskRepository();
            currentRequestId = UUID.randomUUID().toString();
            List<PlaceRecord> tasks;
            // Forms of type "T" use the local search by id, passing the form id twice; all other
            // types use the general task search; both ask for status "DONE".
            if ("T".equals(formItem.getFormType()))
                tasks = dataSource.searchLocalTasksById(search, "f", id, formItem.getFormId(), location, pageInfo, currentRequestId, "DONE");
            else
                tasks = dataSource.searchTasks(search, "f", id, location, pageInfo, currentRequestId, "DONE");
            addTasks(tasks);

        }
    }

    /**
     * Clears both lists and fetches per matching form; since addTasks clears tasks on each call,
     * after forms with 2 and 3 records outboxItems holds 5 holders while tasks holds only the last
     * 3.
     */
    private void reloadOutbox(String searchText) {
        tasks.clear();
        outboxItems.clear();
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        List<FormItem> formItems = dataManager.getRItemsByPair(currentApp.getAppId(), "DONE", formIds);
        for (int i = 0; i < formItems.size(); i++) {
            fetchTasks(searchText, formItems.get(i));
        }
        // The manager is closed only after every form has been fetched, since the form list comes
        // from it.
        dataManager.close();
    }

    /**
     * The task key, task id and a "type: label" title are passed as extras. The activity is
     * started from the host activity, so its result goes to the host's onActivityResult with
     * request code 127, not to this fragment.
     */
    private void openWorkflow(Place task) {

        Cysavex.saveLog("Navigation started to activity : " + task.getTaskId());
        AnalyticsTracker.getInstance().trackTaskOpened(task.getTaskId(), task.getVersion());
        Intent deployActIntent = new Intent(getActivity(), ActWorkflowInstance.class);
        deployActIntent.putExtra("com.cysavex.extras.WIID", task.getKey());
        deployActIntent.putExtra("com.cysavex.extras.TASK_UUID", task.getTaskId());
        deployActIntent.putExtra("com.cysavex.extras.CURRENT_TASK_TITLE", task.getType() + ": " + task.getLabel());
        getActivity().startActivityForResult(deployActIntent, 127);
    }

    /**
     * Runs on a background thread from the delete action. Records and their children are deleted
     * in one data manager session, then cache entries are removed by uid for each trip's child
     * objects and for the trip itself, and finally the trips' files and downloads are removed.
     */
    private void deleteWorkflows(List<Trip> trips) {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();
        andromedaDataManager.deleteWithChildren(trips);
        andromedaDataManager.close();
        for (int i = 0; i < trips.size(); i++) {
            List<AssetFormObject> objects = new AndromedaDataManager(Cysavex.getContext()).getRecordsByParentUid(trips.get(i).getUid());
            for (int j = 0; j < objects.size(); j++) {
                CacheFactory.getFormObjectCache().removeMatching(objects.get(j).getUid());
            }
            CacheFactory.getFormObjectCache().removeMatching(trips.get(i).getUid());
        }
        cleanUpAttachments(trips);

    }
    /**
     * Each task is deleted by its task id value, the same value passed as the task UUID when a
     * workflow is opened.
     */
    private void deleteTasks(List<Place> tasks) {
        List<String> taskStatusIds = new ArrayList<>();
        for (Place task : tasks) {
            DataSyncHelper.deleteForm(task.getTaskId());
        }
    }

    /**
     * Sync status changes go to syncStatusReceiver, while clear-data and notification broadcasts
     * go to dataRefreshReceiver. Called from onResume only in collapsing mode, matching
     * unregisterReceivers in onPause.
     */
    private void registerReceivers() {
        IntentFilter activityActionFilter = new IntentFilter();
        activityActionFilter.addAction("com.cysavex.actions.SYNC_STATUS_CHANGED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncStatusReceiver, activityActionFilter);
        IntentFilter dataRefreshFilter = new IntentFilter();
        dataRefreshFilter.addAction("com.cysavex.actions.APP_CLEAR_DATA");
        dataRefreshFilter.addAction("com.cysavex.actions.NOTIFICATION_RECEIVED");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dataRefreshReceiver, dataRefreshFilter);
    }


    /**
     * Records are converted with FormMapper, replace the previous batch in tasks, and are appended
     * to outboxItems as kind 1 holders after any holders already there.
     */
    private void addTasks(List<PlaceRecord> records) {
        List<Place> places = new FormMapper().convertAll(records);
        tasks.clear();
        tasks.addAll(places);
        for (int i = 0; i < tasks.size(); i++)
            outboxItems.add(new TripHolder(tasks.get(i), 1));

    }




    private void updateTitle() {
        // Toolbar only exists in the collapsing layout
        if (toolbar == null) return;
        // The configured name for the "Outbox" task is shown when a configuration was loaded;
        // otherwise the literal "Outbox" is used.
        if (homeConfiguration != null) {
            TaskConfigReader reader = TaskConfigReader.create(homeConfiguration);
            String name = reader.getTaskName("Outbox");
            toolbar.setTitle(name);
        } else {
            toolbar.setTitle("Outbox");
        }
    }


    private void showError(ApiException exception) {
        // Delegate common error handling and just return if it was handled here.
        if (ErrorHandler.handleCommonError(exception, getActivity()))
            return;

        // The dialog cannot be closed by back or an outside tap, so the OK button, whose handler
        // does nothing extra, is the only way to dismiss it.
        AlertDialog alertDialog = DialogUtils.showMessageDialog(getActivity(), exception,
                getResources().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    /**
     * The scanner starts only when the camera permission is already held; otherwise the helper's
     * permission request runs and nothing is scanned on this tap.
     */
    private void onQrScanClick() {
        if (!qrScanHelper.hasPermissions()) {
            qrScanHelper.checkAndRequest();
        } else {
            ScannerLauncher.startBarcodeQrScannerFromActivity(getActivity());
        }
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dataRefreshReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncStatusReceiver);
    }


    /**
     * Any clear-data or notification broadcast rebuilds the whole list with an empty search,
     * dropping any active query filter, and reports the new count to the host.
     */
    private BroadcastReceiver dataRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadOutbox("");
            reloadWorkflows("");
            outboxAdapter.notifyDataSetChanged();
            homeHost.onSectionCountChanged("OUTBOX", outboxItems.size());


        }
    };

    /**
     * A completed data sync rebuilds the list the same way as dataRefreshReceiver; failures only
     * go through the common error handling and never change the list.
     */
    private BroadcastReceiver syncStatusReceiver = new SyncStatusReceiver() {
        @Override
        protected void onDataSyncCompleted(Intent intent) {
            super.onDataSyncCompleted(intent);
            reloadOutbox("");
            reloadWorkflows("");
            outboxAdapter.notifyDataSetChanged();
            homeHost.onSectionCountChanged("OUTBOX", outboxItems.size());

        }

        @Override
        protected void onDataSyncFailed(Intent intent) {
            super.onDataSyncFailed(intent);
            ApiException exception = (ApiException) intent.getSerializableExtra("com.cysavex.extras.SYNC_FAIL_AX_ERROR_OBJECT");
            if (exception != null) {
                // A status code of -11 is ignored without further handling.
                if (exception.getStatusCode() == -11) {
                    return;
                }

                // Delegate common error handling and just return if it was handled here.
                if (ErrorHandler.handleCommonError(exception, getActivity()))
                    return;
            }


        }

        @Override
        protected void onAppSyncFailed(Intent intent) {
            super.onAppSyncFailed(intent);
            // The exception extra may be absent, in which case a null value is passed to the
            // common error handler.
            ApiException exception = (ApiException) intent.getSerializableExtra("com.cysavex.extras.SYNC_FAIL_AX_ERROR_OBJECT");

            // Delegate common error handling and just return if it was handled here.
            if (ErrorHandler.handleCommonError(exception, getActivity()))
                return;

        }
    };

    /**
     * For request code 111 with RESULT_OK, the scanned text fills the search box and is submitted
     * at once, which runs the same reload as a typed search. Any other result code for 111 shows a
     * toast. searchView exists only in the collapsing layout.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111){
            if (resultCode == Activity.RESULT_OK) {
                searchView.setQuery(data.getStringExtra("resultString"), true);
                searchView.clearFocus();
            } else {
                AppHelpers.showToast(getActivity(), "No scan data received!");
            }
        }
    }
    /**
     * The casts throw ClassCastException when the host activity does not implement both
     * interfaces.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dashboardHost = (FormSource) getActivity();
        homeHost = (FieldUpdateListener) getActivity();
        readArguments(savedInstanceState);
    }

    /**
     * Builds the view for the current mode, then wires the adapter, tap, long-press and delete
     * handling; onResume fills the list afterwards.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (listCount == 0) {
            // Collapsing layout with toolbar and search is used only when listCount is 0
            view = inflater.inflate(R.layout.fragment_outbox_collapsing, container, false);
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            appBarLayout = view.findViewById(R.id.app_bar);
            outboxScrollView = view.findViewById(R.id.outboxNestedScrollView);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            CollapsingToolbarLayout collapsingToolbarLayout =
                    (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
            collapsingToolbarLayout.setExpandedTitleColor(Color.parseColor("#2D3548"));
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.parseColor("#2D3548"));

            searchView = view.findViewById(R.id.searchBox);
            // Keeps the search field expanded instead of collapsing it to an icon.
            searchView.setIconifiedByDefault(false);

            AppHelpers.setSearchTextFont(searchView, R.font.poppins_regular);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves default handling to the view; typing alone never
                    // reloads, only submitting does.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                        // reloadOutbox must run first because it clears outboxItems, and
                        // reloadWorkflows then appends to it.
                        reloadOutbox(query);
                        reloadWorkflows(query);
                        outboxAdapter.notifyDataSetChanged();
                    return false;
                }
            });
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchView.onActionViewExpanded();
                }
            });
            qrScanHelper = new CameraPermissionRequester(getActivity(), searchView, 121);
            qrCodeScanButton = view.findViewById(R.id.ib_qrCodeScan);
            qrCodeScanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onQrScanClick();
                }
            });
            backButton = view.findViewById(R.id.imageview_back);
            backButton.setOnClickListener(v -> {
                // The back button closes the whole host activity rather than popping this
                // fragment.
                if (getActivity() != null)
                    getActivity().finish();
            });
            updateQrVisibility();
        } else
            view = inflater.inflate(R.layout.fragment_outbox, container, false);
        listView =  view.findViewById(R.id.recyclerViewOutbox);
        // With no item animator, notifyItemChanged and notifyDataSetChanged redraw rows without
        // change animations.
        listView.getRecyclerView().setItemAnimator(null);

        // Any change in scroll state, even the end of a scroll, asks the host activity to collapse
        // its bottom sheet.
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                ((ActAppHomeNew) getActivity()).collapseBottomSheet();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter reads outboxItems directly, so each change to that list is followed by a
        // notify call.
        outboxAdapter = new OutboxAdapter(outboxItems, listCount);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        listView.setLayoutManager(linearLayoutManager);
        // The full-screen mode shows an icon with a description when empty; the embedded mode
        // shows the same text as a title only.
        if (listCount == 0)
            listView.showEmptyViewWithDescription("", Cysavex.getContext().getString(R.string.empty_screen_ready_to_sync_description), "", R.drawable.ic_empty_box);
        else
            listView.getEmptyView().showTitleOnly(getString(R.string.empty_screen_ready_to_sync_description), false);
        listView.setAdapter(outboxAdapter);

        // In embedded mode nested scrolling is turned off so the list scrolls with its parent; in
        // full-screen mode a toolbar tap scrolls the list and scroll view to the top and expands
        // the app bar.
        if (listCount > 0)
            listView.getRecyclerView().setNestedScrollingEnabled(false);
        else {
            final AppBarLayout appBar = appBarLayout;

            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getRecyclerView().getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    outboxScrollView.fullScroll(View.FOCUS_UP);
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                    appBar.setLayoutParams(params);
                    appBar.setExpanded(true);
                }
            });
        }
        // Long presses are ignored while a sync is blocking and in embedded mode. The first long
        // press starts the action mode, and every long press then toggles the pressed item.
        outboxAdapter.setLongClickListener(new OutboxAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(TripHolder tripHolder) {
                if (AppHelpers.isSyncBlocking(getActivity())) {
                    return;
                }
                if (listCount == 0) {
                    if (tripHolder == null) {
                        return;
                    }
                    if (!contextActionMode.isActionModeActive()) {
                        ActionMode actionMode = ((AppCompatActivity) Objects
                                .requireNonNull(getContext()))
                                .startSupportActionMode(contextActionMode);
                        contextActionMode.setActionMode(actionMode);

                    }
                    if (contextActionMode.isActionModeActive()) {
                        toggleSelection(tripHolder);
                    }
                }
            }
        });
        // This callback handles taps. While selection is active a tap toggles the item; otherwise
        // a kind 1 task with level 2 asks to accept it first, any other level (such as 0 or 1)
        // opens it directly, and a kind 2 record opens by its local id.
        outboxAdapter.setListener(new DeleteListener() {
            @Override
            public void onDeleted(int position) {
                if (AppHelpers.isSyncBlocking(getActivity())) {
                    return;
                }
                // The position comes from the adapter and indexes the same outboxItems list it
                // displays.
                TripHolder tripHolder = outboxItems.get(position);
                if (contextActionMode.isActionModeActive()) {
                    toggleSelection(tripHolder);
                } else {
                    if (tripHolder.getKind() == 1) {
                        if (tripHolder.getTaskItem().getLevel() == 0 || tripHolder.getTaskItem().getLevel() != 2)
                            openWorkflow(tripHolder.getTaskItem());
                        else
                            showAcceptTaskDialog(tripHolder.getTaskItem());
                    } else {
                        EventNavigator.getInstance().openEvent(getActivity(), tripHolder.getAssetRecord().getLocalId());
                        AnalyticsTracker.getInstance().trackDraftOpened(String.valueOf(tripHolder.getAssetRecord().getLocalId()));
                    }
                }
            }
        });
        // The action mode selects over outboxItems; refreshUi clears the adapter's selection state
        // and redraws all rows.
        contextActionMode = new ListActionMode<>(getActivity(), outboxItems, R.menu.contextual_menu) {

            @Override
            protected void refreshUi() {
                outboxAdapter.clearSelections();
                outboxAdapter.notifyDataSetChanged();

            }
        };
        // After confirmation, deletion runs on a background task and the list update returns to
        // the UI thread.
        contextActionMode.registerAction(R.id.item_delete, new ListActionMode.SelectionAction<TripHolder>() {
            @Override
            protected void perform(final List<TripHolder> list) {

                DialogFactory.buildDeleteDialogWithMessage(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ToastHelper toast = new ToastHelper(getContext());
                        toast.showShortMessage("Deleting " + list.size() + " record(s) in background");
                        TaskExecutor.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {

                                List<Place> tasks = new ArrayList<>();
                                List<Trip> trips = new ArrayList<>();
                                // Holders are split by kind: kind 1 gives Place tasks and any
                                // other kind gives Trip records, each deleted by its own routine.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getKind() == 1)
                                        tasks.add(list.get(i).getTaskItem());
                                    else
                                        trips.add(list.get(i).getAssetRecord());
                                }
                                deleteWorkflows(trips);
                                deleteTasks(tasks);
                                // Throws if the fragment has lost its activity before the
                                // background work ends.
                                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Holders whose item status is "DONE" are removed; the
                                        // loop stops at the first holder with any other or null
                                        // status.
                                        for (TripHolder holder : list) {
                                            if (holder.getKind() == 1) {
                                                if (holder.getTaskItem().getStatus() != null && (holder.getTaskItem().getStatus().equals("DONE") || holder.getTaskItem().getStatus().equals("DONE")) )
                                                    outboxItems.remove(holder);
                                                else
                                                    break;
                                            } else {
                                                if (holder.getAssetRecord().getStatus() != null && (holder.getAssetRecord().getStatus().equals("DONE") || holder.getAssetRecord().getStatus().equals("DONE")) )
                                                    outboxItems.remove(holder);
                                                else
                                                    break;
                                            }
                                        }
                                        // The list is then rebuilt from storage regardless, so the
                                        // shown items match what remains stored.
                                        reloadOutbox("");
                                        reloadWorkflows("");

                                        outboxAdapter.notifyDataSetChanged();

                                        homeHost.onSectionCountChanged("OUTBOX", outboxItems.size());
                                        toast.showShortMessage(list.size() + " record(s) deleted");
                                        // Ending the action mode clears the remaining selection
                                        // state through refreshUi.
                                        contextActionMode.finishActionMode();


                                    }
                                });


                            }
                        });
                    }
                }, String.format(getString(R.string.dialog_message_delete_frag_objects), "formName"));
            }
        });


        return view;
    }


    /**
     * Receivers are unregistered only in full-screen mode, where they were registered, and any
     * open selection is ended so it is not carried over.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (listCount == 0)
            unregisterReceivers();
        if(contextActionMode!=null)
            contextActionMode.finishActionMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In full-screen mode a non-empty scan result left on the host activity is put in the
        // search box, used as the filter for both reloads, and then reset to "" so it applies
        // once. That field must not be null, since equals is called on it.
        if (listCount == 0 && !((ActAppHomeNew) getActivity()).scanResult.equals("")) {
            searchView.setQuery(((ActAppHomeNew) getActivity()).scanResult, true);
            searchView.requestFocus();
            reloadOutbox(((ActAppHomeNew) getActivity()).scanResult);
            reloadWorkflows(((ActAppHomeNew) getActivity()).scanResult);
            ((ActAppHomeNew) getActivity()).scanResult = "";
        } else {
            // In every other case the list is rebuilt unfiltered.
            reloadOutbox("");
            reloadWorkflows("");
        }

        // The adapter is redrawn and the host is given the new count on every resume, before
        // receivers are registered.
        outboxAdapter.notifyDataSetChanged();
        homeHost.onSectionCountChanged("OUTBOX", outboxItems.size());
        if (listCount == 0) {
            registerReceivers();
        }
        updateTitle();
    }

    /**
     * The keys for listCount, app and configuration match those that readArguments reads, so they
     * come back when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.cysavex.extras.LIST_COUNT", listCount);
        outState.putSerializable("currentApp", currentApp);
        outState.putString("com.extras.FORM_IDS", formIds);
        outState.putSerializable("com.extras.home_configuration", homeConfiguration);
    }

    @Override
    public void onStop() {
        super.onStop();
    }




}
