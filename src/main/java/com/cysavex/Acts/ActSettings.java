/*
 * Settings screen that binds an offline-mode switch and an auto-sync switch to stored preferences.
 * It also starts manual syncs, runs a hard refresh that wipes local tables and resets the session,
 * and uploads a per-user workflow CSV log. Sync progress arrives through a local broadcast
 * receiver that is registered in onResume and unregistered in onPause; its callbacks close the
 * sync dialog and stop the toolbar sync animation. The menu is inflated after onCreate, so
 * syncMenuHelper is null until then and every animation helper checks for that. The settings field
 * must be assigned before updateSwitches runs inside initViews and before either switch listener
 * can fire.
 */
package com.cysavex.Acts;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavex.R;
import com.cysavex.Models.UserSession;
import com.cysavex.Sync.SyncService;
import com.cysavex.Sync.remind.SyncReminderSelector;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.Utilities.sync.SyncStatusDialog;
import com.cysavex.Utilities.sync.SyncStatusReceiver;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;

import app.analytics.AnalyticsTracker;
import app.analytics.AnalyticsKeys;
import app.database.AndromedaDataManager;
import app.util.AppHelpers;
import app.util.AppEnvironment;
import app.util.CommonUtils;
import app.util.DialogFactory;
import app.util.EventNavigator;
import app.util.SessionManager;
import app.core.util.SyncMenuHelper;
import app.core.response.ApiException;
import app.core.response.ProgressListener;
import app.core.settings.AppPreferences;
import app.core.settings.UserPreferences;
import app.core.callbacks.BackgroundTask;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskExecutor;
import app.core.callbacks.TaskHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ActSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Intent extra holding a view resource id; a positive value makes that view shake shortly
     * after the screen opens.
     */
    public static String highlightExtraKey = "ARG_HIGHLIGHT_COMPONENT";
    private Toolbar toolbar;
    private LabeledSwitch offlineModeSwitch;
    private LabeledSwitch autoSyncSwitch;
    /**
     * Preferences behind both switches; assigned inside initViews after the switch listeners are
     * attached but before the switches are first updated.
     */
    private AppPreferences settings;
    private TextView serverUrlView;
    private TextView versionView, hardRefreshView;
    private Button logsButton;
    private TextView privacyPolicyView;
    private MenuItem syncMenuItem;
    /**
     * Starts and stops the animation on the sync menu item's action view; stays null until
     * onCreateOptionsMenu runs.
     */
    private SyncMenuHelper syncMenuHelper;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; onPause
     * clears its pending callbacks.
     */
    private Handler uiHandler = new Handler();

    /**
     * Most recent sync status dialog; showSyncDialog replaces it and dismissSyncDialog sets it to
     * null after closing it.
     */
    private SyncStatusDialog syncProgressDialog;

    /**
     * Each failure, data-completion and end callback closes the dialog and stops the menu
     * animation before any error handling, so the screen is reset even when an error dialog
     * follows.
     */
    private BroadcastReceiver syncReceiver = new SyncStatusReceiver() {
        @Override
        protected void onAppSyncCompleted(Intent intent) {
            // Only the superclass handling runs here, so the dialog stays open until a data-sync
            // or sync-ended callback closes it.
            super.onAppSyncCompleted(intent);
        }

        @Override
        protected void onAppSyncFailed(Intent intent) {
            super.onAppSyncFailed(intent);
            dismissSyncDialog();
            hideSyncingState();
            // The error arrives as a serializable extra cast to ApiException, and it may be null
            // when the extra is absent.
            ApiException syncError = (ApiException) intent.getSerializableExtra("com.cysavex.extras.SYNC_FAIL_AX_ERROR_OBJECT");

            if (ErrorHandler.handleCommonError(syncError, ActSettings.this)) {

            }
        }

        @Override
        protected void onDataSyncCompleted(Intent intent) {
            super.onDataSyncCompleted(intent);
            dismissSyncDialog();
            hideSyncingState();
        }

        @Override
        protected void onDataSyncFailed(Intent intent) {
            super.onDataSyncFailed(intent);
            dismissSyncDialog();
            hideSyncingState();
            ApiException syncError = (ApiException) intent.getSerializableExtra("com.cysavex.extras.SYNC_FAIL_AX_ERROR_OBJECT");
            if (syncError != null) {
                // Status code -11 is passed over without a dialog; every other non-null error goes
                // to the shared error handler.
                if (syncError.getStatusCode() == -11) {

                } else {
                    ErrorHandler.handleCommonError(syncError, ActSettings.this);
                }
            }
        }

        @Override
        protected void onDataSyncStarted(Intent intent) {
            super.onDataSyncStarted(intent);
            // Re-reads SyncService instead of assuming the sync is running, so the animation
            // follows the real state.
            updateSyncState();
        }

        @Override
        protected void onSyncEnded(Intent intent) {
            super.onSyncEnded(intent);
            dismissSyncDialog();
            hideSyncingState();
        }
    };

    /**
     * Opens a device maker's autostart-management screen by explicit component name, with one
     * entry for each of five makers; for any other maker the intent has no component and no
     * action.
     */
    private void openAutoStartSettings() {
        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            // The activity is launched only when the package manager resolves the intent to at
            // least one activity, so a device without that system screen does nothing.
            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                startActivity(intent);
            }
        } catch (Exception exception) {
            // Any failure while resolving or starting is only logged, and the user stays on this
            // screen.
            Log.e("exc", String.valueOf(exception));
        }
    }


    /**
     * Used after a hard refresh: while a sync is running it only shows the status dialog,
     * otherwise it starts an app sync. A false return from SyncStarter is treated as no
     * connectivity.
     */
    private void startSyncWhenAllowed() {
        if (SyncService.isSyncRunning()) {
            showSyncDialog();
        } else {

            boolean syncStarted = new SyncStarter().startAppSync();
            if (syncStarted) {
                showSyncDialog();
                showSyncingState();
            } else {
                DialogFactory.buildNoInternetDialog(ActSettings.this);
            }
        }
    }

    /**
     * Same flow as startSyncWhenAllowed but starts a full sync; triggered from the toolbar sync
     * action.
     */
    private void startManualSync() {
        if (SyncService.isSyncRunning()) {
            showSyncDialog();
        } else {
            SyncStarter syncStarter = new SyncStarter();
            boolean fullSyncStarted = syncStarter.startFullSync();
            if (fullSyncStarted) {
                showSyncDialog();
                showSyncingState();
            } else {
                DialogFactory.buildNoInternetDialog(ActSettings.this);
            }
        }
    }


    private void dismissDialogSafely(ProgressDialog dialog) {
        // Skips dismissal once the activity is finishing, and a null or hidden dialog is left
        // untouched.
        if (!isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void handleHighlightIntent(Intent intent) {
        if (intent != null) {
            // The default is 0 when the extra is missing, so only a positive resource id triggers
            // the shake.
            int highlightId = intent.getIntExtra(highlightExtraKey, 0);
            if (highlightId > 0) {
                shakeView(highlightId);
            }
        }
    }

    /**
     * Needs a network connection and shows a loading dialog, then does the destructive work on a
     * background task. Success starts an app sync, clears the refresh-required flag and records an
     * analytics success event.
     */
    private void hardRefresh() {
        if (!AppHelpers.isNetworkConnected()) {
            DialogFactory.buildNoInternetDialog(this);
            return;
        }
        final ProgressDialog progressDialog = CommonUtils.createLoadingDialog(this, "Starting hard refresh please wait..");
        progressDialog.show();
        TaskHandler<Boolean, Boolean, ApiException, ApiException> taskHandler = new TaskHandler<Boolean, Boolean, ApiException, ApiException>() {
            @Override
            public ApiException mapError(ApiException error) {
                return null;
            }

            @Override
            public void handleError(ApiException error) {
                dismissDialogSafely(progressDialog);
            }

            @Override
            public Boolean mapResult(Boolean result) {
                return result;
            }

            @Override
            public void handleResult(Boolean result) {
                progressDialog.dismiss();
                // doInBackground only ever returns true, so this branch runs whenever the task
                // completes without error.
                if (result) {
                    startSyncWhenAllowed();
                    new UserPreferences(ActSettings.this).setRefreshRequired(false);
                    AnalyticsTracker.getInstance().trackHardRefresh(AnalyticsKeys.success);
                }
            }
        };
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean, ApiException>(taskHandler) {
            @Override
            protected Boolean doInBackground() {

                // The static flag limits the table wipe to when it is still false; setting it
                // afterwards makes later refreshes skip the wipe while it stays true. The cache
                // helper is initialised before the delete, and the manager is closed after it.
                if (!AndromedaDataManager.useRoomDb) {
                    AndromedaDataManager dataManager = new AndromedaDataManager(ActSettings.this);
                    dataManager.initCacheHelper();
                    dataManager.deleteAllDatabaseTables();
                    dataManager.close();
                    AndromedaDataManager.useRoomDb = true;
                }

                // The session reset runs after any wipe and on every refresh.
                SessionManager.resetSession(ActSettings.this);
                return true;
            }
        });

    }

    private void dismissSyncDialog() {
        // Nulling the field lets the next showSyncDialog build a new dialog; a dialog that exists
        // but is not showing is kept.
        if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
            syncProgressDialog.dismiss();
            syncProgressDialog = null;
        }
    }

    /**
     * Binds views and listeners, then loads stored values into the switches, then handles any
     * highlight request.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolBarActSettings);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);

        LinearLayout autoSyncRow = (LinearLayout) findViewById(R.id.linear_layout_row_auto_sync);
        LinearLayout rowOfflineMode = (LinearLayout) findViewById(R.id.linear_layout_row_offline_mode);

        offlineModeSwitch = findViewById(R.id.toggleSwitchOfflineModeSettingsAct);
        autoSyncSwitch = findViewById(R.id.toggleSwitchAutoSyncSettingsAct);
        hardRefreshView = (TextView) findViewById(R.id.btn_hard_refresh);
        logsButton = findViewById(R.id.btn_logs);
        versionView = findViewById(R.id.test_version);

        privacyPolicyView = (TextView) findViewById(R.id.button_privacy_policy);
        privacyPolicyView.setOnClickListener(this);
        hardRefreshView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        logsButton.setOnClickListener(this);


        // Offline "on" means online mode off. Turning offline on forces auto sync off and disables
        // its switch, while turning it off re-enables auto sync and sets it back on; for example
        // isOn=true gives setOnlineMode(false) and setAutoSync(false).
        offlineModeSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                settings.setOnlineMode(!isOn);

                autoSyncSwitch.setEnabled(!isOn);
                if (isOn) {
                    autoSyncSwitch.setOn(false);
                    settings.setAutoSync(false);
                    autoSyncSwitch.setEnabled(false);
                } else {
                    autoSyncSwitch.setEnabled(true);
                    autoSyncSwitch.setOn(true);
                    settings.setAutoSync(true);
                }
                if (!isOn) {
                    // isPressed separates a user's touch from a programmatic setOn, so the
                    // sync-now prompt appears only after a real tap that goes back online.
                    if (toggleableView.isPressed() == true) {
                        DialogFactory.buildSyncNowDialog(ActSettings.this);
                    }
                }
            }
        });

        autoSyncSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {

                // The choice is saved before any checks, so it persists even when the reminder
                // below is not shown.
                settings.setAutoSync(isOn);
                // A sync reminder is shown only when auto sync is switched on, the device is
                // online and the login flag is set.
                if (isOn) {
                    boolean isConnected = AppHelpers.isNetworkConnected();

                    if (!isConnected) {
                        return;
                    } else {
                        if (!isConnected) {
                            return;
                        }

                        SharedPreferences sharedPreferences = ActSettings.this.getSharedPreferences("user_prefs", MODE_PRIVATE);
                        // The login flag defaults to false, so a missing value counts as logged
                        // out.
                        boolean isUserLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false);
                        if (!isUserLoggedIn) {
                            return;
                        }

                        new SyncReminderSelector().selectReminder().show();
                    }
                }

            }
        });

        serverUrlView = (TextView) findViewById(R.id.server_url);
        String releaseType = AppEnvironment.getBuildType();
        // Only non-release builds show the base server URL, and it is hidden again when AppHelpers
        // reports a custom OS.
        if (!releaseType.equals("release")) {
            serverUrlView.setVisibility(View.VISIBLE);
            serverUrlView.setText(AppEnvironment.getBaseUrl());
            if (AppHelpers.isCustomOs()) {
                serverUrlView.setVisibility(View.GONE);
            }
        }
        // Must come before updateSwitches, which reads it.
        settings = new AppPreferences(this);

        updateSwitches();

        // Both branches make the label visible because tapping it opens the release notes;
        // non-release builds show a fixed build number and release builds a fixed version string.
        if (!AppHelpers.isReleaseBuild()) {
            versionView.setVisibility(View.VISIBLE);
            versionView.setText(String.valueOf(664));

        } else {
            versionView.setVisibility(View.VISIBLE);
            versionView.setText("0.9.9");
        }
        UserPreferences preferenceHelper = new UserPreferences(this);
        preferenceHelper.isLocationTrackingEnabled();
        // Runs last so the delayed shake targets views that are already bound.
        handleHighlightIntent(getIntent());
    }

    /**
     * Listens for sync-status and app-published broadcasts on the local broadcast manager. It is
     * paired with onPause, so broadcasts sent while paused are missed and onResume re-reads the
     * state.
     */
    private void registerSyncReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cysavex.actions.SYNC_STATUS_CHANGED");
        intentFilter.addAction("com.cysavex.actions.APP_PUBLISHED");
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);
    }

    /**
     * The offline switch is the inverse of online mode, and auto sync is editable only while
     * online. For example, online=false with autoSync=true shows offline on and auto sync on but
     * disabled.
     */
    private void updateSwitches() {
        offlineModeSwitch.setOn(!settings.isOnlineMode());
        autoSyncSwitch.setOn(settings.isAutoSync());
        autoSyncSwitch.setEnabled(settings.isOnlineMode());
    }

    private void updateSyncState() {
        if (SyncService.isSyncRunning()) {
            showSyncingState();
        } else {
            hideSyncingState();
        }
    }

    /**
     * A 600 ms delay lets the screen appear first; leaving within that window cancels the shake
     * because onPause clears uiHandler.
     */
    private void shakeView(int resourceId) {
        uiHandler.postDelayed(() -> {
            View toShake = findViewById(resourceId);
            Animation animation = AnimationUtils.loadAnimation(ActSettings.this,  R.anim.shake_little);
            toShake.startAnimation(animation);
        }, 600);
    }

    private void showSyncDialog() {
        // Each call replaces the field with the dialog from SyncStatusDialog.create, so only the
        // most recent one is tracked for dismissal.
        syncProgressDialog = SyncStatusDialog.create(this);
        if (!syncProgressDialog.isShowing()) {
            syncProgressDialog.show();
        }
    }

    private void showSyncingState() {
        // The null check covers the time before the options menu is created.
        if (syncMenuHelper != null) {
            syncMenuHelper.startSyncAnimation();
        }
    }

    private void hideSyncingState() {
        if (syncMenuHelper != null) {
            syncMenuHelper.stopSyncAnimation();
        }
    }

    private void unregisterSyncReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
    }

    /**
     * Builds the log path as storage directory + "/workflow_download_" + user id + ".csv"; for
     * example, user id 42 gives <dir>/workflow_download_42.csv. Network and file presence are
     * checked on the UI thread, and the upload runs as a multipart form on a background task.
     */
    private void exportWorkflowLog() {
        if (!AppHelpers.isNetworkConnected()) {
            DialogFactory.buildNoInternetDialog(this);
            return;
        }
        String logFilePath;

        logFilePath = Cysavex.getStorageDirectory();
        logFilePath += "/workflow_download_";
        logFilePath += UserSession.loadSession(this).getUserId();
        logFilePath += ".csv";
        File logFile = new File(logFilePath);
        if (!logFile.exists()) {
            String title = "Error";
            String message = "Log file not found";
            String positiveText = "ok";

            AppHelpers.showMessageDialog(this, title, message, positiveText);
            return;
        }
        // Not cancelable, so the user waits until the task reports a result or an error.
        final ProgressDialog progressDialog = new ProgressDialog(ActSettings.this);
        progressDialog.setMessage("Checking...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        TaskHandler<JSONObject, JSONObject, ApiException, ApiException> taskHandler = new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {

            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public void handleError(ApiException error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public JSONObject mapResult(JSONObject result) {
                return result;
            }

            @Override
            public void handleResult(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        };

        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(taskHandler) {
            @Override
            protected JSONObject doInBackground() {
                try {
                    // The background task rebuilds the same path rather than capturing the one
                    // checked above.
                    List<String> list = new ArrayList<>();
                    String path = Cysavex.getStorageDirectory();
                    path += "/workflow_download_";
                    path += UserSession.loadSession(ActSettings.this).getUserId();
                    path += ".csv";
                    String url = "https://dev.company.example/debug_upload/";
                    // Each upload gets a fresh random request id.
                    String reqId = UUID.randomUUID().toString();
                    list.add(path);
                    // Logging is switched off for the upload call and switched back on once it
                    // returns.
                    Cysavex.setCanLog(false);
                    JSONObject response = Cysavex.getWebClient().uploadForm(url, null, null, new HashMap<>(), list, new ProgressListener() {
                        @Override
                        public void onProgress(float progress) {

                        }
                    }, reqId);
                    Cysavex.setCanLog(true);
                    System.out.println(response);
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                // The task yields an empty object whatever the upload returns, so handleResult
                // only closes the dialog and the response is just printed.
                return new JSONObject();
            }
        });

    }


    @Deprecated
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.toggleSwitchOfflineModeSettingsAct: {
                settings.setOnlineMode(!isChecked);

                autoSyncSwitch.setEnabled(!isChecked);
                if (isChecked) {
                    autoSyncSwitch.setOn(false);
                    settings.setAutoSync(false);
                    autoSyncSwitch.setEnabled(false);
                }
                if (!isChecked) {
                    if (buttonView.isPressed() == true) {
                        DialogFactory.buildSyncNowDialog(ActSettings.this);
                    }
                }
            }
            break;
            case R.id.toggleSwitchAutoSyncSettingsAct: {
                settings.setAutoSync(isChecked);
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks by view id.
        switch (view.getId()) {

            case R.id.btn_autostart:
                openAutoStartSettings();
                break;

            case R.id.btn_logs:
                exportWorkflowLog();
                break;
            case R.id.test_version:
                Intent intent = new Intent(ActSettings.this, ActReleaseNotes.class);
                startActivity(intent);
                // Opening the release notes finishes this screen, so going back from there does
                // not return here.
                finish();
                break;

            case R.id.btn_hard_refresh:
                // The destructive hard refresh runs only from the positive button of the
                // confirmation dialog; the negative choice gets no handler.
                AppHelpers.showThemedConfirmDialog(this,
                        R.string.dialog_draft_present_title,
                        R.string.dialog_draft_present_message,
                        R.string.dialog_draft_present_yes,
                        R.string.dialog_draft_present_no, true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hardRefresh();
                            }
                        }, null);
                break;

            case R.id.button_privacy_policy:
                // Opens the privacy policy in the app's web page screen with a fixed title.
                EventNavigator.getInstance().openWebPage(this, "https://www.company.example/privacy", "Privacy Policy");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);
        // initViews must follow setContentView because every lookup depends on the inflated
        // layout.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_act_setting, menu);
        syncMenuItem = menu.findItem(R.id.actionSyncActSetting);
        View customView = syncMenuItem.getActionView();
        // A custom action view does not forward clicks to onOptionsItemSelected by itself, so this
        // listener routes the tap back through the menu to the sync item.
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menu.performIdentifierAction(syncMenuItem.getItemId(), 0);
            }
        });
        // The helper only exists from here on, which is why the animation helpers check for null.
        syncMenuHelper = new SyncMenuHelper(customView);


        // Runs here because the menu may be created after onResume has already checked the sync
        // state.
        updateSyncState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Closes the sync dialog so it does not outlive the activity window.
        dismissSyncDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.actionSyncActSetting) {
            // Records the tap in analytics before starting or re-showing the sync.
            AnalyticsTracker.getInstance().trackSyncStep(AnalyticsKeys.clicked);
            startManualSync();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver, stops the animation and drops any pending delayed shake.
        super.onPause();
        unregisterSyncReceiver();
        hideSyncingState();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        // The receiver is registered before the state is read, so a change that lands right after
        // the check is still delivered.
        registerSyncReceiver();
        updateSyncState();
        super.onResume();
    }
}
