/*
 * Lists the records of one form for the host FormScreen, merging rows stored on the device with
 * pages fetched remotely, and opens, downloads or deletes them. reloadList fills records with
 * local rows and requests the first remote page; each page returns through loadCallback into
 * mergeRecords, which folds duplicates into existing rows and appends the rest. The records list
 * is shared with the adapter and ListActionMode, so each change is followed by an adapter
 * notification. Opening a record may fetch it through downloadObject, which enqueues its files;
 * download and existence callbacks then update each row's sync stage.
 */
package com.cysavex.Acts.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Acts.ActionListBottomSheet;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.KeyValuePair;
import com.cysavex.Models.ResponseData;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.R;
import com.cysavex.Sync.SyncService;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.cysavex.Utilities.downloader.DownloadStatus;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ExistenceCheckManager;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ExistenceCheckTask;
import com.cysavex.Utilities.downloader.progress.FileDownloadManager;
import com.cysavex.Utilities.downloader.progress.DownloadRequest;
import com.cysavex.Utilities.downloader.progress.DownloadTask;
import com.cysavex.Utilities.sync.SyncStatusReceiver;
import com.cysavex.custom.ActionBuilder;
import com.cysavex.custom.AxListWithEmptyView;
import com.cysavex.custom.BaseBottomSheetFragment;

import app.adapters.AssetFormAdapter;
import app.adapters.AssetListAdapter;
import app.actionmode.ListActionMode;
import app.analytics.ActionLogger;
import app.analytics.AnalyticsTracker;
import app.base.ActionListener;
import app.base.FormActivityCallbacks;
import app.base.FormScreen;
import app.base.ItemInfo;
import app.base.Lifecycle;
import app.database.AndromedaDataManager;
import app.form.widget.GeoPoint;
import app.form.widget.MediaItem;
import app.mapper.Mapper;
import app.mapper.OfflinePlaceMapper;
import app.mapper.PlaceMapper;
import app.model.Trip;
import app.search.paging.PageInfo;
import app.repository.TaskRepository;
import app.repository.TaskRepositoryImpl;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogFactory;
import app.util.EventNavigator;
import app.util.FileUrlCollector;
import app.util.ToastHelper;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskHandler;
import app.logging.Logger;
import app.core.response.ApiException;
import app.core.settings.AppPreferences;
import app.core.settings.LocationPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectListFragment extends Fragment implements
        DownloadTask.DownloadListener,
        ExistenceCheckTask.ExistenceListener {
    /**
     * Argument keys for the tracking form id and object id; when both are set, onViewCreated opens
     * that record directly.
     */
    private static final String EXTRA_TRACKING_FORM_ID = "trackingFormId";
    private static final String EXTRA_ASSET_FORM_OBJECT_ID = "assetFormObjectId";
    /**
     * Page size for remote fetches; loadNextPage derives the offset from how many listed rows came
     * from remote pages.
     */
    private static final int LOAD_LIMIT = 10;

    /**
     * The host activity, cast in onCreate; it supplies the current query, form, app and
     * permissions, and receives refresh and listener calls.
     */
    FormScreen host;
    AssetListAdapter adapter;
    ListActionMode<Trip> actionMode;
    /**
     * Repository for list fetches; the task of the fetch started last is kept in currentTask so
     * cancelLoad can cancel it.
     */
    TaskRepository downloader = new TaskRepositoryImpl();
    String requestId = null;
    /**
     * Rows shown by the adapter, passed by reference to the adapter and to ListActionMode, so it
     * is cleared and refilled in place rather than replaced.
     */
    ArrayList<Trip> records = new ArrayList<>();
    String assetName;

    private String prepopulateData;
    /**
     * True from a page request until its result or error arrives; scroll paging does nothing while
     * it is set.
     */
    private boolean loading;
    private AxListWithEmptyView listView;
    private int trackingFormId;
    private String assetFormObjectId;
    /**
     * Maps a uid to its index among the locally stored rows of the last reload; reloadList copies
     * those rows into records first and in order, so the index is also their list position.
     */
    private HashMap<String, Integer> positionById = new HashMap<>();
    /**
     * Locally stored rows from the last reload; mergeRecords removes each one that a remote page
     * also returns, after copying the remote title and subtitle into it.
     */
    private List<Trip> serverRecords = new ArrayList<>();
    /**
     * Number of rows in records that came from local storage and were not yet matched by a remote
     * page; loadNextPage subtracts it to get the remote offset.
     */
    private int serverRecordCount;
    /**
     * Holds the last query string loaded, not a uid; onReload compares the host's query against it
     * to skip reloading an unchanged query.
     */
    private String lastLoadedUuid = "";
    private FileDownloadManager fileDownloader = new FileDownloadManager();
    /**
     * Task of the fetch started last by loadNextPage or loadFolder; cancelLoad cancels it before
     * each new fetch and on destroy.
     */
    private TaskCancelAction currentTask;
    private ExistenceCheckManager fileChecker = new ExistenceCheckManager();
    private boolean refreshing;
    /**
     * From the launch arguments: when set, the host activity finishes after a workflow starts,
     * after a fetched object is handled, or after a fetch error.
     */
    private boolean finishAfterCreate;
    /**
     * Action chosen for a record, held across downloadObject; the fetch result opens that action
     * through openWithAsset, and both result and error clear it.
     */
    private ResponseData pendingAssetData = null;
    /**
     * Callback for list fetches from loadNextPage and loadFolder: results are mapped with
     * PlaceMapper and merged, errors only end the loading state. Both paths remove the loading
     * placeholder and delete the selected folder's file path.
     */
    private TaskHandler<List<AssetFormObject>, List<Trip>, ApiException, ApiException> loadCallback = new TaskHandler<List<AssetFormObject>, List<Trip>, ApiException, ApiException>() {
        @Override
        public ApiException mapError(ApiException error) {
            return error;
        }

        @Override
        public void handleError(ApiException error) {
            // Mirrors the start of mergeRecords, so a failed page still leaves the loading state
            // and scrolling can request another page.
            loading = false;
            adapter.removeDraft();

            if (refreshing) {
                refreshing = false;
            }

            List<String> locationList = new ArrayList<>();
            if (selectedFolder != null) {
                locationList.add(selectedFolder.getFilePath());
                AppHelpers.deleteFiles(locationList);
            }

            if (ErrorHandler.handleCommonError(error, requireActivity())) {
                return;
            }
        }

        @Override
        public List<Trip> mapResult(List<AssetFormObject> data) {
            Mapper<AssetFormObject, Trip> mapper = new PlaceMapper();
            return mapper.convertAll(data);
        }

        @Override
        public void handleResult(List<Trip> data) {
            mergeRecords(data);
        }
    };
    /**
     * Created with the fragment; onQueryChanged removes all of its pending posts before reloading.
     */
    Handler handler = new Handler();
    /**
     * Both completed and failed syncs reload the list from local storage and the host's current
     * query, so rows reflect what the sync stored; a failure also shows a toast.
     */
    private BroadcastReceiver syncStatusReceiver = new SyncStatusReceiver() {

        @Override
        protected void onDataSyncCompleted(Intent intent) {
            super.onDataSyncCompleted(intent);
            if (requireActivity() != null) {
                System.out.println("Object download successful: Loading local assets.");
            }

            reloadList(host.getQuery());

        }

        @Override
        protected void onDataSyncFailed(Intent intent) {
            super.onDataSyncFailed(intent);
            new ToastHelper(Cysavex.getContext()).showShortMessage("Failed to sync, try again later");
            reloadList(host.getQuery());
        }
    };
    /**
     * Set when a click is parked during a running sync and cleared by any query answer.
     */
    private boolean awaitingSyncResult;
    /**
     * Answer to sendSyncQuery. The first extra is passed to adapter.markSynced for the items being
     * synced; the second lists all syncing ids and decides whether a record clicked during the
     * sync may open now.
     */
    private BroadcastReceiver queryAnswerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            awaitingSyncResult = false;
            if (intent != null && intent.hasExtra("com.cysavex.extras.CURRENT_SYNC_ITEMS")) {
                String[] afos = intent.getStringArrayExtra("com.cysavex.extras.CURRENT_SYNC_AFOS");
                Logger.debug("TAG", "AFOS:" + afos.toString());
                adapter.markSynced(afos);
                adapter.notifyDataSetChanged();
            }
            if (intent != null && intent.hasExtra("com.cysavex.extras.CURRENT_SYNC_ALL_AFOS")) {
                ArrayList<String> afoUids = intent.getStringArrayListExtra("com.cysavex.extras.CURRENT_SYNC_ALL_AFOS");
                Logger.debug("TAG", "All combined AFO ids:" + afoUids.toString());
                if (afoUids != null) {
                    // A parked record whose uid is still in the syncing set is not opened; the
                    // user is told to wait and the parked click is dropped. If it is absent, the
                    // record opens now.
                    if (pendingRecord != null) {
                        for (String id : afoUids) {
                            if (id.equals(pendingRecord.getUid())) {
                                ToastHelper.showLongToast(requireActivity(),getString(R.string.msg_you_can_open_this_record_once_the_sync_is_complets));
                                pendingRecord=null;
                                return;
                            }
                        }
                        openObject(pendingRecord);
                        pendingRecord = null;
                    }
                }
            }
        }
    };
    /**
     * One-shot flag from the launch arguments; autoOpenSingle clears it after opening the only
     * row.
     */
    private boolean openSingleOnLoad;
    /**
     * Folder picked through onItemChosen; its file path is deleted each time a page result or
     * error arrives while it is set.
     */
    private MediaItem selectedFolder;
    private boolean folderPending;
    /**
     * Set by openDraft so the next downloadObject result opens the record by local id, ahead of
     * every other branch.
     */
    private boolean openAfterDownload;
    /**
     * Record clicked while a sync was running, waiting for the answer in queryAnswerReceiver.
     */
    private Trip pendingRecord;

    @Override
    public void onAllFinished(String id) {
        // Every file of the record finished downloading; sync stage 4 is the state the adapter
        // shows for this.
        Trip r = findRecordById(id);
        // For an id not in the list r is null, so indexOf returns -1, or the index of a null row,
        // which the null check below then skips.
        int position = records.indexOf(r);
        if (position >= 0) {
            Trip record = records.get(position);
            if (record != null) {
                record.setSyncStage(4);
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a FormScreen; any other activity fails this cast with
        // ClassCastException.
        host = (FormScreen) requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_frag_objects, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // When arguments exist but lack the name, assetName becomes empty, so the delete
            // dialog's formatted message gets no null from it.
            assetName = args.getString("com.cysavex.args.FORM.ASSET_NAME");
            if (assetName == null) {
                assetName = "";
            }
            trackingFormId = args.getInt(EXTRA_TRACKING_FORM_ID);
            assetFormObjectId = args.getString(EXTRA_ASSET_FORM_OBJECT_ID);
            prepopulateData = args.getString("com.cysavex.extras.PREPOPULATE_DATA");
            finishAfterCreate = args.getBoolean("com.cysavex.extras.EXTRA_FINISH_AFTER_FO_CREATED");
            openSingleOnLoad = args.getBoolean("com.cysavex.extras.EXTRA_OPEN_ADHOC_DIRECTLY_IF_SINGLE_OBJECT", false);
        }


        return v;
    }

    @Override
    public void onDestroy() {
        if (loadCallback != null) {
            loadCallback = null;
        }
        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onItemFailed(String id, String file, DownloadStatus status) {

    }

    @Override
    public void onItemFinished(String id, String file, DownloadStatus status) {

    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterReceivers();

        fileDownloader.cancelAll();

    }

    @Override
    public void onProgress(String id, int progress, int total, int completed) {

        // Progress is stored on the matching row with sync stage 3; rows not in the list are
        // ignored.
        Trip rec = findRecordById(id);

        int position = records.indexOf(rec);
        if (position >= 0) {
            Trip record = records.get(position);
            if (record != null) {
                record.setDownloadProgress(progress);
                record.setCompletedFileCount(total);
                record.setFailedFileCount(completed);
                record.setSyncStage(3);
                adapter.notifyItemChanged(position);
            }

        }
    }

    /**
     * Result of a file existence check for a record: when the first two counts are equal the row
     * is marked stage 4 as in onAllFinished; otherwise it stores the second and third counts and
     * shows stage 2. Rows not in the list are ignored.
     */
    @Override
    public void onResult(String id, int existCount, int fileNotPassed, int checksumPassedCount) {
        Trip rec = findRecordById(id);

        int position = records.indexOf(rec);
        if (position >= 0) {
            Trip record = records.get(position);
            if (record != null) {
                if (existCount == fileNotPassed) {
                    record.setSyncStage(4);
                    adapter.notifyItemChanged(position);
                } else {
                    record.setCompletedFileCount(fileNotPassed);
                    record.setFailedFileCount(checksumPassedCount);
                    record.setSyncStage(2);

                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();

        // A contextual selection still open from before the pause is ended when the screen
        // resumes.
        if (actionMode != null) {
            actionMode.finishActionMode();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (AxListWithEmptyView) view.findViewById(R.id.asset_object_recycler_view);
        // Custom OS builds use AssetFormAdapter and skip the scroll paging below; both adapters
        // get the same records list.
        if (AppHelpers.isCustomOs()) {
            adapter = new AssetFormAdapter(records, host.getForm().getFormType(), host.getSelectedForm(), host.getForm());
        } else {
            adapter = new AssetListAdapter(records, host.getForm().getFormType(), host.getSelectedForm(), host.getForm());
        }

        ActionBuilder builder = ActionBuilder.create()
                .setTitle(getString(R.string.title_create_asset_button))
                .setContent(emptyAction)
                .setPrimaryListener(createClickListener);
        LinearLayoutManager recylerLayoutManager = new LinearLayoutManager(requireActivity());
        listView.setLayoutManager(recylerLayoutManager);
        // Empty view: the open-form message shows only when the host allows creating records, and
        // its button opens the create screen through createClickListener.
        listView.showEmptyViewWithConfiguration(getString(R.string.empty_screen_no_record_here), "",
                host.canCreateRecord() ? getString(R.string.empty_screen_message_open_form) : "", "", R.drawable.ic_empty_box, null, builder);

        listView.setAdapter(adapter);

        // Runs after the adapter exists, since it attaches click and action listeners to it and
        // ends by calling host.loadRecords.
        setupCallbacks();

        ((SimpleItemAnimator) Objects.requireNonNull(listView.getRecyclerView().getItemAnimator())).setSupportsChangeAnimations(false);

        if (!AppHelpers.isCustomOs()) {
            listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    AppPreferences preferences = new AppPreferences(Cysavex.getContext());
                    // Paging applies only in online mode, and never while a page is loading or the
                    // network is down.
                    if (preferences.isOnlineMode()) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            int itemCount = layoutManager.getItemCount();
                            int lastVisible = layoutManager.findLastVisibleItemPosition();
                            // For example, with 20 items a page is requested once the last visible
                            // position reaches 17, because 20 <= 17 + 3.
                            if (loading || !AppHelpers.isNetworkConnected()) {
                                return;
                            }

                            // load the next page once the end of the list is within three items
                            if (itemCount <= (lastVisible + 3)) {
                                loadNextPage(host.getQuery());
                            }
                        }
                    }
                }
            });
        }
        // The action mode works on the same records list; refreshUi clears every selection mark in
        // the adapter and redraws.
        actionMode = new ListActionMode<Trip>(
                requireActivity(), records, R.menu.contextual_menu) {
            @Override
            protected void refreshUi() {
                adapter.deselectAll();
                adapter.notifyDataSetChanged();

            }
        };
        // Delete is the one registered action; it goes through DeleteObjectsAction, its confirm
        // dialog and the background task.
        actionMode
                .registerAction(R.id.item_delete, new DeleteObjectsAction(this));

        // Opened with a tracking form and object id: the record is opened directly after a 500 ms
        // delay, following setup of the list, unless the screen was left by then.
        if (trackingFormId != 0 && !CommonUtils.isBlank(assetFormObjectId)) {
            Trip object;
            ResponseData dObject;

            AndromedaDataManager db = new AndromedaDataManager(requireActivity());
            db.initCacheHelper();

            ResponseData form = db.getResponseDataById(trackingFormId);

            // A stored uid is resolved from the database into a full row; any other id becomes a
            // bare Trip holding only the uid, which openRecord can still fetch.
            if (AssetFormObject.isStoredUid(this.assetFormObjectId)) {
                AssetFormObject afo = db.getAssetFormObjectByKey(assetFormObjectId);
                object = new PlaceMapper().toAssetRecord(afo);
            } else {
                object = new Trip();
                object.setUid(assetFormObjectId);
            }
            db.close();

            // The action data carries only the tracking form's id, name and count.
            dObject = new ResponseData(form.getItemId(), form.getItemName(), form.getCount());

            Handler handler = new Handler();
            Trip finalObject = object;
            ResponseData finalDObject = dObject;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        openRecord(finalObject, finalDObject);
                }
            }, 500);
        }
    }

    private void reloadObjects() {
        // Used as the permission action: with no network only the no-internet dialog shows and the
        // list stays as it is.
        if (!AppHelpers.isNetworkConnected()) {
            DialogFactory.buildNoInternetDialog(requireActivity());
        } else {
            reloadList(host.getQuery());
        }
    }

    private void openRecord(Trip object, ResponseData data) {
        // Nothing opens while AppHelpers reports a blocking sync.
        if (AppHelpers.isSyncBlocking(requireActivity())) {
            return;
        }

        // Online, the record is always fetched fresh and pendingAssetData makes the fetch result
        // open the chosen action; offline, a stored record opens at once and any other is
        // requested with online set to false.
        if (AppHelpers.isNetworkConnected()) {
            this.pendingAssetData = data;
            downloadObject(object.getUid(), true, false);
        } else {
            if (AssetFormObject.isStoredUid(object.getUid())) {
                openWithAsset(object, data);
            } else {
                this.pendingAssetData = data;
                downloadObject(object.getUid(), false, false);
            }
        }
    }

    private void registerReceivers() {
        // Registered in onResume and onReload and removed in onPause; the query answer and sync
        // status actions drive the two receivers above.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cysavex.actions.QUERY_ANSWER");
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(queryAnswerReceiver, intentFilter);
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(syncStatusReceiver,
                new IntentFilter("com.cysavex.actions.SYNC_STATUS_CHANGED"));
    }

    private void setupCallbacks() {
        // The host runs this action under code 0; it reloads the list, or shows the no-internet
        // dialog when offline.
        host.setPermissionAction(new ActionListener() {
            @Override
            public void onAction() {
                reloadObjects();
            }
        }, 0);

        host.setListener(new FormActivityCallbacks() {
            @Override
            public void onQueryChanged(String message) {
                // This callback carries the search query: it is remembered as the last
                // load and replaces any pending handler posts.
                lastLoadedUuid = message;
                handler.removeCallbacksAndMessages(null);
                reloadList(message);
            }

            @Override
            public void onTabUnselected() {
                actionMode.finishActionMode();
            }

            @Override
            public boolean hasItems() {
                return records.size() > 0;
            }

            @Override
            public void onItemChosen(MediaItem info) {
                // A folder choice marks folderPending and replaces the list with that folder's
                // records.
                folderPending = true;
                loadFolder(info);
            }

            @Override
            public void onReload() {
                registerReceivers();
                String query = host.getQuery();
                // Repeated reload calls with the same query do not refetch; only a changed query
                // clears and reloads the list.
                if (!lastLoadedUuid.equals(query)) {
                    lastLoadedUuid = query;
                    reloadList(lastLoadedUuid);
                }
                if (!hasItems()) {
                    host.hideProgress();
                }
            }

            @Override
            public void handleResult(int resultCode, Intent data) {
                // Result from a record screen: code 3 removes the row; codes 1 and 2 reread it
                // from the database and replace the old row, or insert it at the top. Other codes
                // only redraw, and a result without data is ignored.
                if (data != null) {
                    AssetFormObject record = (AssetFormObject) data.getSerializableExtra("com.cysavex.DATA_ASSET_RECORD_VIEW_MODEL");
                    Trip oldRecord = findRecordById(record.getUid());

                    if (resultCode == 3) {
                        if (oldRecord != null) {
                            records.remove(oldRecord);
                        }
                    } else if (resultCode == 1
                            || resultCode == 2) {
                        AndromedaDataManager db = new AndromedaDataManager(requireActivity());
                        db.initCacheHelper();
                        AssetFormObject dObject = db.getAssetFormObjectById(record.getId());
                        db.close();

                        if (dObject != null) {
                            PlaceMapper mapper = new PlaceMapper();
                            Trip newRec = mapper.toAssetRecord(dObject);
                            int position = records.indexOf(oldRecord);
                            // position is -1 when oldRecord is null or no longer listed, so the
                            // fresh row goes first.
                            if (position == -1) {
                                records.add(0, newRec);
                            } else {
                                records.set(position, newRec);
                            }
                        }

                    }

                    adapter.notifyDataSetChanged();

                }

            }
        }, 0);

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = listView.getRecyclerView()
                        .getChildLayoutPosition(v);
                Trip item = records.get(position);
                if (item == null) {
                    return;
                }
                // While a sync runs, the click is parked in pendingRecord and resolved by
                // queryAnswerReceiver after sendSyncQuery; otherwise the record opens at once.
                if (SyncService.isSyncRunning()) {
                    awaitingSyncResult = true;
                    pendingRecord = item;
                    sendSyncQuery();
                } else {
                    openObject(item);
                }
            }
        });

        adapter.setActionListener(new AssetListAdapter.AssetActionListener() {
            @Override
            public void onAssetLongClicked(Trip record) {
                if (record == null) {
                    return;
                }
                // A long click starts the contextual mode if needed and toggles the row only if
                // the mode is then active.
                if (!actionMode.isActionModeActive()) {
                    ActionMode mode = ((AppCompatActivity) Objects.requireNonNull(getActivity()))
                            .startSupportActionMode(actionMode);
                    actionMode.setActionMode(mode);
                }
                if (actionMode.isActionModeActive()) {
                    toggleSelection(record);
                }
            }

            @Override
            public void onMoreActions(Trip item) {
                ArrayList<KeyValuePair> actions = new ArrayList<>();
                // Each action of the row is listed under its name; the chosen one is copied into a
                // new ResponseData, opened through onActionSelected, and the sheet is dismissed.
                for (int i = 0; i < item.getActions().size(); i++) {
                    ResponseData data = item.getActions().get(i);
                    actions.add(new KeyValuePair(data.getItemName(), data));
                }
                ActionListBottomSheet bottomSheet = ActionListBottomSheet.newInstance(actions, item.getTitle(), item);
                bottomSheet.setListener((position, action) -> {
                    ResponseData actionData = (ResponseData) action.getValue();
                    onActionSelected(item, new ResponseData(actionData.getItemId(), actionData.getItemName(), actionData.getCount()));
                    showBottomSheet(bottomSheet, false, "com.cysavex.bottomsheet.ACTION_BOTTOM_SHEET");
                });
                showBottomSheet(bottomSheet, true, "com.cysavex.bottomsheet.ACTION_BOTTOM_SHEET");
            }

            @Override
            public void onDownloadRetry(Trip item) {
                // Retry fetches the record again with online and retry both false.
                downloadObject(item.getUid(), false, false);
            }

            @Override
            public void onDownloadCompleted(Trip item) {
                // A cancelled download resets the row to state 2 with no progress or file
                // list.
                fileDownloader.cancel(item.getUid());
                item.setSyncStage(2);
                item.setDownloadProgress(0);
                item.getDownloadIds().clear();
                item.setCompletedFileCount(0);
                item.setFailedFileCount(0);
                int position = records.indexOf(item);
                if (position >= 0) {
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onViewAssetClicked(Trip item) {
                openForm(item);
            }

            @Override
            public void onActionSelected(Trip object, ResponseData item) {
                openRecord(object, item);
            }

            @Override
            public void onAssetClicked(Trip prevItem) {
                // Clears failed downloads for the row's files; nothing is enqueued again here.
                DownloadManagerHelper.removeFailedDownloads(prevItem.getFileUrls());
                new ToastHelper(Cysavex.getContext()).showShortMessage("Retrying failed files");

            }
        });

        // The fragment itself receives the download and existence callbacks for every row.
        fileDownloader.setListener(this);
        fileChecker.setListener(this);

        // Runs last, after every listener above is in place.
        host.loadRecords();
    }

    private void showBottomSheet(BaseBottomSheetFragment bottomSheet, boolean show, String tag) {
        // A null sheet is ignored; show false dismisses it.
        if (bottomSheet != null) {
            if (show) {
                bottomSheet.show(requireActivity().getSupportFragmentManager(), tag);
            } else {
                bottomSheet.dismiss();
            }
        }
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(queryAnswerReceiver);
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(syncStatusReceiver);
    }

    private void cancelLoad() {
        // Only cancels; currentTask keeps its reference until the next fetch replaces it.
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    /**
     * Page result handler. It clears the loading state, placeholder and refreshing flag, deletes
     * any selected folder's file, and calls host.onRefresh before touching rows; an empty page
     * changes nothing else.
     */
    private void mergeRecords(List<Trip> data) {
        loading = false;
        adapter.removeDraft();

        if (refreshing) {
            refreshing = false;
        }
        List<String> locationList = new ArrayList<>();
        if (selectedFolder != null) {
            locationList.add(selectedFolder.getFilePath());
            AppHelpers.deleteFiles(locationList);
        }
        host.onRefresh();

        // Each incoming row whose uid matches a local row updates that row in place and is dropped
        // from the page; the local row leaves serverRecords and serverRecordCount, so it counts as
        // a remote row in the next offset. For example, 5 local rows and a page of 10 with 2
        // matches leave 13 rows and a count of 3.
        if (data.size() > 0) {
            Iterator<Trip> dataIterator = data.iterator();
            while (dataIterator.hasNext()) {
                Trip object = dataIterator.next();
                Iterator<Trip> iterator = serverRecords.iterator();
                while (iterator.hasNext()) {
                    Trip item = iterator.next();
                    if (object.getUid().equals(item.getUid())) {
                        item.setTitle(object.getTitle());
                        item.setSubtitle(object.getSubtitle());

                        Logger.error("Update Object", "Object removed from server list");

                        dataIterator.remove();
                        iterator.remove();

                        serverRecordCount--;

                        int position = positionOf(object.getUid());
                        adapter.notifyItemChanged(position);
                    }
                }
            }

            // Index of the last row before appending; the insert notification starts one after it
            // and covers the whole page.
            int currentSize = records.size() - 1;
            records.addAll(data);
            // With 5 rows before and 8 appended, currentSize is 4 and the insert covers positions
            // 5 to 12.
            adapter.notifyItemRangeInserted(currentSize + 1, data.size());
            // After each nonempty page a list of exactly one row may be opened at once.
            autoOpenSingle();
        }

    }

    /**
     * Stores each uid's index in the given list; a duplicate uid keeps the later index, and a null
     * list adds nothing.
     */
    private void indexRecords(List<Trip> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Trip item = list.get(i);
                positionById.put(item.getUid(), i);
            }
        }
    }

    /**
     * For each row with file URLs, deletes the files and removes their download manager entries;
     * rows without URLs are skipped.
     */
    private void removeDownloadedFiles(List<Trip> drafts) {
        for (int i = 0; i < drafts.size(); i++) {
            Trip r = drafts.get(i);

            if (r.getFileUrls() != null) {
                AppHelpers.deleteFiles(r.getFileUrls());
                DownloadManagerHelper.removeDownloads(r.getFileUrls());
            }
        }
    }

    /**
     * Fetches one record by uid and opens it. A progress dialog that cannot be cancelled stays up
     * until the result or error. mapResult saves the record, caches its values and stores its file
     * URLs on the matching row; handleResult enqueues the record's files for download and then
     * opens it in whichever mode is set.
     */
    private void downloadObject(final String objectName, boolean online, boolean retry) {
        ActionLogger.logDownloadStarted(objectName);
        ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Initializing Download");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();
        String requestId = UUID.randomUUID().toString();

        TaskHandler<AssetFormObject, AssetFormObject, ApiException, ApiException> callback = new TaskHandler<AssetFormObject, AssetFormObject, ApiException, ApiException>() {
            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public void handleError(ApiException error) {
                pDialog.dismiss();
                pendingAssetData=null;
                // Offline errors also show the no-internet download message before the error
                // itself is handled.
                if (!AppHelpers.isNetworkConnected()) {
                    new ToastHelper(Cysavex.getContext()).showLongMessage(getString(R.string.dialog_label_no_internet_for_download));
                }
                if (error != null) {
                    boolean handled = ErrorHandler.handleCommonError(error, getActivity());
                    // When launched to finish after creation, the error shows as a long grey toast
                    // and the host activity finishes, whether or not ErrorHandler handled it.
                    if (finishAfterCreate) {
                        Toast toast = new ToastHelper(Cysavex.getContext()).createLongToast(error.getMessage() + "\nPlease scan valid QR code.");
                        if (toast.getView() != null) {
                            toast.getView().getBackground().setColorFilter(getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_IN);
                        }
                        toast.show();
                        requireActivity().finish();

                    }
                    // Unhandled codes: AX_ERR_116 offers a dialog that retries the fetch online
                    // with retry set, and AX_ERR_117 goes to showMissingObject; other codes end
                    // here.
                    if (!handled) {
                        switch (error.getErrorCode()) {
                            case "AX_ERR_116":
                                DialogFactory.buildDraftLockedDialog(requireActivity(), (dialog, which) -> downloadObject(objectName, true, true), error);
                                break;

                            case "AX_ERR_117":
                                showMissingObject(objectName, error.getMessage());
                                break;
                        }

                    }
                }
            }

            @Override
            public void handleResult(AssetFormObject data) {
                pDialog.dismiss();
                if (!AppHelpers.isNetworkConnected()) {
                    new ToastHelper(Cysavex.getContext()).showLongMessage(getString(R.string.dialog_label_no_internet_for_download));
                }

                // OfflinePlaceMapper builds the row from the fetched object; with a null object
                // the host only finishes when finishAfterCreate is set.
                Trip object = data != null ? new OfflinePlaceMapper().toAssetRecord(data) : null;

                if (object != null) {
                    DownloadRequest request = new DownloadRequest();

                    request.setName(object.getUid());
                    request.setFiles(object.getFileUrls());

                    // A SecurityException from enqueuing the files ends the host screen.
                    try {
                        fileDownloader.enqueue(data.getUid(), request);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        host.finishScreen();
                    }


                    // Order of precedence: a draft open by local id, then a chosen action, then
                    // finishing the host, then the default form view.
                    if (openAfterDownload) {
                        openAfterDownload = false;
                        EventNavigator.getInstance().openFormRecord(requireActivity(), object.getLocalId());

                    } else if (pendingAssetData != null) {
                        ActionLogger.logNavigateToAdhocForm("" + pendingAssetData.getItemId());
                        openWithAsset(object, pendingAssetData);
                    } else if (finishAfterCreate) {
                        requireActivity().finish();
                    } else {
                        if (pendingAssetData == null) {
                            openForm(object);
                        }


                    }
                } else {
                    if (finishAfterCreate) {
                        requireActivity().finish();
                    }
                }
                // Cleared on every result so a later fetch cannot reuse an old action.
                pendingAssetData = null;
            }

            @Override
            public AssetFormObject mapResult(AssetFormObject data) {
                if (data != null) {
                    data.save(Cysavex.getContext());
                    data.cacheValues();
                    ActionLogger.logDownloadCompleted(objectName);
                    // The file URLs collected from the field values go onto the matching listed
                    // row together with its row version; an unlisted record is saved but no row
                    // changes.
                    if (data.getFieldValueJson() != null) {
                        Map<String, String> fileUrlMap = FileUrlCollector.parseEntityForTest(data.getFieldValueJson());
                        List<String> fileUrlList = new ArrayList<>();
                        for (Map.Entry<String, String> entry : fileUrlMap.entrySet()) {
                            fileUrlList.add(entry.getValue());
                        }
                        Trip rec = findRecordById(data.getUid());
                        if (rec != null) {
                            rec.setFileUrls(fileUrlList);
                            rec.setStoredRowVersion(data.getRowVersion());
                        }
                    }
                }
                return data;
            }
        };

        TaskRepositoryImpl downloader = new TaskRepositoryImpl();
        // This fetch uses its own repository and its task is not stored in currentTask, so
        // cancelLoad does not reach it.
        downloader.fetchRecord(objectName, requestId, online, retry, callback);
    }

    /**
     * Linear search by uid over the listed rows, skipping null rows; returns null when none
     * matches, and id must not be null.
     */
    private Trip findRecordById(String id) {
        for (Trip r : records) {
            if (r != null && id.equals(r.getUid())) {
                return r;
            }
        }
        return null;
    }


    /**
     * Broadcasts a query for the items being synced; the answer arrives as the query answer action
     * in queryAnswerReceiver.
     */
    private void sendSyncQuery() {
        Intent intent = new Intent("com.cysavex.actions.QUERY");
        intent.putExtra("com.cysavex.extras.CURRENT_SYNC_ITEMS", "");
        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
    }

    /**
     * Only form type "A" has local rows: drafts first, then DONE records, both filtered by app,
     * selected form and query. Other types return an empty list, so the list then holds only
     * remote pages.
     */
    private List<Trip> loadLocalRecords(String query) {
        if ("A".equals(host.getForm().getFormType())) {
            AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
            db.initCacheHelper();
            List<AssetFormObject> drafts = db.getAssetFormObjects(host.getApp().getAppId(), "DRAFT", host.getSelectedForm().getFormId(), query);
            Mapper<AssetFormObject, Trip> mapper = new PlaceMapper();

            List<Trip> list = new ArrayList<>(mapper.convertAll(drafts));
            List<AssetFormObject> saved = db.getAssetFormObjects(host.getApp().getAppId(), "DONE", host.getSelectedForm().getFormId(), query);
            list.addAll(mapper.convertAll(saved));

            db.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Returns -1 for a uid not indexed at the last reload.
     */
    private int positionOf(String uid) {
        return positionById != null && positionById.containsKey(uid) ? positionById.get(uid) : -1;
    }

    /**
     * Only draft or active rows can be selected; others leave the selection unchanged. Removing
     * the last selected row ends the mode.
     */
    private void toggleSelection(Trip record) {
        if (record.getStatus().equals("DRAFT")
                || record.isActive()) {
            if (actionMode.containsItem(record)) {
                actionMode.removeItem(record);
                record.setSelected(false);
            } else {
                actionMode.addItem(record);
                record.setSelected(true);
            }

            int position = records.indexOf(record);
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }

            if (actionMode.hasNoItems()) {
                actionMode.finishActionMode();
            }
        }
    }

    private void openObject(Trip record) {
        // In contextual mode a click toggles selection instead of opening.
        if (actionMode.isActionModeActive()) {
            toggleSelection(record);
            return;
        }
        // Form type "T" opens through openRecord with the form's id, name and view permission;
        // other types branch on status: drafts via openDraft, DONE by local id, SAVED by an
        // offline fetch, and any other status does nothing.
        if ("T".equals(host.getForm().getFormType())) {
            openRecord(record, new ResponseData(host.getForm().getFormId(), host.getForm().getFormName(), host.getPermissions().getAllowViewObject()));
        } else {
            switch (record.getStatus()) {
                case "DRAFT":
                    openDraft(record);
                    break;

                case "DONE":
                    openById(record.getLocalId());
                    break;

                case "SAVED":
                    downloadObject(record.getUid(), false, false);
                    break;
            }
        }
    }

    private void openDraft(Trip record) {
        // Access requires the app's installable code to equal 1.
        if (!hasFormAccess()) {
            ToastHelper.showLongToast(requireActivity(), Cysavex.getContext().getResources().getString(R.string.error_you_dont_have_access_to_this_form));
            return;
        }
        AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
        db.initCacheHelper();

        // Only online mode with a network fetches the draft, flagged to open by local id when it
        // arrives; every other case goes to showMissingObject. The open is tracked in analytics
        // either way.
        if (AppHelpers.isNetworkConnected()) {
            AppPreferences appPreferences = new AppPreferences(Cysavex.getContext());
            if (appPreferences.isOnlineMode()) {
                this.openAfterDownload = true;
                downloadObject(record.getUid(), true, false);
                db.close();
            } else {

                showMissingObject(record.getUid(), getResources().getString(R.string.msg_object_not_found));
            }
        } else {
            showMissingObject(record.getUid(), getResources().getString(R.string.msg_object_not_found));
        }

        AnalyticsTracker.getInstance().trackDraftOpened(String.valueOf(record.getLocalId()));

    }

    private boolean hasFormAccess() {
        return host.getApp().getInstallableCode() == 1;
    }

    /**
     * A reload always proceeds: the loading flag is cleared and any running fetch cancelled first.
     */
    final void reloadList(String query) {
        loading = false;

        cancelLoad();

        if (loading) {
            return;
        }

        // All three collections are emptied, local rows loaded and indexed, then copied into
        // records in the same order, so positionById indexes match list positions.
        records.clear();
        serverRecords.clear();
        positionById.clear();

        serverRecords = loadLocalRecords(query);
        indexRecords(serverRecords);

        for (int i = 0; i < serverRecords.size(); i++) {
            records.add(serverRecords.get(i));
        }

        // Every listed row is local at this point, so the first remote offset works out to 0.
        serverRecordCount = records.size();
        adapter.notifyDataSetChanged();
        // The sync query lets the adapter mark rows being synced; then the first remote page is
        // requested.
        sendSyncQuery();

        loadNextPage(query);
    }

    /**
     * Replaces the list with the records of the chosen folder: rows are cleared, the running fetch
     * cancelled, and a fetch for the folder path with the stored location reports through
     * loadCallback like a page.
     */
    private void loadFolder(MediaItem info) {
        this.selectedFolder = info;

        records.clear();
        adapter.notifyDataSetChanged();

        cancelLoad();

        LocationPreferences location = new LocationPreferences(Cysavex.getContext());

        GeoPoint mLocation = new GeoPoint();
        mLocation.setLatitude(location.getLatitude());
        mLocation.setLongitude(location.getLongitude());

        long formId = host.getSelectedForm().getFormId();

        requestId = UUID.randomUUID().toString();
        // The progress callback is empty, so only loadCallback reports back.
        currentTask = downloader.fetchRecordsForAsset(info.getFilePath(), formId, mLocation, requestId, result -> {
        }, loadCallback);

        host.refreshView();
    }

    private void loadNextPage(String query) {
        // Outside custom OS builds, a view permission other than 1 means no remote page is fetched
        // and the loading state ends at once.
        if (!AppHelpers.isCustomOs() && host.getPermissions().getAllowViewObject() != 1) {
            loading = false;
            adapter.removeDraft();
            if (refreshing) {
                refreshing = false;
            }
            host.onRefresh();
            return;
        }

        // A refresh starts from an empty list.
        if (refreshing) {
            records.clear();
            adapter.notifyDataSetChanged();
        }

        cancelLoad();

        // loading blocks scroll paging until mergeRecords or the error handler clears it; addDraft
        // shows the placeholder that they remove.
        loading = true;
        adapter.addDraft();

        if (requireActivity() == null) {
            return;
        }

        LocationPreferences location = new LocationPreferences(Cysavex.getContext());

        long formId = host.getSelectedForm().getFormId();

        GeoPoint mLocation = new GeoPoint();
        mLocation.setLatitude(location.getLatitude());
        mLocation.setLongitude(location.getLongitude());
        PageInfo page = new PageInfo();
        // Offset counts only rows from remote pages: rows minus unmatched local rows minus one,
        // clamped at 0. Right after a reload both are equal, so -1 becomes 0; with 5 local rows
        // and a page of 10 with 2 matches it is 13 - 3 - 1 = 9.
        page.offset = records.size() - serverRecordCount - 1;
        page.limit = LOAD_LIMIT;

        if (page.offset < 0) {
            page.offset = 0;
        }

        cancelLoad();

        requestId = UUID.randomUUID().toString();
        currentTask = downloader.fetchRecordsRemote(query, formId, mLocation, page, requestId, loadCallback);
    }

    private final View.OnClickListener createClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            host.openCreateRecord();
        }
    };

    /**
     * Creates the action form for the record and returns its name. When prepopulate data is set,
     * each key of that JSON object is written as a string into the form object cache under the
     * task's form name; a JSON error is only printed and the name is still returned.
     */
    private String prepareFormData(Trip record, ItemInfo response) {
        String formName = WorkflowInstance.createActionForm(record, response);

        if (!CommonUtils.isBlank(prepopulateData)) {
            AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
            db.initCacheHelper();
            TaskRecord task = db.getTaskRecordByName(formName);

            if (prepopulateData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(prepopulateData);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        CacheFactory.getFormObjectCache().setValue(task.getFormName(), key, jsonObject.optString(key, ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return formName;
    }

    private void openForm(Trip record) {
        EventNavigator.getInstance().openForm(requireActivity(), record);
    }

    private void openById(double id) {
        EventNavigator.getInstance().openTaskById(requireActivity(), id);
    }

    /**
     * Empty view lifecycle whose show and hide do nothing.
     */
    private final Lifecycle emptyAction = new Lifecycle() {

        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {

        }
    };

    /**
     * Starts the workflow screen for the given task name, then finishes the host when
     * finishAfterCreate is set.
     */
    private void startWorkflow(String formName) {
        Intent i = new Intent(requireActivity(), ActWorkflowInstance.class);
        i.putExtra("com.cysavex.extras.TASK_UUID", formName);
        requireActivity().startActivity(i);
        if (finishAfterCreate) {
            requireActivity().finish();
        }
    }

    private void showMissingObject(String objectUid, String message) {
        AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
        db.initCacheHelper();
        // A stored uid is looked up by name and opened as a local record; any other uid gets a
        // not-found dialog whose button does nothing more.
        if (AssetFormObject.isStoredUid(objectUid)) {
            AssetFormObject dbFo = db.getAssetFormObjectByName(objectUid);
            EventNavigator.getInstance().openFormRecord(requireActivity(),dbFo.getId());
        } else {
            DialogFactory.buildObjectNotFoundDialog(requireActivity(), message,  (dialog, which) -> {

            });
        }

        db.close();

    }

    private void openWithAsset(Trip record, ResponseData response) {
        // Reuses a form name already recorded for this action id and record uid; only when none
        // exists is a new action form prepared.
        String formName = TaskRecord.lookupFieldValue(response.getItemId(), record.getUid());
        if (formName == null) {
            formName = prepareFormData(record, response);
        }
        startWorkflow(formName);
    }

    /**
     * One-shot: opens the only row after a page, then clears the flag so later pages do not reopen
     * it; with more rows the flag stays set.
     */
    private void autoOpenSingle() {
        if (!openSingleOnLoad) {
            return;
        }
        if (records.size() == 1) {
            openSingleOnLoad = false;
            openObject(records.get(0));
        }

    }


    /**
     * Called from DeleteObjectsTask on the task executor. Deletes the rows with their children,
     * passes them to saveDraftForms with the app id, then deletes their downloaded files; records
     * is left for DeleteObjectsUiUpdate to change.
     */
    final void deleteRecords(List<Trip> items) {
        AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
        db.initCacheHelper();
        db.deleteWithChildren(items);
        db.saveDraftForms(items, String.valueOf(host.getApp().getAppId()));
        db.close();

        removeDownloadedFiles(items);

    }

}
