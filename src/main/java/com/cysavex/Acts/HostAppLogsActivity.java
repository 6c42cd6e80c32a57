/*
 * Shows the log screen for one form: counts of local records by status, two server-reported tiles,
 * and the form's log records in reverse order. The launching intent supplies the app, version,
 * account and form ids. Every local query and the request payload read these ids, so init stores
 * them before refreshViews runs. Each local query opens its own data manager, initializes its
 * cache helper, queries and closes it. The two server tiles are filled later from the upload
 * reply, and a failed request leaves them as the layout set them.
 */
package com.cysavex.Acts;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.Models.TaskListSettings;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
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
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostAppLogsActivity extends BaseActivity {

    /**
     * Form logs from the latest loadRecords call, replaced rather than appended on each load and
     * reversed in place before display.
     */
    private ArrayList<TaskListSettings> records;
    private AxListWithEmptyView logList;
    private HostAppLogAdapter adapter;
    private TextView taskCompletedCount, draftCountView, readyToSyncCountView,
            recordsSubmittedCount, recordsSubmittedLabel;

    /**
     * The counts are filled by the load*Count methods. The ids come from intent extras and are 0
     * when an extra is absent.
     */
    private int savedCount, draftCount, doneCount, appId, accountId, formId;
    private String appVersion, appVersionStatus;
    private Toolbar toolbar;

    /**
     * Filled in init with the two tile names the reply handler understands, and sent as
     * tile_types.
     */
    private JSONArray tileTypes = new JSONArray();
    /**
     * Sent as should_send_tiles_count. init sets it to 1 again before the first request.
     */
    private int shouldSendTilesCount = 1;

    private ApiService apiService = new ApiServiceImpl();

    /**
     * The request is started first, and its reply handler reads savedCount when the reply arrives.
     * The label set below is the default until the reply picks a label.
     */
    private void refreshViews() {
        fetchTileCounts();
        loadDraftCount();
        draftCountView.setText(String.valueOf(draftCount));
        loadDoneCount();
        readyToSyncCountView.setText(String.valueOf(doneCount));
        recordsSubmittedLabel.setText(getString(R.string.records_saved));
        loadSavedCount();
        loadRecords();
        // Reversing in place flips the store's order for display, so logs A, B, C are shown as C,
        // B, A.
        Collections.reverse(records);
        adapter = new HostAppLogAdapter(records);

        logList.setAdapter(adapter);
        // The reload button reloads the records, reverses them for display and gives the list a
        // new adapter, so the shown list is refreshed.
        logList.showEmptyViewWithButton(
                R.string.empty_screen_host_app_log_description_without_reload,
                "",
                R.drawable.form_empty_page,
                R.string.empty_screen_reload_button_text,
                view -> {
                    loadRecords();
                    Collections.reverse(records);
                    adapter = new HostAppLogAdapter(records);
                    logList.setAdapter(adapter);
                }
        );
    }

    /**
     * Counts root records with status "DRAFT" for this app and form. The cache helper is
     * initialized before the query, and the manager is closed right after it.
     */
    private void loadDraftCount() {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        draftCount = dataManager.countRootRecords(appId, "DRAFT", formId);
        dataManager.close();
    }

    private void loadRecords() {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        records = new ArrayList<>();

        // The log query is filtered by formId alone, and its result replaces the list.
        records = dataManager.getFormLogs(formId);

        dataManager.close();
    }

    private void fetchTileCounts() {
        // A fresh random id is made for each request and passed with the payload.
        String msgId = UUID.randomUUID().toString();
        JSONObject object = buildRequestPayload();

        // mapResult and mapError return their input unchanged, and handleError does nothing, so a
        // failed request changes no tile.
        apiService.uploadData(object.toString(), msgId, new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
            @Override
            public void handleResult(JSONObject results) {

                // Only the submitted-records and tasks-done tiles update the screen
                JSONArray tiles = results.optJSONArray("tiles");
                // A reply with no "tiles" array gives null here, and the tiles keep their defaults.
                if (tiles == null) {
                    return;
                }
                for (int i = 0; i < tiles.length(); i++) {
                    try {
                        JSONObject tile = tiles.getJSONObject(i);
                        // A tile without a name gives an empty string here, which matches no case,
                        // so that tile is skipped.
                        String name = tile.optString("name");
                        switch (name) {
                            case "SUBMITTED_RECORDS":
                                // On a custom OS the tile shows the local saved count under the
                                // "saved" label instead of the server's count.
                                if (AppHelpers.isCustomOs()) {
                                    recordsSubmittedLabel.setText(getString(R.string.records_saved));
                                    recordsSubmittedCount.setText(String.valueOf(savedCount));
                                } else {
                                    recordsSubmittedLabel.setText(getString(R.string.records_submitted));
                                    recordsSubmittedCount.setText(String.valueOf(tile.optInt("count")));
                                }
                                break;
                            case "TASKS_DONE":
                                // optInt gives 0 when the tile has no count.
                                taskCompletedCount.setText(String.valueOf(tile.optInt("count")));
                                break;
                        }
                    } catch (JSONException e) {
                        // A bad entry is logged, and the loop goes on with the next tile.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void handleError(ApiException error) {}

            @Override
            public JSONObject mapResult(JSONObject results) {
                return results;
            }

            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }
        });
    }

    /**
     * Same open, query and close pattern as loadDraftCount, for status "DONE".
     */
    private void loadDoneCount() {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        doneCount = dataManager.countRootRecords(appId, "DONE", formId);
        dataManager.close();
    }

    /**
     * Same pattern for status "SAVED", whose result the custom-OS tile shows.
     */
    private void loadSavedCount() {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        savedCount = dataManager.countRootRecords(appId, "SAVED", formId);
        dataManager.close();
    }

    @Override
    protected void initOnCreate() {
        bindViews();
        bindListeners();
        init();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.form_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_love);
        recordsSubmittedCount = findViewById(R.id.tv_recordsSubmittedCount);
        recordsSubmittedLabel = findViewById(R.id.tvRecordsSubmittedLabel);
        taskCompletedCount = findViewById(R.id.tv_taskCompletedCount);
        draftCountView = findViewById(R.id.tv_draftCount);
        readyToSyncCountView = findViewById(R.id.tv_readyToSyncCount);
        logList = findViewById(R.id.rv_hostAppLogList);
    }

    private void init() {
        // Missing int extras become 0. Missing string extras become null.
        appId = getIntent().getIntExtra("com.cysavex.extras.APP_ID", 0);
        appVersion = getIntent().getStringExtra("com.cysavex.extras.APP_VERSION");
        accountId = getIntent().getIntExtra("com.cysavex.extras.ACCOUNT_ID", 0);
        formId = getIntent().getIntExtra("com.cysavex.extras.FORM_ID", 0);
        appVersionStatus = getIntent().getStringExtra("com.cysavex.extras.APP_VERSION_STATUS");

        setSupportActionBar(toolbar);
        // Throws if the activity has no support action bar after setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Logs");
        LinearLayoutManager manager = new LinearLayoutManager(this);
        logList.setLayoutManager(manager);

        tileTypes.put("SUBMITTED_RECORDS");
        tileTypes.put("TASKS_DONE");
        shouldSendTilesCount = 1;

        refreshViews();
    }

    /**
     * With org.json, putting a null value removes the key, so from, to and offset are left out,
     * and so is any version field that is null. A JSONException is logged, and the object is
     * returned as far as it was built.
     */
    private JSONObject buildRequestPayload() {
        JSONObject object = new JSONObject();
        try {
            object.put("from", null);
            object.put("to", null);
            object.put("offset", null);
            object.put("sub_type", "user");
            object.put("app_id", appId);
            object.put("appversion", appVersion);
            object.put("app_version_status", appVersionStatus);
            object.put("tile_types", tileTypes);
            object.put("should_send_tiles_count", shouldSendTilesCount);
            object.put("account_id", accountId);
            object.put("form_id", formId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    private void bindListeners() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the superclass still gets the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_host_app_logs;
    }
}
