/*
 * Shows an app's recent activity: count tiles for submitted records, completed tasks, drafts and
 * records ready to sync, and a list of the app's log entries. onCreate reads the app id, version,
 * account id and version status from the arguments that newInstance writes; onCreateView binds the
 * views and calls setupList, which picks the tile types and runs bindData. bindData sends a tile
 * request to the server, whose response later fills the submitted and task counts, and meanwhile
 * counts draft, done and saved records in the local database and loads the log list. Each local
 * count opens its own data manager and closes it when done.
 */
package com.cysavex.Acts.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cysavex.Models.AppInfo;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.TaskListSettings;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.custom.ActionBuilder;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.HostAppLogAdapter;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.database.AndromedaDataManager;
import app.util.AppHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentActivityFragment extends Fragment {

    private Toolbar toolbar;
    private ArrayList<TaskListSettings> records;

    private TextView
            recordsSubmittedCount,
            taskCompletedCount,
            draftCount,
            readyToSyncCount,
            recordsSubmittedLabel;

    private AxListWithEmptyView logList;
    private HostAppLogAdapter adapter;

    private JSONArray tileTypes = new JSONArray();
    private int shouldSendTilesCount = 1, accountId, doneRecords, savedRecords, appId, draftRecords;
    private ApiService api = new ApiServiceImpl();
    private String appVersion, appVersionStatus;

    /**
     * Builds the tile request from fields set in onCreate and setupList, so it must run after
     * both. With Android's org.json, put with a null value removes the key, so from, to, offset
     * and form_id are left out of the body rather than sent as null.
     */
    private JSONObject createRequestBody() {
        JSONObject data = new JSONObject();

        try {
            data.put("from", null);
            data.put("to", null);
            data.put("offset", null);
            data.put("sub_type", "user");
            data.put("app_id", appId);
            data.put("appversion", appVersion);
            data.put("app_version_status", appVersionStatus);
            data.put("tile_types", tileTypes);
            data.put("should_send_tiles_count", shouldSendTilesCount);
            data.put("account_id", accountId);
            data.put("form_id", null);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Order matters here: fetchTiles only starts the request, so the submitted and task counts
     * arrive later in its callback, while the draft and ready-to-sync counts are set at once from
     * local data. The label first reads records saved and may be switched when the tiles arrive.
     */
    private void bindData() {


        fetchTiles();

        countDraftRecords();
        // Draft total is summed per form for this app; the field is reset before each count.
        draftCount.setText(String.valueOf(draftRecords));

        countDoneRecords();
        // Same rule as the draft count: doneRecords is recounted from zero on each bind.
        readyToSyncCount.setText(String.valueOf(doneRecords));

        recordsSubmittedLabel.setText(getString(R.string.records_saved));

        // savedRecords is filled after the request goes out; the tile callback shows whatever
        // value it holds when the response is handled, and only on a custom OS.
        countSavedRecords();

        loadRecords();
        // The records are reversed in place before display, so the list shows them in the opposite
        // order from getAppLogs.
        Collections.reverse(records);
        adapter = new HostAppLogAdapter(records);
        logList.setAdapter(adapter);

        ActionBuilder show_logs = ActionBuilder.create();
        show_logs.setSubtitle(getString(R.string.empty_screen_host_app_log_description_without_reload));
        show_logs.setIconRes(R.drawable.form_empty_page);
        // The reload reloads the records, reverses them for display and gives the list a new
        // adapter, so the shown list is refreshed.
        show_logs.setPrimaryListener(v -> {
            loadRecords();
            Collections.reverse(records);
            adapter = new HostAppLogAdapter(records);
            logList.setAdapter(adapter);
        });
        // setupEmptyView gives the list the empty-screen text, icon and reload action built above.
        logList.setupEmptyView(show_logs);
    }

    /**
     * Counts draft records across every form that getAppFormsByIdsAndStatus returns for DRAFT,
     * summing countRootRecords per form. Example: two forms with 3 and 1 draft root records give
     * draftRecords 4; no forms give 0.
     */
    private void countDraftRecords() {
        AndromedaDataManager manager = new AndromedaDataManager(Cysavex.getContext());
        manager.initCacheHelper();

        List<FormItem> forms = manager.getAppFormsByIdsAndStatus(
                appId, "DRAFT", "");
        draftRecords = 0;

        for (int i = 0; i < forms.size(); i++) {
            draftRecords += manager
                    .countRootRecords(appId, "DRAFT", forms.get(i).getFormId());
        }
        manager.close();
    }

    /**
     * Replaces records with the app's log list from the local database; callers reverse it after
     * each load.
     */
    private void loadRecords() {
        AndromedaDataManager manager = new AndromedaDataManager(Cysavex.getContext());
        manager.initCacheHelper();

        records = new ArrayList<>();
        records = manager.getAppLogs(appId);

        manager.close();
    }

    /**
     * Each request gets a new random tracking id. mapResult passes the response through unchanged,
     * and handleResult reads its tiles array.
     */
    private void fetchTiles() {
        String trackingId = UUID.randomUUID().toString();

        JSONObject data = createRequestBody();

        api.uploadData(data.toString(), trackingId, new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
            @Override
            public JSONObject mapResult(JSONObject result) {
                return result;
            }

            @Override
            public void handleResult(JSONObject result) {

                // optJSONArray returns null when "tiles" is absent or not an array, and the tiles
                // then keep their defaults.
                JSONArray tiles = result.optJSONArray("tiles");
                if (tiles == null) {
                    return;
                }
                // Each tile is handled in its own try, so a malformed entry is skipped and the
                // loop goes on with the rest.
                for (int i = 0; i < tiles.length(); i++) {
                    try {
                        JSONObject tile = tiles.getJSONObject(i);


                        switch (tile.optString("name")) {
                            case "SUBMITTED_RECORDS":

                                // On a custom OS the locally saved count is shown instead of the server count
                                if (!AppHelpers.isCustomOs()) {
                                    recordsSubmittedLabel.setText(getString(R.string.records_submitted));
                                    recordsSubmittedCount.setText(String.valueOf(tile.optInt("count")));
                                } else {
                                    recordsSubmittedLabel.setText(getString(R.string.records_saved));
                                    recordsSubmittedCount.setText(String.valueOf(savedRecords));
                                }

                                break;

                            case "TASKS_DONE":

                                taskCompletedCount.setText(String.valueOf(tile.optInt("count")));
                                break;

                            // Pending and rejected tiles are accepted but change nothing; the
                            // request only asks for the two types named in setupList.
                            case "PENDING_TASKS":
                                break;

                            case "REJECTED_TASKS":
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // On a failed request nothing is updated, so the submitted and task counts keep the
            // text the layout gives them.
            @Override
            public void handleError(ApiException exception) {

            }

            @Override
            public ApiException mapError(ApiException exception) {
                return exception;
            }
        });
    }


    /**
     * Counts DONE records the same way as countDraftRecords; this total is shown as ready to sync.
     */
    private void countDoneRecords() {
        AndromedaDataManager manager = new AndromedaDataManager(Cysavex.getContext());
        manager.initCacheHelper();

        List<FormItem> forms = manager.getAppFormsByIdsAndStatus(
                appId, "DONE", "");
        doneRecords = 0;

        for (int i = 0; i < forms.size(); i++) {
            doneRecords += manager
                    .countRootRecords(appId, "DONE", forms.get(i).getFormId());
        }
        manager.close();
    }

    /**
     * Counts SAVED records the same way; the result is only shown through the tile callback on a
     * custom OS.
     */
    private void countSavedRecords() {
        AndromedaDataManager manager = new AndromedaDataManager(Cysavex.getContext());
        manager.initCacheHelper();

        List<FormItem> forms = manager.getAppFormsByIdsAndStatus(
                appId, "SAVED", "");
        savedRecords = 0;

        for (int i = 0; i < forms.size(); i++) {
            savedRecords += manager
                    .countRootRecords(appId, "SAVED", forms.get(i).getFormId());
        }
        manager.close();
    }

    /**
     * Puts the app's id, version, account id and availability under the keys onCreate reads back.
     */
    public static RecentActivityFragment newInstance(AppInfo appInfo, int formId) {
        Bundle args = new Bundle();
        args.putInt("com.cysavex.extras.APP_ID", appInfo.getAppId());
        args.putString("com.cysavex.extras.APP_VERSION", appInfo.getVersion());
        args.putInt("com.cysavex.extras.ACCOUNT_ID", appInfo.getAccountId());
        // The form id is stored as a String, while onCreate reads it back with getInt, which yields
        // the default 0 for a String value.
        args.putString("com.cysavex.extras.FORM_ID", "" + formId);
        args.putString("com.cysavex.extras.APP_VERSION_STATUS", appInfo.getAvailability());

        RecentActivityFragment fragment = new RecentActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Names the tile types the server should return before bindData builds the request from them.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        logList.setLayoutManager(layoutManager);

        tileTypes.put("SUBMITTED_RECORDS") ;
        tileTypes.put("TASKS_DONE") ;
        shouldSendTilesCount = 1;

        bindData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is used without a null check, so the fragment needs its arguments set, as
        // newInstance does; a missing app id or account id reads as 0.
        appId = getArguments().getInt("com.cysavex.extras.APP_ID", 0);
        appVersion = getArguments().getString("com.cysavex.extras.APP_VERSION");
        accountId = getArguments().getInt("com.cysavex.extras.ACCOUNT_ID", 0);
        int formId = getArguments().getInt("com.cysavex.extras.FORM_ID", 0);
        appVersionStatus = getArguments().getString("com.cysavex.extras.APP_VERSION_STATUS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_activity, container, false);

        // The toolbar becomes the support action bar with an empty title and no up arrow; the cast
        // needs the host to be an AppCompatActivity.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        recordsSubmittedCount = view.findViewById(R.id.tv_recordsSubmittedCount);
        recordsSubmittedLabel = view.findViewById(R.id.tvRecordsSubmittedLabel);
        taskCompletedCount = view.findViewById(R.id.tv_taskCompletedCount);
        draftCount = view.findViewById(R.id.tv_draftCount);
        readyToSyncCount = view.findViewById(R.id.tv_readyToSyncCount);

        logList = view.findViewById(R.id.rv_hostAppLogList);

        // setupList runs last because bindData writes into the text views and list bound above.
        setupList();


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
