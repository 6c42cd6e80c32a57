/*
 * Shows an app's list of forms, read from the local database and narrowed to the ids taken from
 * the home configuration, with search filtering, QR scanning and opening of forms. listCount picks
 * one of two modes: zero gives a standalone screen with collapsing toolbar, search box, QR button
 * and sync receivers, while any larger value gives an embedded list that reports its size to the
 * host. The host activity is cast in onCreate to FormSource, FieldUpdateListener and
 * FormCheckedListener, and later to AppCompatActivity and ActAppHomeNew. onResume reloads the list
 * and registers receivers, and onPause unregisters them. Forms opened for a result, scanner
 * results and answer broadcasts all come back through selectedForm and awaitingPermissionResult.
 */
package com.cysavex.Acts.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.GCM.push.NotificationReceiver;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.Models.config.ItemList;
import com.cysavex.Models.config.TaskConfigReader;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.sync.SyncStatusReceiver;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.adapters.AssetAdapter;
import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsTracker;
import app.base.FieldUpdateListener;
import app.base.FormCheckedListener;
import app.base.FormSource;
import app.base.ResultCallback;
import app.base.ViewClickListener;
import app.database.AndromedaDataManager;
import form.submit.FormSubmitChecker;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.EventNavigator;
import app.util.StringListStore;
import app.util.ToastHelper;
import app.core.callbacks.ErrorHandler;
import app.form.state.FormUtils;
import app.logging.Logger;
import app.onboarding.OnboardingPrompts;
import app.onboarding.OnboardingState;
import app.permission.snackbar.CameraPermissionRequester;
import app.core.response.ApiException;
import app.scanner.ScannerLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAssetsFragment extends Fragment implements AssetAdapter.AssetActions, ViewClickListener,
        AppBarLayout.OnOffsetChangedListener, ResultCallback<List<FormItem>> {


    /**
     * onActivityResult treats results with this request code as coming from an opened form, and
     * results with any other code as scanner results.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Passed to CameraPermissionRequester. When it comes back granted, onRequestPermissionsResult
     * always continues with startQrScanWithPermission, even when startQrScan made the request.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 121;
    RecyclerView recyclerView;
    AssetAdapter adapter;
    ArrayList<FormItem> formList;
    Context context;
    public FormSource hostListener;
    public FieldUpdateListener hostCallback;
    FormCheckedListener activityListener;
    /**
     * Read in readArguments, and 0 when no bundle or arguments exist. Zero means the standalone
     * layout with toolbar, search and sync receivers. Any larger value means the embedded layout,
     * with nested scrolling off and the count reported through hostCallback.
     */
    int listCount = 0;
    AppInfo app;
    boolean hideBadgeCount;
    /**
     * Set by openForm to the clicked asset form, or otherwise to the stored form found by its task
     * access. Only the analytics call in openForm reads it.
     */
    FormItem lastForm;
    private SearchView searchView;
    private NestedScrollView scrollView;
    private AppBarLayout appBar;
    private ImageView qrScanButton;
    private Toolbar toolbar;
    private ImageView backButton;
    /**
     * When true, refreshList opens the single listed form by itself. onCreate sets it,
     * readArguments then overwrites it from the bundle, and both the auto-open and every
     * notification or sync callback clear it.
     */
    private boolean oneFormInAppAndNavigation;
    private boolean pendingAssetOpen = false;
    private CameraPermissionRequester permissionHelper;
    /**
     * The form most recently sent to openForm, or loaded from an answer broadcast.
     * onActivityResult handles a form result only while it is non-null, and
     * sendStartTimerBroadcast reads its id.
     */
    private FormItem selectedForm;
    /**
     * Set true by a long click, so a form result with code 2 reopens the same form. Otherwise
     * onActivityResult resets it to the form's feedback setting.
     */
    private boolean awaitingPermissionResult = false;
    /**
     * Found from homeConfiguration with getTaskName("Action List") and passed to getAppFormsByIds
     * to choose which forms are listed.
     */
    private String formIds;
    private ItemList homeConfiguration;

    /**
     * delay is false for user taps. refreshList also passes false when it opens the only form, so
     * pendingAssetOpen is true for an "A" form while the user is logged out.
     */
    @Override
    public void onItemClick(FormItem formItem, boolean delay) {
        AnalyticsTracker.getInstance().trackFormSelected(formItem);
        // Set on every click, not only on success. It is true only for an "A" form, opened without
        // the auto-open flag, while not logged in, and is then passed on to onFormPicked.
        pendingAssetOpen = !delay && "A".equals(formItem.getFormType()) && !OnboardingState.isLoggedIn(getActivity());
        AnalyticsTracker.getInstance().trackAppStep(AnalyticsKeys.clicked, formItem.getFormId());
        // The analytics calls above run even when no app is set, but nothing is opened then.
        if (app != null && formItem != null) {
            FormSettings formSettings = new FormSettings(formItem.getFormMeta());
            if (formSettings.getFormSelection() != null) {
                String value = formSettings.getFormSelection().getType();
                // A form whose selection mode is "QRScanning" starts the camera scanner instead of
                // being opened. This return also skips the shortcut store and the onFormPicked
                // call below.
                if (value != null && value.equals("QRScanning")) {
                    startQrScanWithPermission();
                    return;
                }
            }
            // The store is cleared before the optional set, so a form without a shortcut setting
            // does not keep the previous form's model.
            StringListStore.getInstance().clear();
            if (formItem.getShortcutSetting() != null) {
                StringListStore.getInstance().setModel(formItem.getShortcutSetting());
            }
            this.activityListener.onFormPicked(formItem, pendingAssetOpen);
        }
    }

    /**
     * Opens the form like the FAB does, but it also marks awaitingPermissionResult. A result of
     * code 2 then reopens the same form in onActivityResult, rather than going to the attendance
     * or feedback branch.
     */
    @Override
    public void onItemLongClick(FormItem formItem) {
        awaitingPermissionResult = true;
        selectedForm = formItem;
        openForm(formItem);
    }

    @Override
    public void showHint(View view) {
        //Onboarding
        OnboardingPrompts.showFormPrompt(getActivity(), view);
    }

    /**
     * Leaves awaitingPermissionResult unchanged, so a result of code 2 goes to the auto-attendance
     * or feedback branch of onActivityResult.
     */
    @Override
    public void onFabClick(FormItem formItem) {

        this.selectedForm = formItem;
        openForm(formItem);

    }

    /**
     * onCreate must have already run readArguments and the host casts: app is read for the adapter
     * and hostListener for the QR button. The permission helper is also created here, so the QR
     * methods need the view to exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (this.listCount == 0) {
            rootView = inflater.inflate(R.layout.frag_app_home_assets_collapsing, null);
            this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            this.appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
            this.scrollView = (NestedScrollView) rootView.findViewById(R.id.actionNestedScrollView);
            ((AppCompatActivity) getActivity()).setSupportActionBar(this.toolbar);
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
            collapsingToolbarLayout.setExpandedTitleColor(Color.parseColor("#2D3548"));
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.parseColor("#2D3548"));
            ImageView imageView = (ImageView) rootView.findViewById(R.id.ib_qrCodeScan);
            this.qrScanButton = imageView;
            // The toolbar button starts the scanner from the activity rather than from the
            // fragment. onResume applies the activity's scanResult as a search query.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startQrScan();
                }
            });
            this.backButton = (ImageView) rootView.findViewById(R.id.imageview_back);
            this.backButton.setOnClickListener(view -> {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });
            // This call must come after qrScanButton is assigned above.
            updateQrButtonVisibility();
            SearchView searchView = (SearchView) rootView.findViewById(R.id.searchBox);
            this.searchView = searchView;
            // Keeps the query field expanded instead of collapsing it to an icon.
            searchView.setIconifiedByDefault(false);
            AppHelpers.setSearchTextFont(this.searchView, R.font.poppins_regular);
            ImageView imageView2 = (ImageView) this.searchView.findViewById(R.id.search_close_btn);
            this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    AppAssetsFragment.this.searchView.clearFocus();
                    // Returning false lets SearchView also run its default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke filters the list through the adapter's filter.
                    AppAssetsFragment.this.filterList(newText);
                    return false;
                }
            });
            this.searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppAssetsFragment.this.searchView.onActionViewExpanded();
                }
            });
        } else {
            rootView = inflater.inflate(R.layout.frag_app_home_assets, null);
        }
        RecyclerView recyclerView2 = (RecyclerView) rootView.findViewById(R.id.recyclerViewAssetsActAppHome);
        this.recyclerView = recyclerView2;
        // Registered only on API 23 and above. Any change in scroll state collapses the host's
        // bottom sheet, so the host must be an ActAppHomeNew.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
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
        }
        // The adapter gets this list empty. refreshList clears it and passes each fresh load
        // through updateItems.
        this.formList = new ArrayList<>();
        if (this.listCount > 0) {
            // With nested scrolling off, the enclosing scroll container scrolls the embedded list.
            this.recyclerView.setNestedScrollingEnabled(false);
        } else {
            final AppBarLayout appBarLayout = this.appBar;
            // Tapping the toolbar scrolls the list and the NestedScrollView back to the top and
            // expands the app bar again.
            this.toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayoutManager) AppAssetsFragment.this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                    AppAssetsFragment.this.scrollView.fullScroll(33);
                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                    appBarLayout.setLayoutParams(layoutParams);
                    appBarLayout.setExpanded(true);
                }
            });
        }
        AssetAdapter assetAdapter = new AssetAdapter(this.formList, this.hideBadgeCount, this.app.getInstallableCode(), this.listCount, this);
        this.adapter = assetAdapter;
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setListener(this);
        this.adapter.setHintController(this);
        permissionHelper = new CameraPermissionRequester(getActivity(), rootView, CAMERA_PERMISSION_REQUEST_CODE);
        return rootView;
    }

    /**
     * Without camera permission, this only requests it and returns. After the grant,
     * onRequestPermissionsResult launches the fragment-hosted scanner, not the activity-hosted
     * one.
     */
    private void startQrScan() {

        //camera permission check
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.checkAndRequest();
            return;
        }

        ScannerLauncher.startBarcodeQrScannerFromActivity(getActivity());
    }

    /**
     * The grant is read again from permissionHelper rather than from grantResults. A denial leaves
     * the scanner closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (permissionHelper.hasPermissions()) {
                startQrScanWithPermission();
            }
        }


    }

    /**
     * Used for QRScanning forms and after a permission grant. The fragment is the caller, so the
     * scan branch of onActivityResult handles the result.
     */
    private void startQrScanWithPermission() {

        if (!permissionHelper.hasPermissions()) {
            permissionHelper.checkAndRequest();
            return;
        }

        ScannerLauncher.startQrScanner(this);
    }


    /**
     * Needs hostListener's settings, which come from the host cast in onCreate. Only the
     * standalone layout calls this.
     */
    private void updateQrButtonVisibility() {
        if (hostListener.getAppSettings().getSearchBarSetting().isAssetBarCodeVisible()) {
            qrScanButton.setVisibility(View.VISIBLE);
        } else {
            qrScanButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the form opened to create an asset object; any other request is a QR scan
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (selectedForm != null) {
                FormSettings settings = new FormSettings(selectedForm.getFormMeta());

                // Result code 2 splits three ways. A long-click open reopens the form. An
                // auto-attendance form sends the start-timer broadcast. Any other form sets the
                // flag from its feedback setting.
                if (resultCode == 2) {
                    if (awaitingPermissionResult) {
                        openForm(selectedForm);
                    } else {
                        if (settings.isAutoAttendance()) {
                            sendStartTimerBroadcast();
                        } else {
                            awaitingPermissionResult = settings.isFeedback();
                        }
                    }
                } else {
                    // Any other result code only resets the flag to the feedback setting.
                    awaitingPermissionResult = settings.isFeedback();
                }
            }
        } else {
            // Only RESULT_OK is handled, and data is then read without a null check.
            if (resultCode == Activity.RESULT_OK) {
                String scanResult = data.getStringExtra("resultString");
                if (scanResult != null) {
                    if (CommonUtils.isValidJsonObject(scanResult)) {
                        try {

                            JSONObject formInfo = new JSONObject(scanResult);
                            // Example: a scan of {"aid":5,"fid":9} in app 7 shows "app not found"
                            // and stops. A scan with no "aid" skips this check.
                            if (formInfo.has("aid") && (app.getAppId() != formInfo.optInt("aid", 0))) {
                                Toast.makeText(getActivity(), getString(R.string.error_app_not_found), Toast.LENGTH_LONG).show();
                                return;
                            }

                            // A JSON object without "fid" does nothing.
                            if (formInfo.has("fid")) {

                                // Status 1 allows the open and status 0 shows the checker's
                                // message. Any other status does nothing.
                                FormSubmitChecker.SubmitResult result = FormSubmitChecker.checkSubmitPermission(formInfo.getInt("fid"));
                                if (result.status == 1) {
                                    AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
                                    dataManager.initCacheHelper();
                                    FormItem formItem = dataManager.getStoredForm(formInfo.getInt("fid"));
                                    dataManager.close();
                                    if (formItem != null) {
                                        // A "T" form also needs "afoid". For example,
                                        // {"fid":9,"afoid":"x"} opens the asset form with data "".
                                        // Other form types open with their "data" string, or ""
                                        // when it is absent.
                                        if ("T".equals(formItem.getFormType())) {
                                            if (!formInfo.has("afoid")) {
                                                ToastHelper.showLongToast(getActivity(), getString(R.string.error_asset_form_object_missing));
                                                return;
                                            }
                                            openAssetForm(formItem, formInfo.optString("afoid", ""), formInfo.optString("data", ""));
                                        } else {
                                            openFormWithData(formItem, formInfo.optString("data", ""));
                                        }
                                    } else {
                                        ToastHelper.showLongToast(getActivity(), getString(R.string.error_form_not_found));
                                    }
                                } else if (result.status == 0) {
                                    ToastHelper.showLongToast(getActivity(), result.message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastHelper.showLongToast(getActivity(), getString(R.string.error_please_scan_valid_qr_code));
                        }
                    } else {
                        // A scan that is not a JSON object is used as a search term, and
                        // submitting it filters the list. The embedded list has no search box, so
                        // the term is not applied there.
                        if (searchView != null) {
                            searchView.setQuery(scanResult, true);
                            searchView.requestFocus();
                        }
                    }
                }
            }
        }
    }

    private void openFormWithData(FormItem formItem, String jsonData) {
        AnalyticsTracker.getInstance().trackNewForm(formItem);
        EventNavigator.getInstance().navigateToFormWithData(getActivity(), formItem.getFormId(), jsonData);
    }

    /**
     * Besides the form id, the navigation passes the form's task access and asset form id together
     * with the scanned object id and data.
     */
    private void openAssetForm(FormItem formItem, String assetFormObjectId, String jsonData) {
        AnalyticsTracker.getInstance().trackNewForm(formItem);
        EventNavigator.getInstance().navigateToAssetForm(getActivity(),
                formItem.getTaskAccess(), formItem.getAssetFormId(), formItem.getFormId(), assetFormObjectId, jsonData);
    }

    @Override
    public void onResult(List<FormItem> list) {
    }

    /**
     * Of the three host casts, only the FormCheckedListener cast is wrapped with a message.
     * readArguments runs last, so values from the bundle or arguments replace the logged-in
     * default set just before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.hostListener = (FormSource) getActivity();
        this.hostCallback = (FieldUpdateListener) getActivity();
        try {
            this.activityListener = (FormCheckedListener) this.context;
            oneFormInAppAndNavigation = !OnboardingState.isLoggedIn(getActivity());
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement OnHeadlineSelectedListener");
        }
        readArguments(savedInstanceState);
    }

    /**
     * Unregisters what onResume registered. This relies on listCount being the same in both calls.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (listCount == 0) {
            unregisterSyncReceivers();
        }
        unregisterAnswerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // In standalone mode, a non-empty scan result held by the activity is submitted once as
        // the search query. It is then reset to "" so it is not applied again. scanResult must not
        // be null.
        if (listCount == 0 && !((ActAppHomeNew) getActivity()).scanResult.equals("")) {
            searchView.setQuery(((ActAppHomeNew) getActivity()).scanResult, true);
            ((ActAppHomeNew) getActivity()).scanResult = "";
        }

        // The list is reloaded on every resume, so forms changed while paused show up.
        refreshListOnUiThread();
        if (listCount == 0) {
            registerSyncReceivers();
        }
        registerAnswerReceiver();
        updateTitle();
    }


    /**
     * Update the title to get the updated name after parsing the task config.
     */
    private void updateTitle() {
        if (toolbar == null) {
            return;
        }
        if (homeConfiguration != null) {
            TaskConfigReader configReader = TaskConfigReader.create(homeConfiguration);
            toolbar.setTitle(configReader.getTaskIcon("Action List"));
        } else {
            toolbar.setTitle("Action List");
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }

    /**
     * Only these four values are put in the arguments. The home configuration is not among them,
     * so with fresh arguments readArguments gets no configuration unless something else adds one.
     */
    public static AppAssetsFragment newInstance(int listCount, AppInfo appInfo, boolean hideBadgeCount, boolean canOneFormPresents) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.cysavex.extras.LIST_COUNT", listCount);
        bundle.putSerializable("currentApp", appInfo);
        bundle.putBoolean("com.cysavex.extras.HIDE_BADGE_COUNT", hideBadgeCount);
        bundle.putBoolean("com.cysavex.extras.CAN_ONE_FORM_PRESENT_IN_APP_AND_NAVIGATION", canOneFormPresents);
        AppAssetsFragment appAssetsFragment = new AppAssetsFragment();
        appAssetsFragment.setArguments(bundle);
        return appAssetsFragment;
    }

    /**
     * Also saves homeConfiguration and formIds. readArguments computes formIds again from the
     * configuration and does not read the saved value.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("com.cysavex.extras.LIST_COUNT", this.listCount);
        bundle.putSerializable("currentApp", this.app);
        bundle.putBoolean("com.cysavex.extras.CAN_ONE_FORM_PRESENT_IN_APP_AND_NAVIGATION", this.oneFormInAppAndNavigation);
        bundle.putBoolean("com.cysavex.extras.HIDE_BADGE_COUNT", this.hideBadgeCount);
        bundle.putSerializable("com.extras.home_configuration", this.homeConfiguration);
        bundle.putString("com.extras.FORM_IDS", this.formIds);
    }

    /**
     * Read the arguments as well as from the bundle.
     *
     * @param bundle The bundle.
     */
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            this.listCount = bundle.getInt("com.cysavex.extras.LIST_COUNT");
            this.app = (AppInfo) bundle.getSerializable("currentApp");
            this.hideBadgeCount = bundle.getBoolean("com.cysavex.extras.HIDE_BADGE_COUNT");
            this.oneFormInAppAndNavigation = bundle.getBoolean("com.cysavex.extras.CAN_ONE_FORM_PRESENT_IN_APP_AND_NAVIGATION", false);
            this.homeConfiguration = (ItemList) bundle.getSerializable("com.extras.home_configuration");
            TaskConfigReader configReader = TaskConfigReader.create(this.homeConfiguration);
            this.formIds = configReader.getTaskName("Action List");
        } else if (this.getArguments() != null) {
            this.listCount = this.getArguments().getInt("com.cysavex.extras.LIST_COUNT");
            this.app = (AppInfo) this.getArguments().getSerializable("currentApp");
            this.hideBadgeCount = this.getArguments().getBoolean("com.cysavex.extras.HIDE_BADGE_COUNT");
            this.oneFormInAppAndNavigation = this.getArguments().getBoolean("com.cysavex.extras.CAN_ONE_FORM_PRESENT_IN_APP_AND_NAVIGATION", false);
            this.homeConfiguration = (ItemList) this.getArguments().getSerializable("com.extras.home_configuration");
            TaskConfigReader configReader = TaskConfigReader.create(this.homeConfiguration);
            this.formIds = configReader.getTaskName("Action List");
        }
    }

    /**
     * Registered on the context with RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not
     * delivered. Each onResume registers once, and onPause removes it again.
     */
    private void registerAnswerReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.cysavex.actions.FRAGMENT_RECEIVED_ANSWER");
        ContextCompat.registerReceiver(getContext(), answerReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterAnswerReceiver() {
        getContext().unregisterReceiver(answerReceiver);
    }

    /**
     * Handles only answers addressed to "FragAppAsset". When the answer bundle asks to create an
     * asset, it loads the stored form by id (default 0) and opens it with openForm.
     */
    private final BroadcastReceiver answerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.error("Attendance", "Answer in FragAppAsset - Last form is null or not: " + (selectedForm == null));

            //Check who is this result for
            if (intent != null && intent.hasExtra("com.extras.answerFor")) {
                String answerFor = intent.getStringExtra("com.extras.answerFor");
                Logger.error("Attendance", "Answer for: " + answerFor);
                // A null target is mapped to "", because a switch on a null String throws a
                // NullPointerException.
                switch (answerFor != null ? answerFor : "") {
                    case "FragAppAsset":
                        if (intent.hasExtra("com.extras.answer")) {
                            Bundle bundle = intent.getBundleExtra("com.extras.answer");
                            if (bundle != null) {
                                if (bundle.getBoolean("com.extras.createAsset", false)) {
                                    long formItemId = bundle.getLong("com.cysavex.extras.formID", 0);
                                    AndromedaDataManager manager = new AndromedaDataManager(Cysavex.getContext());
                                    manager.initCacheHelper();
                                    FormItem formItem = manager.getStoredForm(formItemId);
                                    manager.close();


                                    // An id with no stored form is ignored, and selectedForm keeps
                                    // its earlier value.
                                    if (formItem != null) {
                                        selectedForm = formItem;
                                        openForm(formItem);
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Both receivers go through LocalBroadcastManager, so only broadcasts sent within this process
     * reach them. Only the standalone mode registers them.
     */
    private void registerSyncReceivers() {
        IntentFilter filter = new IntentFilter();
        filter = new IntentFilter("com.cysavex.actions.SYNC_STATUS_CHANGED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver, filter);
        filter = new IntentFilter("com.cysavex.actions.NOTIFICATION_RECEIVED");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(notificationReceiver, filter);
    }

    private void unregisterSyncReceivers() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(notificationReceiver);
    }

    /**
     * Each of these three events clears the auto-open flag before refreshing. A list refreshed
     * because of a notification therefore never opens its only form.
     */
    private final BroadcastReceiver notificationReceiver = new NotificationReceiver() {

        @Override
        protected void onBroadcastFillForm(Intent intent) {
            super.onBroadcastFillForm(intent);
            oneFormInAppAndNavigation = false;
            refreshListOnUiThread();
        }

        @Override
        protected void onCancelTask(Intent intent) {
            super.onCancelTask(intent);
            oneFormInAppAndNavigation = false;
            refreshListOnUiThread();
        }

        @Override
        protected void onTaskUpdated(Intent intent) {
            super.onTaskUpdated(intent);
            oneFormInAppAndNavigation = false;
            refreshListOnUiThread();
        }
    };

    /**
     * A completed sync reloads the list without auto-opening. Failures are passed to the common
     * error handler and do not refresh.
     */
    private BroadcastReceiver syncReceiver = new SyncStatusReceiver() {

        @Override
        protected void onDataSyncCompleted(Intent intent) {
            super.onDataSyncCompleted(intent);
            oneFormInAppAndNavigation = false;
            refreshListOnUiThread();
        }

        @Override
        protected void onDataSyncFailed(Intent intent) {
            super.onDataSyncFailed(intent);
            final ApiException apiException = (ApiException) intent.getSerializableExtra("com.cysavex.extras.SYNC_FAIL_AX_ERROR_OBJECT");
            if (apiException != null) {
                // Status code -11 skips the common error handler.
                if (apiException.getStatusCode() == -11) {
                    return;
                }
                if (ErrorHandler.handleCommonError(apiException, getActivity())) {
                    // handled by the common error handler
                }
            }
        }

        @Override
        protected void onAppSyncFailed(Intent intent) {
            super.onAppSyncFailed(intent);
            final ApiException apiException = (ApiException) intent.getSerializableExtra("com.cysavex.extras.SYNC_FAIL_AX_ERROR_OBJECT");
            // Unlike the data-sync case, the exception is passed on without a null check.
            if (ErrorHandler.handleCommonError(apiException, getActivity())) {
                // handled by the common error handler
            }
        }
    };

    /**
     * Does nothing once the fragment is detached. Otherwise it posts refreshList to the UI thread,
     * because that method changes the adapter.
     */
    private void refreshListOnUiThread() {
        if (this.getActivity() == null) return;
        getActivity().runOnUiThread(this::refreshList);
    }

    /**
     * Loads the app's forms for formIds, sorts them by saved order and replaces the adapter's
     * items. It then applies the current non-blank search query again, so the refreshed list stays
     * filtered.
     */
    private void refreshList() {
        this.formList.clear();
        AndromedaDataManager dataManager = new AndromedaDataManager(this.context);
        dataManager.initCacheHelper();
        ArrayList<FormItem> rListByIdAndName = FormUtils.sortBySavedOrder(dataManager.getAppFormsByIds(this.app.getAppId(), this.formIds), this.app);
        dataManager.close();
        this.adapter.updateItems(rListByIdAndName);
        if (listCount > 0) {
            // The count reported is the size before any search filtering.
            this.hostCallback.onSectionCountChanged("ACTION LIST", rListByIdAndName.size());
        }
        if (this.searchView != null && !CommonUtils.isBlank(this.searchView.getQuery().toString())) {
            filterList(this.searchView.getQuery().toString());
        }
        OnboardingState.isLoggedIn(getContext());
        // A single form in the list is opened right away
        if (rListByIdAndName.size() == 1
                && oneFormInAppAndNavigation
                && !OnboardingState.isLoggedIn(getContext())) {
            // The flag is cleared before the click, so the auto-open happens only once. The false
            // is passed on as delay.
            oneFormInAppAndNavigation = false;
            onItemClick(rListByIdAndName.get(0), oneFormInAppAndNavigation);
        }
    }

    /**
     * Only an "A" form reaches navigation, and only when its allowAdding is not 2 and the app's
     * installable code is not 0. Example: a "T" form looks up lastForm by task access, then shows
     * the no-permission toast and returns.
     */
    private void openForm(FormItem formItem) {
        if (!isAssetForm(formItem.getFormType())) {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(this.context);
            andromedaDataManager.initCacheHelper();
            this.lastForm = andromedaDataManager.getStoredForm(formItem.getTaskAccess());
            andromedaDataManager.close();
        } else {
            this.lastForm = formItem;
        }
        if (new FormSettings(formItem.getFormMeta()).getAllowAdding() == 2 || this.app.getInstallableCode() == 0 || !isAssetForm(formItem.getFormType())) {
            new ToastHelper(getContext()).showLongMessage(getString(R.string.sub_title_not_permission_to_create_form_object, formItem.getFormName()));
            return;
        }
        AnalyticsTracker.getInstance().trackNewForm(this.lastForm);
        EventNavigator.getInstance().navigateToFormForResult(this, formItem.getFormId());
    }

    /**
     * Sent with the global sendBroadcast, not LocalBroadcastManager, and tagged "FragAppAsset".
     * selectedForm must not be null, which the onActivityResult check ensures.
     */
    private void sendStartTimerBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.cysavex.actions.FRAGMENT_HAS_QUERY");
        intent.putExtra("com.extras.whoHasQuery", "FragAppAsset");
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.extras.startTimer", true);
        bundle.putLong("com.cysavex.extras.formID", selectedForm.getFormId());
        intent.putExtra("com.extras.query", bundle);
        Logger.error("Attendance", "Sending Start Timer broadcast");

        // A Handler made without arguments uses the current thread's Looper. The broadcast
        // therefore goes out after the current callback finishes.
        new Handler().post(() -> {
            Logger.error("Attendance", "Sending broadcast from fragment in Handler");
            Cysavex.getContext().sendBroadcast(intent);
        });

    }

    /**
     * Only type "A" counts, and null gives false.
     */
    public static boolean isAssetForm(String formType) {
        return "A".equals(formType);
    }

    /**
     * The adapter's own filter does the matching. refreshList calls this again after each reload.
     */
    private void filterList(String query) {
        this.adapter.getFilter().filter(query);
    }
}
