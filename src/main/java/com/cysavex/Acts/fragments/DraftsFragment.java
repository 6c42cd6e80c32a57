/*
 * Shows the current app's draft records as one list, built from two sources: local draft tasks
 * become rows of kind 1 and local draft assets become rows of kind 2, and then pages of server
 * drafts are merged in. reloadItems drives each refresh. It clears the shared lists, loads tasks
 * and then assets from the local database, rebuilds the key index, and starts a server search
 * whose result passes through loadListener into mergeServerAssets. visibleItems is handed to the
 * adapter. allItems holds only the local rows that merging matches against, and serverTasks plus
 * assets give the draft count sent to the host. A tap opens or accepts a task or downloads a
 * server draft, and a long press starts a multi-select mode whose delete runs in the background.
 */
package com.cysavex.Acts.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.Models.config.ItemList;
import com.cysavex.Models.config.TaskConfigReader;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.cysavex.Utilities.downloader.progress.FileDownloadManager;
import com.cysavex.Utilities.downloader.progress.DownloadRequest;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.Utilities.sync.SyncStatusReceiver;
import com.cysavex.custom.AxListWithEmptyView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.adapters.DraftsAdapter;
import app.actionmode.ListActionMode;
import app.analytics.ActionLogger;
import app.analytics.AnalyticsTracker;
import app.base.DeleteListener;
import app.base.FieldUpdateListener;
import app.base.FormSource;
import app.database.AndromedaDataManager;
import app.form.widget.GeoPoint;
import app.mapper.Mapper;
import app.mapper.OfflinePlaceMapper;
import app.mapper.PlaceMapper;
import app.model.Place;
import app.model.Trip;
import app.model.TripHolder;
import app.repository.TaskRepository;
import app.repository.TaskRepositoryImpl;
import app.core.sync.RemoteApi;
import app.core.sync.RemoteApiImpl;
import app.search.paging.PageInfo;
import app.workflow.OfflineTaskRepository;
import app.network.sync.DataSyncHelper;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogFactory;
import app.util.DialogUtils;
import app.util.EventNavigator;
import app.util.FileUrlCollector;
import app.util.ToastHelper;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskExecutor;
import app.core.callbacks.TaskHandler;
import app.logging.Logger;
import app.permission.snackbar.CameraPermissionRequester;
import app.permission.storage.StoragePermission;
import app.core.response.ApiException;
import app.scanner.ScannerLauncher;
import app.core.settings.AppPreferences;
import app.core.settings.LocationPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class DraftsFragment extends Fragment {

    /**
     * Key for the list mode, used both in the creation arguments and in the saved instance state,
     * so restoreState reads it from either bundle the same way.
     */
    private static final String ARG_LIST_COUNT = "com.cysavex.extras.LIST_COUNT";
    /**
     * Query last passed to reloadItems, which records it before loading; a failed self-assignment
     * reloads the list with it.
     */
    private String lastQuery = "";
    /**
     * Set in onCreate by casting the host activity, so a host that does not implement FormSource
     * fails there with a ClassCastException; updateQrVisibility reads the search settings through
     * it.
     */
    public FormSource hostActivity;
    /**
     * Also a cast of the host activity, so the host must implement FieldUpdateListener;
     * updateDraftCount reports the total under the "DRAFTS" section through it.
     */
    public FieldUpdateListener tabCounter;
    private Toolbar toolbar;
    private AxListWithEmptyView listView;
    private DraftsAdapter adapter;
    /**
     * Set true by startSearch and cleared when a server page or an error arrives. While it is
     * true, reloadItems returns at once, so search edits typed during a request are not reloaded.
     */
    private boolean isLoading;
    /**
     * When true, reloadItems also clears serverTasks and assets before loading; mergeServerAssets
     * and loadListener.handleError reset it to false.
     */
    private boolean isRefreshing;
    /**
     * Number of local rows at the head of visibleItems. loadTasks sets it to the task count,
     * loadAssets adds the asset count, and each local row matched by a server item lowers it by
     * one; startSearch derives the page offset from it.
     */
    private int serverItemCount;
    /**
     * Places built from local draft tasks; buildItems appends to it, loadTasks clears it, and its
     * size is half of the draft count.
     */
    private List<Place> serverTasks = new ArrayList<>();
    /**
     * Rows on screen, handed to both the adapter and the selection mode. Local task rows come
     * first, then local asset rows, then server rows appended by mergeServerAssets.
     */
    private List<TripHolder> visibleItems = new ArrayList<>();
    /**
     * Local rows only, in the same order as they enter visibleItems. mergeServerAssets searches it
     * and removes matched rows, and rebuildIndex builds positions from it.
     */
    private List<TripHolder> allItems = new ArrayList<>();
    /**
     * Zero selects the full-screen layout, with a collapsing toolbar, search box, QR button and
     * broadcast receivers. Any other value selects the plain embedded layout, which has no
     * toolbar, and also turns off long-press selection.
     */
    int listCount;
    private AppInfo currentApp;
    private SearchView searchBox;
    private ImageView qrCodeButton,backBtn;
    private CameraPermissionRequester scannerHelper;
    private StoragePermission progressHelper;
    /**
     * Row key to position, filled by rebuildIndex from allItems right after a reload. At that
     * point allItems and visibleItems hold the same rows in the same order, so the positions also
     * hold for the adapter.
     */
    private HashMap<String, Integer> itemIndexById = new HashMap<>();
    /**
     * Local draft asset trips loaded by loadAssets plus the unmatched server trips appended by
     * mergeServerAssets; findAssetById and the draft count use it.
     */
    private ArrayList<Trip> assets = new ArrayList<>();
    /**
     * Set by openServerDraft just before a download; the download's handleResult clears it and
     * opens the object once.
     */
    private boolean openAfterDownload;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Runs the paged server search in startSearch; downloadForm builds its own repository instead
     * of using this one.
     */
    TaskRepository downloadService = new TaskRepositoryImpl();
    private NestedScrollView draftsScrollView;

    /**
     * Replaced with a fresh UUID for each server search and each local task query.
     */
    String requestId;
    RemoteApi taskService = new RemoteApiImpl();
    /**
     * Cancel handle of the latest server search; cancelTaskRequest cancels it before a new search
     * starts.
     */
    private TaskCancelAction runningRequest;
    /**
     * Read from the home configuration under "Drafts" in restoreState; it limits which forms
     * loadTasks and loadAssets query.
     */
    private String formIds;
    private ItemList homeConfiguration;

    /**
     * Assigned later in onCreateView than the adapter listeners that use it; those listeners only
     * read it when a row is clicked, after the view exists.
     */
    private ListActionMode<TripHolder> selectionMode;
    /**
     * Registered for the clear-data and notification actions. It reloads with an empty query,
     * redraws, and reports the new count.
     */
    private BroadcastReceiver clearDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadItems("");
            adapter.notifyDataSetChanged();
            updateDraftCount();
        }
    };

    /**
     * On a completed sync it reloads with an empty query; on a failed sync it only shows a short
     * toast.
     */
    private BroadcastReceiver syncStatusReceiver = new SyncStatusReceiver() {
        @Override
        protected void onDataSyncCompleted(Intent intent) {
            super.onDataSyncCompleted(intent);
            reloadItems("");
        }

        @Override
        protected void onDataSyncFailed(Intent intent) {
            super.onDataSyncFailed(intent);
            new ToastHelper(Cysavex.getContext()).showShortMessage("Failed to sync, try again later");
        }
    };

    /**
     * Packs the list mode and the app into the arguments that restoreState reads on first
     * creation. The home-configuration key is read from the same bundle but is not put here.
     */
    public static DraftsFragment newInstance(int listCount, AppInfo appInfo) {
        Bundle args = new Bundle();
        args.putInt(ARG_LIST_COUNT, listCount);
        args.putSerializable("currentApp", appInfo);
        DraftsFragment fragment = new DraftsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the background thread of the delete action. Rows are deleted with their children and
     * the draft forms are saved for the app before the manager closes. After that, cache entries
     * for each trip's child records and for the trip itself are removed, and then its files.
     */
    private void deleteLocalDrafts(List<Trip> list) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        dataManager.deleteWithChildren(list);
        dataManager.saveDraftForms(list, String.valueOf(currentApp.getAppId()));
        dataManager.close();
        for (int i = 0; i < list.size(); i++) {
            // Child records are looked up by the trip's uid as parent; each one is cast to
            // AssetFormObject so its uid can be removed from the form-object cache.
            List gItems = new AndromedaDataManager(Cysavex.getContext()).getRecordsByParentUid(list.get(i).getUid());
            for (int j = 0; j < gItems.size(); j++) {
                CacheFactory.getFormObjectCache().removeMatching(((AssetFormObject) gItems.get(j)).getUid());
            }
            // The trip's own uid is removed from the cache after its children.
            CacheFactory.getFormObjectCache().removeMatching(list.get(i).getUid());
        }
        // Files are removed last, using the URLs the trips still carry.
        deleteAssetFiles(list);
    }

    /**
     * Deletes each task's stored form, keyed by its task id.
     */
    private void deleteTasks(List<Place> list) {
        List<String> arrayList = new ArrayList<>();
        for (Place place : list) {
            DataSyncHelper.deleteForm(place.getTaskId());
        }
    }

    /*
     * ----------Register receivers-----------
     * called on onResume when the list is shown as a full screen
     * registers the clear-data and sync-status receivers
     */
    private void registerReceivers() {
        // One filter carries both actions, so either broadcast reaches clearDataReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cysavex.actions.APP_CLEAR_DATA");
        intentFilter.addAction("com.cysavex.actions.NOTIFICATION_RECEIVED");
        // Called from onResume in full-screen mode only, matching the unregister in onPause, so
        // each resume registers once and each pause unregisters once.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(clearDataReceiver, intentFilter);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(syncStatusReceiver,
                        new IntentFilter("com.cysavex.actions.SYNC_STATUS_CHANGED"));
    }

    /*
     * --------Unregisters the Receivers---------
     * called when the view is destroyed
     */
    private void unregisterReceivers() {
        // Any exception from unregistering is caught and printed, so a pause cannot crash here.
        try {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(clearDataReceiver);
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(syncStatusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps local task records to Place rows of item type 1 and appends them to both visibleItems
     * and allItems. serverTasks is appended on each call, so when several forms load one after
     * another, every form's tasks stay in serverTasks and every form's rows stay in the lists.
     */
    private void buildItems(List<PlaceRecord> records) {
        // Record getters feed Place setters whose names differ; the Place field each getter lands
        // in is what the rest of the fragment reads, for example getWebsite becomes the task id
        // used for lookups and merging.
        List<Place> features = new ArrayList<>();
        if (records != null) {
            for (PlaceRecord record : records) {
                Place place = new Place();
                place.setLabel(record.getAddress());
                place.setSubtitle(record.getArea());
                place.setIconUrl(record.getPhotoUrl());
                place.setKey(record.getTitle());
                place.adjustLatitude(record.getLatitude());
                place.adjustLongitude(record.getLongitude());
                place.adjustAltitude(record.getAltitude());
                // The record's timestamp is cast to int, so values outside the int range wrap.
                place.onRankChanged((int)record.getTimestamp());
                if (record.getCode() != null) {
                    place.setTimestampText(record.getCode());
                }
                place.setVersion(record.getRating());
                place.setType(record.getPhone());
                place.setTaskId(record.getWebsite());
                place.setDistrict(record.getEmail());
                place.setPostalCode(record.getPostcode());
                // A blank category falls back to the localized system_user string.
                place.setAssignedBy(CommonUtils.isBlank(record.getCategory()) ? getResources().getString(R.string.system_user) : record.getCategory());
                place.onTagChanged(record.getComment());
                place.setRejectedBy(record.getTag());
                place.setCreatedDate(CommonUtils.parseDateOrNow(record.getLabel()));
                place.setStatus(record.getFileUrl());
                place.setLevel(record.getSequence());
                // A null contact name becomes "assign", so the later getStreet().equals call never
                // sees null.
                if (record.getContactName() == null) {
                    place.setStreet("assign");
                } else {
                    place.setStreet(record.getContactName());
                }
                // Each record opens and closes the local database once to look up its workflow by
                // task id.
                WorkflowInstance localWfState = loadWorkflow(place.getTaskId());

                // Min count is 4 for "adhoc" rows. A task with a local workflow and task record
                // gets 3 when hasOnlySetValues holds for its counts, else 4; all others get 0. For
                // example, counts {a:2,b:5} give 3, {a:-1} gives 4 and an empty map gives 4.
                if (place.getStreet().equals("adhoc")) {
                    place.setMinCount(4);
                } else if (localWfState != null && localWfState.getTaskRecord() != null) {
                    if (hasOnlySetValues(place.getCounts())) {
                        place.setMinCount(3);
                    } else {
                        place.setMinCount(4);
                    }
                } else {
                    place.setMinCount(0);
                }
                features.add(place);
            }

        }
        // Appended, never replaced here, so the draft count includes tasks from every form that
        // loadTasks walks.
        serverTasks.addAll(features);
        for (int index = 0; index < features.size(); index++) {
            // Kind 1 marks a task row; the tap handler, merging, selection and indexing all branch
            // on it.
            TripHolder asset = new TripHolder(features.get(index), 1);
            visibleItems.add(asset);
            allItems.add(asset);
        }
    }

    private void updateTitle() {
        // The toolbar exists only in the full-screen layout, so embedded lists keep no title.
        if (toolbar == null) {
            return;
        }
        // With a home configuration, the title is whatever the reader returns from
        // getTaskIcon("Drafts"); without one it is the literal "Drafts".
        if (homeConfiguration != null) {
            TaskConfigReader reader = TaskConfigReader.create(homeConfiguration);
            toolbar.setTitle(reader.getTaskIcon("Drafts"));
        } else {
            toolbar.setTitle("Drafts");
        }
    }

    private void showError(ApiException error) {
        // Errors that ErrorHandler handles stop here; only the rest get the message dialog.
        if(ErrorHandler.handleCommonError(error,getActivity())){
            return;
        }
        AlertDialog dialog = DialogUtils.showMessageDialog(getActivity(), error, getResources().getString(R.string.alert_dialog_ok),
                /*onClickDismiss*/ new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        // The dialog closes only through its OK button, whose listener does nothing beyond the
        // default dismissal.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void setListVisible(boolean isVisible) {
        if (isVisible) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

    }

    private void setShimmerVisible(boolean isVisible) {
        // The shimmer view may be absent from the inflated layout, so both show and hide do
        // nothing then.
        if (shimmerLayout == null) {
            return;
        }
        if (isVisible) {
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
        } else {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }
    }

    private void startQrScan() {
        // Without camera permission it only requests it and returns, so the scan starts on the
        // next tap after permission is granted.
        if (!scannerHelper.hasPermissions()) {
            scannerHelper.checkAndRequest();
            return;
        }
        // The scanner is started from the activity, so its result reaches the activity first.
        ScannerLauncher.startBarcodeQrScannerFromActivity(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results with request code 111 only. On RESULT_OK the scanned text is submitted
        // as the search query.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                String outValue = data.getStringExtra("resultString");
                // Submitting the query hands the scanned text to the search listener, which
                // reloads the list for it.
                searchBox.setQuery(outValue, true);
                searchBox.clearFocus();
            } else {
                AppHelpers.showToast(getActivity(), "No scan data received!");
            }
        }
    }

    /**
     * Count = serverTasks + assets. With 3 tasks, 2 local assets and a server page of 4 where 1
     * matched a local row, assets grows to 5 and the total is 8.
     */
    private void updateDraftCount() {
        // Logged at error level only so the two counts are easy to find in the log.
        Logger.error("DraftsTab", "Asset count = " + assets.size() + ", Task count = " + serverTasks.size());
        int count = serverTasks.size() + assets.size();
        tabCounter.onSectionCountChanged("DRAFTS", count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast on every creation, before restoreState runs, so updateQrVisibility can
        // read it during onCreateView.
        hostActivity = (FormSource) getActivity();
        tabCounter = (FieldUpdateListener) getActivity();
        // Saved state wins over the arguments when both exist.
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View backgroundView = null;
        AppBarLayout appBarLayout = null;
        // Full-screen branch: only here do toolbar, searchBox, qrCodeButton and draftsScrollView
        // get set, and later code touches them only when listCount is 0.
        if (listCount == 0) {
            backgroundView = inflater.inflate(R.layout.fragment_drafts_collapsing, container, false);
            toolbar = backgroundView.findViewById(R.id.toolbar);
            appBarLayout = backgroundView.findViewById(R.id.app_bar);
            draftsScrollView = backgroundView.findViewById(R.id.draftsNestedScrollView);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            CollapsingToolbarLayout collapsingToolbarLayout = backgroundView.findViewById(R.id.toolbar_layout);
            // The same dark title color is used expanded and collapsed.
            collapsingToolbarLayout.setExpandedTitleColor(Color.parseColor("#2D3548"));
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.parseColor("#2D3548"));
            searchBox = (SearchView) backgroundView.findViewById(R.id.searchBox);
            // Keeps the search field open instead of collapsing it to an icon.
            searchBox.setIconifiedByDefault(false);
            AppHelpers.setSearchTextFont(searchBox, R.font.poppins_regular);
            searchBox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit only drops focus and returns false, so the SearchView's default
                    // submit handling still runs; reloading is left to text changes.
                    searchBox.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Each text change reloads the local rows and starts a new server search,
                    // unless a search is still loading.
                    reloadItems(query);
                    adapter.notifyDataSetChanged();
                    return false;
                }
            });
            searchBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchBox.onActionViewExpanded();
                }
            });
            // Request code 121 tags the camera permission request.
            scannerHelper = new CameraPermissionRequester(getActivity(), backgroundView, 121);
            qrCodeButton = backgroundView.findViewById(R.id.ib_qrCodeScan);
            qrCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startQrScan();
                }
            });
            backBtn=backgroundView.findViewById(R.id.imageview_back);
            // The back arrow finishes the whole host activity, not only this fragment.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity()!=null){
                        getActivity().finish();
                    }
                }
            });
            // Needs hostActivity, which onCreate set before this view is built.
            updateQrVisibility();
        } else {
            backgroundView = inflater.inflate(R.layout.fragment_drafts, container, false);
        }

        // Both layouts provide the shimmer and the list view with the same ids.
        shimmerLayout = backgroundView.findViewById(R.id.shimmer_frame_layout);
        listView = (AxListWithEmptyView) backgroundView.findViewById(R.id.recycler_view);
        // With no item animator, the many notify calls redraw rows without animation.
        listView.getRecyclerView().setItemAnimator(null);
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Every scroll state change asks the host to collapse its bottom sheet, which requires
            // the host to be ActAppHomeNew.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ((ActAppHomeNew) getActivity()).collapseBottomSheet();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Storage permission helper with request code 99; the toolbar is null in embedded mode. It
        // is used only when enqueuing a download throws SecurityException.
        progressHelper = new StoragePermission(getContext(), toolbar, 99);
        // The shimmer stays and the list stays hidden until the first server page or error
        // arrives.
        setShimmerVisible(true);
        setListVisible(false);
        // The adapter receives visibleItems itself, so the fragment edits that list and then
        // notifies the adapter.
        adapter = new DraftsAdapter(visibleItems, listCount);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);

        if (listCount == 0) {
            listView.showEmptyViewWithDescription("", Cysavex.getContext().getString(R.string.empty_screen_drafts_description), "", R.drawable.ic_empty_box);
        } else {
            listView.getEmptyView().showTitleOnly(getString(R.string.empty_screen_drafts_description), false);
        }

        // The adapter is attached 50 ms later through a post on the recycler view, not during
        // onCreateView.
        listView.getRecyclerView().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
            }
        }, 50);
        if (listCount > 0) {
            // Embedded lists scroll with their parent instead of on their own.
            listView.getRecyclerView().setNestedScrollingEnabled(false);
        } else {
            // Full screen: 180 px of bottom padding, and a toolbar tap jumps to the first row,
            // scrolls the outer view up and expands the app bar.
            listView.getRecyclerView().setPadding(0, 0, 0, 180);
            final AppBarLayout finalAppBarLayout = appBarLayout;
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinearLayoutManager) (listView.getRecyclerView().getLayoutManager())).scrollToPositionWithOffset(0, 0);
                    draftsScrollView.fullScroll(NestedScrollView.FOCUS_UP);
                    // The layout params are read and set back unchanged before expanding, which
                    // re-applies them to the app bar.
                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) finalAppBarLayout.getLayoutParams();
                    finalAppBarLayout.setLayoutParams(layoutParams);
                    finalAppBarLayout.setExpanded(true);
                }
            });
        }
        // Reported at once, so the tab shows the current counts before onResume reloads.
        updateDraftCount();
        adapter.setLongClickListener(new DraftsAdapter.OnDraftLongClickListener() {
            @Override
            public void onItemLongClick(TripHolder asset) {
                // Long-press selection exists only in full-screen mode; embedded lists ignore it.
                if (listCount == 0) {
                    if (asset == null) {
                        return;
                    }
                    // The action mode is started on the first long press and stored in
                    // selectionMode; the row is toggled only if the mode is then active.
                    if (!selectionMode.isActionModeActive()) {
                        ActionMode actionMode = ((AppCompatActivity) Objects.requireNonNull(getContext())).startSupportActionMode(selectionMode);
                        selectionMode.setActionMode(actionMode);
                    }
                    if (selectionMode.isActionModeActive()) {
                        toggleSelection(asset);
                    }

                }
            }
        });

        // The adapter reports a row index here. The handler returns early when a sync blocks, then
        // when the record is already deleted, then when selection mode is active (the row is
        // toggled instead). Otherwise it opens or accepts the row.
        adapter.setListener(new DeleteListener() {
            @Override
            public void onDeleted(int index) {
                if (AppHelpers.isSyncBlocking(getActivity())) return;

                final TripHolder holder = visibleItems.get(index);
                if (isDeleted(holder)) {
                    ToastHelper.showLongToast(getContext(), getString(R.string.msg_this_record_is_already_deleted));
                    return;
                }

                if (selectionMode.isActionModeActive()) {
                    toggleSelection(holder);
                    return;
                }

                // A task row at level 2 asks for confirmation to accept the task; any other task
                // row opens its workflow. Asset rows go to openServerDraft.
                if (holder.getKind() == 1) {
                    if (holder.getTaskItem().getLevel() != 0 && holder.getTaskItem().getLevel() == 2) {
                        confirmAcceptTask(holder.getTaskItem());
                    } else {
                        openWorkflow(holder.getTaskItem());
                    }
                } else {
                    openServerDraft(holder);
                }
            }
        });

        // Selection works over visibleItems; refreshUi clears every check mark and redraws.
        selectionMode = new ListActionMode<TripHolder>(getActivity(), visibleItems, R.menu.contextual_menu) {
            @Override
            protected void refreshUi() {
                adapter.resetAllChecked();
                adapter.notifyDataSetChanged();
            }
        };

        // Delete flow: a confirmation dialog, a toast, and a background job that deletes the local
        // data and shows the syncing message. Only after that does the UI thread remove rows from
        // the list.
        selectionMode.registerAction(R.id.item_delete, new ListActionMode.SelectionAction<TripHolder>() {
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

                                List<Place> tasks = new ArrayList<Place>();
                                // This local list hides the assets field inside the job, which is
                                // why the UI step writes DraftsFragment.this.assets.
                                List<Trip> assets = new ArrayList<Trip>();

                                // Rows are split by kind: task rows give their Place and asset
                                // rows their Trip.
                                for (int index = 0; index < list.size(); index++) {
                                    if (list.get(index).getKind() == 1) {
                                        tasks.add(list.get(index).getTaskItem());
                                    } else {
                                        assets.add(list.get(index).getAssetRecord());
                                    }
                                }
                                // Local assets are deleted before the tasks' stored forms.
                                deleteLocalDrafts(assets);
                                deleteTasks(tasks);
                                SyncStarter syncStarter = new SyncStarter();
                                // getActivity is read from the background thread here.
                                syncStarter.showSyncingDataMessage(currentApp, getActivity());

                                // If the fragment has been detached by this point, requireNonNull
                                // throws a NullPointerException on the background thread.
                                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list only drops items marked "DRAFT" (the task's
                                        // Timezone or the trip's Category). Items without that
                                        // mark are skipped and the loop goes on with the rest.
                                        for (TripHolder asset : list) {
                                            if (asset.getKind() == 1) {
                                                if (asset.getTaskItem().getStatus() != null && asset.getTaskItem().getStatus().equals("DRAFT")) {
                                                    visibleItems.remove(asset);
                                                    serverTasks.remove(asset.getTaskItem());
                                                } else {
                                                    continue;
                                                }
                                            } else {
                                                if (asset.getAssetRecord().getStatus() != null && asset.getAssetRecord().getStatus().equals("DRAFT")) {
                                                    visibleItems.remove(asset);
                                                    DraftsFragment.this.assets.remove(asset.getAssetRecord());
                                                } else {
                                                    continue;
                                                }
                                            }
                                        }
                                        // The final toast reports the number selected, whether or
                                        // not each row passed the DRAFT check.
                                        adapter.notifyDataSetChanged();
                                        updateDraftCount();
                                        toast.showShortMessage(list.size() + " record(s) deleted");
                                        // Ending the action mode runs refreshUi, which clears
                                        // every remaining check mark.
                                        selectionMode.finishActionMode();
                                    }
                                });
                            }
                        });
                    }
                }, String.format(getString(R.string.dialog_message_delete_frag_objects), "formName"));
            }
        });

        return backgroundView;
    }

    private void cancelProgressTask() {
        // Only requests storage permission when it is missing; it is reached after enqueuing a
        // download throws SecurityException.
        if (progressHelper != null) {
            if (!progressHelper.hasPermissions()) {
                progressHelper.requestPermissions();
            }
        }
    }

    private void confirmAcceptTask(final Place task) {
        // Title and confirm button share the same string. Confirming assigns the task to the
        // current user, and cancel has no action.
        AppHelpers.showConfirmDialog(getActivity(),
                R.string.dialog_accept_task_title,
                R.string.dialog_accept_task_body,
                R.string.dialog_accept_task_title,
                R.string.alert_dialog_cancel,
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        assignTaskToSelf(task);
                    }
                },
                null);
    }

    private void cancelTaskRequest() {
        if (runningRequest != null) {
            runningRequest.cancel();
        }
    }

    /**
     * Merges a page of server drafts into the list. When an incoming item's name matches a local
     * row's key (the task id of a task or the uid of an asset), the local row takes the server
     * title and owner, and the incoming item is dropped from the page. What remains in the page is
     * appended as type-2 rows.
     */
    private void mergeServerAssets(List<Trip> newServerItems) {
        // Runs for every server page. It clears the loading flag first so later reloads are
        // allowed again.
        isLoading = false;
        adapter.removeSelected();
        if (isRefreshing) {
            isRefreshing = false;
        }
        if (newServerItems.size() > 0) {
            // Both loops remove through their own iterators, so the page list and allItems shrink
            // without a ConcurrentModificationException.
            for (Iterator<Trip> i = newServerItems.iterator(); i.hasNext(); ) {
                Trip newAsset = i.next();


                // find existing
                for (Iterator<TripHolder> it = allItems.iterator(); it.hasNext(); ) {
                    TripHolder item = it.next();
                    // merge items from server with local items

                    if (item.getKind() == 1) {
                        String tripUUID = item.getTaskItem().getTaskId();

                        if (newAsset.getUid().equals(tripUUID)) {
                            item.getTaskItem().setLabel(newAsset.getTitle());
                            item.getTaskItem().setSubtitle(newAsset.getSubtitle());
                            Logger.error("Update Object", "Object removed from server list");
                            i.remove();
                            it.remove();
                            // A matched local row leaves allItems, so the local-row count drops by
                            // one for the next offset.
                            serverItemCount--;
                            // The position comes from itemIndexById, which holds allItems
                            // positions as of the last rebuildIndex, or -1 for an unknown key.
                            int position = indexOfItem(newAsset.getUid());
                            adapter.notifyItemChanged(position);
                        }
                    } else {

                        String assetuuid = item.getAssetRecord().getUid();
                        if (newAsset.getUid().equals(assetuuid)) {
                            item.getAssetRecord().setTitle(newAsset.getTitle());
                            item.getAssetRecord().setSubtitle(newAsset.getSubtitle());
                            Logger.error("Update Object", "Object removed from server list");
                            i.remove();
                            it.remove();
                            serverItemCount--;
                            int position = indexOfItem(newAsset.getUid());
                            adapter.notifyItemChanged(position);
                        }
                    }
                }


            }
        }
        // append non existing
        final int lastItemIndex = visibleItems.size() - 1;

        // Unmatched server trips join assets, so they count as drafts and findAssetById can find
        // them when their download completes.
        assets.addAll(newServerItems);

        if (newServerItems.size() > 0) {
            for (int index = 0; index < newServerItems.size(); index++) {
                TripHolder holder = new TripHolder(newServerItems.get(index), 2);
                visibleItems.add(holder);
            }
        }
        // An empty page notifies a range of zero items, which changes nothing.
        adapter.notifyItemRangeInserted(lastItemIndex + 1, newServerItems.size());
        // The first arriving page, even an empty one, replaces the shimmer with the list.
        setShimmerVisible(false);
        setListVisible(true);
        updateDraftCount();
    }


    private void updateQrVisibility() {

        // Follows the host's search-bar setting for asset barcodes.
        if (hostActivity.getAppSettings().getSearchBarSetting().isAssetBarCodeVisible()) {
            qrCodeButton.setVisibility(View.VISIBLE);
        } else {
            qrCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each row's key to its index in the given list. Task rows use the task id and asset
     * rows use the asset uid. On a duplicate key, the later index wins.
     */
    private void rebuildIndex(List<TripHolder> assets) {
        if (assets != null) {
            for (int index = 0; index < assets.size(); index++) {
                if (assets.get(index).getKind() == 1) {
                    // Task rows are keyed by task id and asset rows by uid, the same keys
                    // mergeServerAssets compares against.
                    itemIndexById.put(assets.get(index).getTaskItem().getTaskId(), index);
                } else {
                    itemIndexById.put(assets.get(index).getAssetRecord().getUid(), index);
                }
            }
        }
    }

    private void deleteAssetFiles(List<Trip> listofGhostItems) {
        // Files are deleted only when the trip has URLs, but its download entries are removed in
        // every case, with the URL list possibly null.
        for (Trip gitem : listofGhostItems) {
            if (gitem.getFileUrls() != null) {
                AppHelpers.deleteFiles(gitem.getFileUrls());
            }
            DownloadManagerHelper.removeDownloads(gitem.getFileUrls());
        }
    }

    private void downloadForm(final String objectId, boolean forceOnline, boolean prepareData) {
        // The progress dialog blocks the screen until handleResult or handleError dismisses it.
        ActionLogger.logDownloadStarted(objectId);
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setMessage("Initializing Download");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.show();
        // A local request id is made for each download; it does not replace the field used by
        // searches.
        String requestId = UUID.randomUUID().toString();
        TaskHandler taskLoadListener = new TaskHandler<AssetFormObject, AssetFormObject, ApiException, ApiException>() {
            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public AssetFormObject mapResult(AssetFormObject item) {
                if (item != null) {
                    item.save(Cysavex.getContext());
                    item.cacheValues();
                    ActionLogger.logDownloadCompleted(objectId);
                    if (item.getFieldValueJson() != null) {
                        Map<String, String> fileUrlMap = FileUrlCollector
                                .parseEntityForTest(item.getFieldValueJson());

                        List<String> imageList = new ArrayList<>();
                        // Only the map's values, the URLs, are kept; the keys are dropped.
                        for (Map.Entry<String, String> entry : fileUrlMap.entrySet()) {
                            imageList.add(entry.getValue());
                        }
                        Trip gitem = findAssetById(item.getUid());
                        if (gitem != null) {
                            gitem.setFileUrls(imageList);
                            gitem.setStoredRowVersion(item.getRowVersion());
                        }
                    }

                }
                return item;
            }

            @Override
            public void handleResult(AssetFormObject item) {
                progress.dismiss();
                // The no-internet toast appears even when a result arrived, whenever the device is
                // offline at this moment.
                if (!AppHelpers.isNetworkConnected()) {
                    new ToastHelper(Cysavex.getContext()).showLongMessage(getString(R.string.dialog_label_no_internet_for_download));
                }
                Trip gitem = null;
                if (item != null) {
                    // The downloaded object is mapped to a Trip, whose uid names the file download
                    // and whose file list is queued.
                    gitem = new OfflinePlaceMapper().toAssetRecord(item);
                }
                if (gitem != null) {
                    DownloadRequest request = new DownloadRequest();
                    request.setName(gitem.getUid());
                    request.setFiles(gitem.getFileUrls());
                    try {
                        // The download queue is keyed by the object's uid.
                        downloadQueue.enqueue(item.getUid(), request);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        cancelProgressTask();
                    }
                    if (openAfterDownload) {
                        // The flag is cleared before opening, so later downloads started without
                        // it do not open anything.
                        openAfterDownload = false;
                        try {
                            EventNavigator.getInstance().openObject
                                    (getActivity(), gitem.getLocalId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void handleError(ApiException error) {
                try {
                    progress.dismiss();
                    if (!AppHelpers.isNetworkConnected()) {
                        new ToastHelper(Cysavex.getContext()).showLongMessage(getString(R.string.dialog_label_no_internet_for_download));
                    }
                    // A null error only dismisses the dialog and may show the offline toast.
                    if (error == null) {
                        return;
                    }
                    if (ErrorHandler.handleCommonError(error, getContext())) {
                        return;
                    }
                    switch (error.getErrorCode()) {
                        // A locked draft shows a dialog whose button retries the download with
                        // both forceOnline and prepareData set to true.
                        case "AX_ERR_116":
                            DialogFactory.buildDraftLockedDialog(getActivity(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadForm(objectId, true, true);
                                }
                            }, error);

                            break;
                        // Object not found falls back to showObjectNotFound, which opens a stored
                        // local copy when one exists.
                        case "AX_ERR_117":
                            DraftsFragment.this.showObjectNotFound(objectId, error.getMessage());

                            break;
                        // Any other error code gets no further handling after ErrorHandler.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        TaskRepositoryImpl taskRepository = new TaskRepositoryImpl();
        // The handler's mapResult and handleResult run on the repository's schedule; this call
        // returns right after the request is sent.
        taskRepository.fetchRecord(objectId, requestId, forceOnline, prepareData, taskLoadListener);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Saved state wins over arguments. Both paths recompute formIds from the home
        // configuration, so the saved FORM_IDS value is not read here.
        if (savedInstanceState != null) {
            listCount = savedInstanceState.getInt(ARG_LIST_COUNT);
            currentApp = (AppInfo) savedInstanceState.getSerializable("currentApp");
            homeConfiguration = (ItemList)
                    savedInstanceState.getSerializable("com.extras.home_configuration");
            TaskConfigReader reader = TaskConfigReader.create(homeConfiguration);
            formIds = reader.getTaskName("Drafts");
        } else if (getArguments() != null) {
            listCount = getArguments().getInt(ARG_LIST_COUNT);
            currentApp = (AppInfo) getArguments().getSerializable("currentApp");
            homeConfiguration = (ItemList) getArguments()
                    .getSerializable("com.extras.home_configuration");
            TaskConfigReader reader = TaskConfigReader.create(homeConfiguration);
            formIds = reader.getTaskName("Drafts");
        }
    }

    private void startSearch(String query) {
        // A running server search is cancelled before the loading flag is set.
        cancelTaskRequest();
        isLoading = true;
        // The adapter adds a load-more placeholder while the request runs.
        adapter.addLoadMorePlaceholder();
        if (getActivity() == null) {
            return;
        }
        LocationPreferences preferences = new LocationPreferences(Cysavex.getContext());
        // The search is scoped by app id, whereas local task queries use each form's id.
        long groupId = currentApp.getAppId();
        GeoPoint geoPoint = new GeoPoint();
        geoPoint.setLatitude(preferences.getLatitude());
        geoPoint.setLongitude(preferences.getLongitude());
        PageInfo pageInfo = new PageInfo();
        // The offset skips the local rows. For example, 7 visible rows with serverItemCount 5 give
        // offset 1, while 5 visible rows give -1, clamped to 0 below.
        pageInfo.offset = visibleItems.size() - serverItemCount - 1;
        pageInfo.limit = 10;
        if (pageInfo.offset < 0) {
            pageInfo.offset = 0;
        }
        // Cancelled again just before the new request id is issued, since the earlier cancel ran
        // before the getActivity() check.
        cancelTaskRequest();
        requestId = UUID.randomUUID().toString();
        // The result goes to loadListener, which maps the objects to Trips and merges them.
        runningRequest =
                downloadService.fetchRecords(query, groupId, geoPoint, pageInfo, requestId, loadListener);
    }

    private Trip findAssetById(String uid) {
        // Linear scan that skips null entries and returns the first match; uid itself must not be
        // null.
        for (Trip a : assets) {
            if (a != null && uid.equals(a.getUid())) {
                return a;
            }
        }
        return null;
    }

    private List<Trip> loadAssetsForDraft(String searchedKeyword, FormItem xFormItem) {
        // Only forms of type "A" yield assets. The keyword, the app id and the form id filter the
        // DRAFT root records, which PlaceMapper maps to Trips.
        if ("A".equals(xFormItem.getFormType())) {
            List<AssetFormObject> allObjects;
            AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
            dataManager.initCacheHelper();
            allObjects = dataManager.getRootRecords(currentApp.getAppId(), "DRAFT", xFormItem.getFormId(), searchedKeyword);
            Mapper<AssetFormObject,
                    Trip> mapper = new PlaceMapper();
            List<Trip> results = new ArrayList<Trip>(mapper.convertAll(allObjects));
            dataManager.close();
            return results;
        }
        return new ArrayList<Trip>();
    }

    private int indexOfItem(String key) {
        // Returns -1 for keys that are not in the index, such as server-only rows, which
        // rebuildIndex never covers.
        if (itemIndexById != null && itemIndexById.containsKey(key)) {
            return itemIndexById.get(key);
        }
        return -1;
    }

    private WorkflowInstance loadWorkflow(String wiid) {
        // Each call opens and closes its own data manager, one per record during buildItems.
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        WorkflowInstance workflow = dataManager.getWorkflowByTaskGuid(wiid);
        dataManager.close();
        return workflow;
    }

    private void toggleSelection(TripHolder task) {
        // Flips the row's membership and its flag: setEditable for task rows, setSelected for
        // asset rows. Then it redraws the row if it is visible and ends the mode once nothing is
        // selected.
        if (selectionMode.containsItem(task)) {
            selectionMode.removeItem(task);
            if (task.getKind() == 1) {
                task.getTaskItem().setEditable(false);
            } else {
                task.getAssetRecord().setSelected(false);
            }
        } else {
            selectionMode.addItem(task);
            if (task.getKind() == 1) {
                task.getTaskItem().setEditable(true);
            } else {
                task.getAssetRecord().setSelected(true);
            }
        }
        int position = visibleItems.indexOf(task);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
        if (selectionMode.hasNoItems()) {
            selectionMode.finishActionMode();
        }
    }

    private void openServerDraft(TripHolder holder) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();

        // The access check comes before any network work; without access only a toast appears and
        // nothing is tracked.
        if (!hasAccess()) {
            ToastHelper.showLongToast(getActivity(), Cysavex.getContext().getResources().getString(R.string.error_you_dont_have_access_to_this_form));
            return;
        }

        // Only when online and in online mode is the draft downloaded and opened. Every other case
        // goes to showObjectNotFound, which opens a stored local copy or shows a dialog.
        if (AppHelpers.isNetworkConnected()) {
            if (new AppPreferences(Cysavex.getContext()).isOnlineMode()) {
                openAfterDownload = true;
                downloadForm(holder.getAssetRecord().getUid(), true, false);
                dataManager.close();
            } else {
                showObjectNotFound(holder.getAssetRecord().getUid(), getResources().getString(R.string.msg_object_not_found));
            }
        } else {
            showObjectNotFound(holder.getAssetRecord().getUid(), getResources().getString(R.string.msg_object_not_found));
        }

        // Tracked for every path that passes the access check, whether a download started or not.
        AnalyticsTracker.getInstance().trackDraftOpened(String.valueOf(holder.getAssetRecord().getLocalId()));
    }

    private boolean hasAccess() {
        // Access means the app's installable code equals 1.
        return currentApp.getInstallableCode() == 1;
    }

    private boolean isDeleted(TripHolder holder) {
        // A task row is checked by task id and an asset row by uid, the same keys used for
        // indexing.
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        boolean value = false;
        if (holder.getKind() == 1) {
            value = dataManager.isRecordDeleted(holder.getTaskItem().getTaskId());
        } else {
            value = dataManager.isRecordDeleted(holder.getAssetRecord().getUid());
        }
        dataManager.close();
        return value;
    }

    private void loadAssets(String key) {
        // Clearing assets here also drops server trips appended by earlier merges, so a reload
        // starts with local assets only.
        assets.clear();
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        // Only draft forms named in formIds are queried.
        List<FormItem> formItems = dataManager.getAppFormsByIdsAndStatus(currentApp.getAppId(), "DRAFT", formIds);


        for (int index = 0; index < formItems.size(); index++) {
            assets.addAll(loadAssetsForDraft(key, formItems.get(index)));
        }

        // Asset rows are appended after the task rows already added by loadTasks, in the same
        // order to both lists.
        for (int index = 0; index < assets.size(); index++) {
            TripHolder a = new TripHolder(assets.get(index), 2);
            visibleItems.add(a);
            allItems.add(a);
        }

        // Adds to the task count that loadTasks set, giving the total number of local rows.
        serverItemCount += assets.size();
    }

    private void assignTaskToSelf(Place clickedPlace) {
        Cysavex.saveLog("\n\n" + clickedPlace.getType());
        Cysavex.saveLog("Task assign to self clicked Task ID: " + clickedPlace.getTaskId());

        // A fresh request id is made for each assignment.
        final String requestID = UUID.randomUUID().toString();
        // Assign Task To Self
        taskService.assignWorkflow(clickedPlace.getTaskId(), requestID, new TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException>() {

            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public void handleError(ApiException error) {
                // On failure the error is shown and the list reloads with the last query, so the
                // task appears in its current state.
                showError(error);
                if (lastQuery.isEmpty()) {
                    lastQuery = "";
                }
                reloadItems(lastQuery);
            }

            @Override
            public WorkflowInstance mapResult(WorkflowInstance wf) {
                // A returned workflow is stored locally and its file URLs are queued for download
                // before handleResult opens it.
                if (wf != null) {
                    Cysavex.saveLog("Workflow started storing in DB Task ID: " + wf.getTaskRecord().getTaskId());
                    wf.persist(Cysavex.getContext());
                    Cysavex.saveLog("Workflow stored in DB Task ID: " + wf.getTaskRecord().getTaskId());
                    DownloadManagerHelper.enqueueFileMap(new FileUrlCollector(wf).getAllFileUrls());
                    return wf;
                }
                return null;
            }

            @Override
            public void handleResult(WorkflowInstance result) {
                // The workflow opens only when the assignment returned a result.
                if (result != null) {
                    openWorkflow(clickedPlace);
                }
            }
        });
    }

    private void reloadItems(String query) {
        // Does nothing while a server search is in flight, keeping the local rows and the offset
        // in step with it.
        if (isLoading) {
            return;
        }
        lastQuery = query;
        if (isRefreshing) {
            // Full wipe used when refreshing: every list including serverTasks and assets is
            // emptied and the adapter notified first.
            allItems.clear();
            serverTasks.clear();
            assets.clear();
            visibleItems.clear();

            adapter.notifyDataSetChanged();

        }
        serverItemCount = 0;

        visibleItems.clear();
        itemIndexById.clear();
        allItems.clear();
        // Order matters: loadTasks overwrites serverItemCount with the task count and loadAssets
        // adds to it. rebuildIndex must follow both so positions cover all local rows, and the
        // server search comes last so its offset sees the final count.
        loadTasks(query);
        loadAssets(query);
        rebuildIndex(allItems);
        adapter.notifyDataSetChanged();
        startSearch(query);


    }

    private void loadTasksFor(String key, FormItem xFormItem) {
        // A detached fragment loads nothing for this form.
        if (getActivity() == null) {
            return;
        }
        LocationPreferences preferences = new LocationPreferences(Cysavex.getContext());
        long groupId = xFormItem.getFormId();
        GeoPoint geoPoint = new GeoPoint();
        geoPoint.setLatitude(preferences.getLatitude());
        geoPoint.setLongitude(preferences.getLongitude());
        PageInfo pageInfo = new PageInfo();
        OfflineTaskRepository offlineRepository = new OfflineTaskRepository();

        requestId = UUID.randomUUID().toString();
        // Forms of type "T" are searched by form id; other forms use the general task search. Both
        // ask only for DRAFT tasks.
        if ("T".equals(xFormItem.getFormType())) {
            buildItems(offlineRepository.searchLocalTasksById(key, "f",
                    groupId, xFormItem.getFormId(), geoPoint, pageInfo, requestId, "DRAFT"));
        } else {
            buildItems(offlineRepository.searchTasks(key, "f",
                    groupId, geoPoint, pageInfo, requestId, "DRAFT"));
        }
    }

    private void loadTasks(String query) {
        // Cleared once before the forms are walked, since buildItems appends each form's tasks.
        serverTasks.clear();
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        List<FormItem> formItems = dataManager.getRItemsByNames(currentApp.getAppId(), "DRAFT", formIds);
        for (int index = 0; index < formItems.size(); index++) {
            loadTasksFor(query, formItems.get(index));
        }

        // Task count becomes the starting local-row count that loadAssets then adds to.
        serverItemCount = serverTasks.size();
        dataManager.close();
    }

    private void showObjectNotFound(String rowId, String msg) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        // When the uid belongs to a stored object, that local copy opens instead of a dialog.
        // Otherwise a not-found dialog appears whose button only closes it.
        if (AssetFormObject.isStoredUid(rowId)) {
            AssetFormObject localAssetObject = dataManager.getRecordByUid(rowId);
            EventNavigator.getInstance().openObject(getActivity(), localAssetObject.getId());
        } else {
            DialogFactory.buildObjectNotFoundDialog(getActivity(), msg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
        dataManager.close();
    }

    private void openWorkflow(Place clickedPlace) {
        Cysavex.saveLog("Navigation started to activity : " + clickedPlace.getTaskId());
        AnalyticsTracker.getInstance().trackTaskOpened(clickedPlace.getTaskId(), clickedPlace.getVersion());
        Intent intent = new Intent(getActivity(), ActWorkflowInstance.class);
        // The Place key travels as the workflow id and the task id as the task uuid; the title
        // joins type and label, e.g. "Survey: Main St".
        intent.putExtra("com.cysavex.extras.WIID", clickedPlace.getKey());
        intent.putExtra("com.cysavex.extras.TASK_UUID", clickedPlace.getTaskId());
        intent.putExtra("com.cysavex.extras.CURRENT_TASK_TITLE", clickedPlace.getType() + ": " + clickedPlace.getLabel());
        // Started through the activity, so result code 127 reaches the activity's onActivityResult
        // rather than this fragment's.
        getActivity().startActivityForResult(intent, 127);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (listCount == 0) {
            // A scan result left on the host is applied once as the search query, and then cleared
            // so later resumes reload with an empty query.
            if (!((ActAppHomeNew) getActivity()).scanResult.equals("")) {
                searchBox.setQuery(((ActAppHomeNew) getActivity()).scanResult, true);
                searchBox.requestFocus();
                reloadItems(((ActAppHomeNew) getActivity()).scanResult);
                ((ActAppHomeNew) getActivity()).scanResult = "";
            } else {
                reloadItems("");
            }
        } else {
            reloadItems("");
        }
        updateDraftCount();
        // Receivers are registered only in full-screen mode, matching the unregister in onPause.
        if (listCount == 0) {
            registerReceivers();
        }
        updateTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ending selection on pause keeps no rows selected when the user returns.
        if (selectionMode != null) {
            selectionMode.finishActionMode();
        }
        if (listCount == 0) {
            unregisterReceivers();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys that restoreState reads, plus the form ids.
        outState.putInt(ARG_LIST_COUNT, listCount);
        outState.putSerializable("currentApp", currentApp);
        outState.putSerializable("com.extras.home_configuration", homeConfiguration);
        outState.putString("com.extras.FORM_IDS", formIds);
        Logger.error("FragmentState","onSaveInstanceState");
    }

    /**
     * Server search handler: mapResult converts objects to Trips and handleResult merges them.
     * handleError clears the loading state and swaps the shimmer for the list before the common
     * error handling.
     */
    private TaskHandler loadListener = new TaskHandler<List<AssetFormObject>, List<Trip>, ApiException, ApiException>() {

        @Override
        public ApiException mapError(ApiException error) {
            return error;
        }

        @Override
        public void handleError(ApiException error) {
            // Clearing the flag lets the next reloadItems run after a failed page.
            isLoading = false;
            adapter.removeSelected();
            setShimmerVisible(false);
            setListVisible(true);
            if (isRefreshing) {
                isRefreshing = false;
            }
            ErrorHandler.handleCommonError(error, getActivity());
        }

        @Override
        public List<Trip> mapResult(List<AssetFormObject> input) {
            Mapper<AssetFormObject, Trip> mapper = new PlaceMapper();
            return mapper.convertAll(input);
        }

        @Override
        public void handleResult(List<Trip> result) {
            mergeServerAssets(result);
        }
    };

    /**
     * File download queue used by downloadForm, keyed by object uid.
     */
    private FileDownloadManager downloadQueue = new FileDownloadManager();

    // True when the map is non-empty and none of its values is -1
    public boolean hasOnlySetValues(Map<String, Long> map) {
        if(map==null || map.isEmpty()){
            return false;
        }
        boolean isOnlySet = true;
        // Stops at the first -1; for example, {a:2,b:-1} gives false and {a:2,b:7} gives true. A
        // null value would fail on unboxing.
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            if (isOnlySet && entry.getValue() == -1) {
                isOnlySet = false;
                break;
            }
        }
        return isOnlySet;
    }

}
