/*
 * Shows the home screen for one app: a header with its name, icon, version and a sync button, and
 * up to four titled sections, each filled by a child fragment chosen from an ordered entry list.
 * onCreate reads the app, entries and flags through restoreArguments, from saved state first and
 * otherwise from the bundle built by newInstance. onCreateView binds the views and calls
 * addSectionFragments, which picks a fragment per entry and hands it to showSectionFragment;
 * bindSection labels the matching slot and returns its container id. Broadcast receivers,
 * registered in onResume and unregistered in onPause, rebuild the sections, drive the sync
 * indicator and dialog, and may close the activity when the current app was force-updated.
 * updateSectionVisibility lets callers hide or show "view more" links and empty Drafts or Outbox
 * sections from an item count.
 */
package com.cysavex.Acts.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavex.R;
import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.ListEntry;
import com.cysavex.Models.config.ItemList;
import com.cysavex.Sync.SyncService;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.Utilities.sync.SyncStatusDialog;
import com.cysavex.Utilities.sync.SyncStatusReceiver;

import app.util.AppHelpers;
import app.util.DialogFactory;
import app.util.ProgressIndicator;
import app.image.ImageLoader;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Section fragments are placed into container1 to container4 through the hosting activity's
 * support fragment manager, not this fragment's child manager, so the activity must be
 * ActAppHomeNew.
 */
public class AppHomeFragment extends Fragment {

    /**
     * Read by restoreArguments; onCreateView uses it without a null check, so it must be set
     * before the view is created.
     */
    AppInfo currentApp;

    /**
     * Its context is cast to ActAppHomeNew to reach the fragment manager, so this fragment must be
     * placed in a container belonging to that activity.
     */
    ViewGroup parentContainer;

    /**
     * Label and "view more" pairs for slot positions 0 to 3; bindSection stores the upper-cased
     * section name as each label's tag, which updateSectionVisibility later compares against.
     */
    private TextView section1Text, section2Text, section3Text, section4Text, viewMore1Text, viewMore2Text, viewMore3Text, viewMore4Text;

    private ImageView appIcon, syncButton;

    TextView appNameText;

    private TextView appVersionText;

    private TextView testVersionText;


    private ImageView closeButton;

    /**
     * Slots 2 to 4 are kept as fields so an empty Drafts or Outbox section there can be hidden;
     * slot 1 stays a local in onCreateView and is never hidden.
     */
    private FrameLayout container2Layout, container3Layout, container4Layout;

    private RelativeLayout line2Layout, line3Layout, line4Layout;

    /**
     * Created in onCreateView; startRefresh and stopRefresh skip it while it is still null.
     */
    private ProgressIndicator refreshHelper;

    /**
     * Holds only the dialog from the latest showSyncDialog call; dismissSyncDialog clears it after
     * dismissing.
     */
    private SyncStatusDialog syncDialog;

    /**
     * Taken from saved state or arguments and forwarded to every section fragment by
     * putFragmentArgs; newInstance never stores it.
     */
    private ItemList homeConfig;

    LinearLayout listLayout;

    private ScrollView scrollView;

    /**
     * Ordered section entries; an entry's index is its slot position, and an entry with an unknown
     * title still uses up its index.
     */
    private ArrayList<ListEntry> containerFragments = new ArrayList<>();

    /**
     * Passed to the first Action List built by addSectionFragments and then cleared there, so
     * later rebuilds pass false.
     */
    private boolean canOneFormPresent;

    private final Handler rebuildHandler = new Handler(Looper.getMainLooper());

    /**
     * Records that a delayed rebuild was requested, so onResume can run it if onPause removed the
     * posted callback first.
     */
    private boolean rebuildPending;

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Rebuilds the sections half a second after a notification broadcast rather than
            // immediately. The Handler is bound to the main thread.
            rebuildPending = true;
            // Earlier posted runnables are not removed here, so several broadcasts within 500 ms
            // each lead to their own rebuild.
            rebuildHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Cleared before rebuilding so onResume does not repeat a rebuild that has
                    // already run.
                    rebuildPending = false;
                    addSectionFragments();

                }
            }, 500);

        }
    };

    /**
     * For each entry the title selects the fragment class and its fragment tag, the subtitle
     * becomes the section label, and the entry tag is passed as form ids. For entries [Action
     * List, Drafts], Action List goes to container1 under FRAG_ACTIONS_HOME_TAG and Drafts to
     * container2 under FRAG_DRAFTS_HOME_TAG. Each call replaces what is in the containers, so
     * repeating it after a sync refreshes the sections instead of stacking them.
     */
    private void addSectionFragments() {

        for (int i = 0; i < containerFragments.size(); i++) {

            ListEntry containerFragment = containerFragments.get(i);

            String tag = containerFragment.getSubtitle();
            Fragment fragment = null;

            String fragmentTag = "";


            String sectionName = "";


            String title = containerFragment.getTitle();


            // Titles are matched exactly and case-sensitively; a null title would throw
            // NullPointerException from the string switch.
            switch (title) {

                case "Action List":
                    fragment = AppAssetsFragment.newInstance(containerFragment.getRank(), currentApp, false, canOneFormPresent);
                    // Only the first Action List built here receives a true flag.
                    canOneFormPresent = false;
                    fragmentTag = "FRAG_ACTIONS_HOME_TAG";
                    sectionName = "Action List";
                    break;

                case "My Tasks":
                    fragment = TasksFragment.newInstance(containerFragment.getRank(), currentApp);
                    fragmentTag = "FRAG_TASKS_HOME_TAG";
                    sectionName = "My Tasks";
                    break;

                case "Outbox":
                    fragment = OutboxFragment.newInstance(containerFragment.getRank(), currentApp);
                    fragmentTag = "FRAG_OUTBOX_HOME_TAG";
                    sectionName = "Outbox";
                    break;

                case "Drafts":
                    fragment = DraftsFragment.newInstance(containerFragment.getRank(), currentApp);
                    fragmentTag = "FRAG_DRAFTS_HOME_TAG";
                    sectionName = "Drafts";
                    break;
            }

            // An unmatched title leaves its slot unbound, so that slot keeps whatever state the
            // layout gives it.
            if (fragment != null) {

                putFragmentArgs(fragment, containerFragment.getTag());
                showSectionFragment(fragment, i, tag, sectionName, fragmentTag);

            }
        }
    }

    /**
     * Listens for SYNC_STATUS_CHANGED and reacts through the callbacks of SyncStatusReceiver.
     */
    private BroadcastReceiver syncStatusReceiver = new SyncStatusReceiver() {

        @Override
        protected void onDataSyncStarted(Intent intent) {
            super.onDataSyncStarted(intent);
            refreshSyncState();
        }

        @Override
        protected void onDataSyncCompleted(Intent intent) {
            super.onDataSyncCompleted(intent);
            dismissSyncDialog();
            stopRefresh();
            // Rebuilds the sections after a data sync so they show the new data.
            addSectionFragments();
        }

        @Override
        protected void onDataSyncFailed(Intent intent) {
            super.onDataSyncFailed(intent);
            dismissSyncDialog();
            stopRefresh();
        }

        @Override
        protected void onAppSyncCompleted(Intent intent) {
            super.onAppSyncCompleted(intent);

            stopRefresh();

            if (intent != null) {


                // The force-update check runs first. When the current app's id is in the list, the
                // dialog's OK button finishes the activity.
                if (intent.hasExtra("com.cysavex.extras.EXTRA_CURRENT_SYNC_FORCE_UPDATED_APP_IDS")) {

                    ArrayList<Integer> appIds = intent.getIntegerArrayListExtra("com.cysavex.extras.EXTRA_CURRENT_SYNC_FORCE_UPDATED_APP_IDS");

                    // The list is logged before its null check; an extra that is present but
                    // holds no list is logged as null.
                    Logger.error("ForceUpdatedApp", String.valueOf(appIds));

                    if (currentApp != null && appIds != null && appIds.size() > 0) {

                        if (appIds.contains(currentApp.getAppId())) {
                            AppHelpers.showTitledDialogWithListener(getActivity(), getString(R.string.dialog_label_title_app_forcefully_updated), getString(R.string.dialog_label_app_forcefully_updated_message, currentApp.getName()), R.string.alert_dialog_ok, true, (dialogInterface, i) -> {

                                getActivity().finish();

                            });
                        }
                        // Returns whenever the list is non-empty and currentApp is set, even if
                        // the current app is not in it, so the ordinary update check below is
                        // skipped in that case.
                        return;
                    }

                }

                // An ordinary update only shows an informational dialog; its listener does
                // nothing.
                if (intent.hasExtra("com.cysavex.extras.CURRENT_SYNC_UPDATED_APP_IDS")) {

                    ArrayList<Integer> appIds = intent.getIntegerArrayListExtra("com.cysavex.extras.CURRENT_SYNC_UPDATED_APP_IDS");

                    if (currentApp != null && appIds != null && appIds.size() > 0
                            && appIds.contains(currentApp.getAppId())) {
                        AppHelpers.showDialogWithListener(getActivity(), R.string.dialog_label_title_app_updated, R.string.dialog_label_app_updated_message, R.string.alert_dialog_ok, true, (dialog, which) -> {
                        });
                    }
                }


            }

        }
    };

    /**
     * Builds the argument bundle that restoreArguments reads in onCreate. No home configuration is
     * stored, so homeConfig stays null unless it is restored from saved state.
     */
    public static AppHomeFragment newInstance(AppInfo currentApp, ArrayList<ListEntry> containerFragments, boolean canOneFormPresentInAppAndNavigation) {

        Bundle args = new Bundle();

        args.putSerializable("currentApp", currentApp);
        args.putParcelableArrayList("com.cysavex.extras.CONTAINER_FRAGMENT_LIST", containerFragments);
        args.putBoolean("com.cysavex.extras.CAN_ONE_FORM_PRESENT_IN_APP_AND_NAVIGATION", canOneFormPresentInAppAndNavigation);

        AppHomeFragment fragment = new AppHomeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentContainer = container;

        // Inflating with a null root means the layout's own root layout parameters are not taken
        // from the container.
        View view = inflater.inflate(R.layout.fragment_home_lists, null);

        LinearLayout linearLayout1 = view.findViewById(R.id.linearLayout1);

        listLayout = view.findViewById(R.id.linearLayout2);

        scrollView = view.findViewById(R.id.scrollView);
        appNameText = view.findViewById(R.id.txtappname);
        appIcon = view.findViewById(R.id.imageIcon);
        closeButton = view.findViewById(R.id.imgclose);
        testVersionText = view.findViewById(R.id.tv_test_version_status);

        // The test-version label is shown only when isAvailable returns true.
        if (currentApp.isAvailable())
            testVersionText.setVisibility(View.VISIBLE);
        else
            testVersionText.setVisibility(View.GONE);

        appVersionText = view.findViewById(R.id.app_version);
        syncButton = view.findViewById(R.id.dataSync);
        section1Text = view.findViewById(R.id.sec_name1);
        section2Text = view.findViewById(R.id.sec_name2);
        section3Text = view.findViewById(R.id.sec_name3);
        section4Text = view.findViewById(R.id.sec_name4);
        viewMore1Text = view.findViewById(R.id.view_more1);
        viewMore2Text = view.findViewById(R.id.view_more2);
        viewMore3Text = view.findViewById(R.id.view_more3);
        viewMore4Text = view.findViewById(R.id.view_more4);

        FrameLayout container1Layout = view.findViewById(R.id.container1);
        container2Layout = view.findViewById(R.id.container2);
        container3Layout = view.findViewById(R.id.container3);
        container4Layout = view.findViewById(R.id.container4);

        RelativeLayout line1Layout = view.findViewById(R.id.line1);
        line2Layout = view.findViewById(R.id.line2);
        line3Layout = view.findViewById(R.id.line3);
        line4Layout = view.findViewById(R.id.line4);

        listLayout.setBackgroundColor(ActAppHomeNew.accentColor);

        // Any touch collapses the bottom sheet from state 3 to 4; returning false lets the touch
        // carry on to other handlers.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // collapse the bottom sheet (state 4) when it is expanded (state 3)
                if (ActAppHomeNew.bottomSheet.getState() == 3) {
                    ActAppHomeNew.bottomSheet.setState(4);
                }
                return false;
            }
        });

        // View.OnScrollChangeListener exists only from API 23, so older devices do not collapse
        // the sheet on scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (ActAppHomeNew.bottomSheet.getState() == 3) {
                        ActAppHomeNew.bottomSheet.setState(4);
                    }
                }
            });

        }

        appNameText.setText(currentApp.getName());
        refreshHelper = new ProgressIndicator(syncButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSyncClicked();
            }
        });

        // The version is shown as "V" followed by the app's combined version string.
        String appVersionTextValue = "V" + currentApp.buildCombinedVersion();
        appVersionText.setText(appVersionTextValue);

        // The icon URL is the API base plus the app's relative icon path, with ic_default_app used
        // as the default image.
        ImageLoader.getInstance().loadUrlInto(AppHelpers.API_BASE + currentApp.getIconUrl(), R.drawable.ic_default_app, appIcon);


        // Sections are built on every view creation, using the entries restored in onCreate.
        addSectionFragments();


        return view;
    }

    /**
     * When a sync is already running, it only shows the status dialog. Otherwise it tries
     * startDataSyncOnWifi; if that starts and the network is connected, the dialog and spinner are
     * shown, and without network the no-internet dialog is shown. If it did not start, the
     * offline-mode dialog's button tries startDataSync and falls back to the no-internet dialog
     * when that fails too.
     */
    public void onSyncClicked() {


        if (SyncService.isSyncRunning()) {
            showSyncDialog();
        } else {

            boolean dataSyncStarted = new SyncStarter().startDataSyncOnWifi();

            if (dataSyncStarted) {

                if (AppHelpers.isNetworkConnected()) {

                    showSyncDialog();
                    startRefresh();
                } else
                    DialogFactory.buildNoInternetDialog(getContext());
            } else {
                DialogFactory.buildOfflineModeDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!new SyncStarter().startDataSync()) {
                            DialogFactory.buildNoInternetDialog(getActivity());
                        } else {
                            showSyncDialog();
                            startRefresh();
                        }
                    }
                });
            }
        }
    }


    /**
     * Rebuilds only the first Action List entry, at its original index, under the same fragment
     * tag as addSectionFragments so it replaces the existing one. The current canOneFormPresent
     * value is passed without clearing it.
     */
    private void openActionList() {
        for (int i = 0; i < containerFragments.size(); i++) {

            String title = containerFragments.get(i).getTitle();


            if ("Action List".equals(title)) {

                ListEntry containerFragment = containerFragments.get(i);
                AppAssetsFragment fragment = AppAssetsFragment.newInstance(containerFragment.getRank(), currentApp, false, canOneFormPresent);
                putFragmentArgs(fragment, containerFragment.getTag());

                FragmentTransaction transaction = ((ActAppHomeNew) parentContainer.getContext()).getSupportFragmentManager().beginTransaction();
                int containerId = bindSection(i, containerFragment.getSubtitle(), "Action List");
                transaction.replace(containerId, fragment, "FRAG_ACTIONS_HOME_TAG");
                transaction.commit();


                break;

            }

        }


    }

    /**
     * Looks up the slot's container id through bindSection and replaces its contents. commit runs
     * the change asynchronously, and committing after state has been saved throws
     * IllegalStateException; the delayed rebuild is removed in onPause for this reason.
     */
    public void showSectionFragment(Fragment fragment, int position, String tag, String sectionName, String fragmentTag) {

        FragmentTransaction transaction = ((ActAppHomeNew) parentContainer.getContext()).getSupportFragmentManager().beginTransaction();
        int containerId = bindSection(position, tag, sectionName);

        transaction.replace(containerId, fragment, fragmentTag);
        transaction.commit();



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.error("FragmentState", "onCreate FragmentHome");

        restoreArguments(savedInstanceState);


        // Any fragment result sent under the key "Action List" on the parent fragment manager
        // reloads just that section; results are delivered only while this fragment is at least
        // started.
        getParentFragmentManager().setFragmentResultListener("Action List", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {

                Logger.error("FragmentCommunication", requestKey);
                openActionList();

            }
        });

    }


    /**
     * Maps positions 0 to 3 to the four slots. Each slot gets the upper-cased subtitle as its
     * label and the upper-cased section name as its tag, and its "view more" link opens that
     * section under its original name. Any other position writes an error text into the first
     * label and returns container1, so a fifth entry would replace the fragment in container1. A
     * null subtitle makes toUpperCase throw.
     */
    private int bindSection(int position, String tag, String sectionName) {

        int containerId = R.id.container1;

        switch (position) {
            case 0:

                section1Text.setText(tag.toUpperCase(Locale.ROOT));
                section1Text.setTag(sectionName.toUpperCase(Locale.ROOT));
                section1Text.setVisibility(View.VISIBLE);
                viewMore1Text.setVisibility(View.VISIBLE);

                viewMore1Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ActAppHomeNew) getActivity()).openSection(sectionName);
                    }
                });

                containerId = R.id.container1;

                break;
            case 1:


                section2Text.setText(tag.toUpperCase(Locale.ROOT));
                section2Text.setTag(sectionName.toUpperCase(Locale.ROOT));
                section2Text.setVisibility(View.VISIBLE);
                viewMore2Text.setVisibility(View.VISIBLE);

                viewMore2Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ActAppHomeNew) getActivity()).openSection(sectionName);
                    }
                });

                containerId = R.id.container2;

                break;
            case 2:

                section3Text.setText(tag.toUpperCase(Locale.ROOT));
                section3Text.setTag(sectionName.toUpperCase(Locale.ROOT));
                section3Text.setVisibility(View.VISIBLE);
                viewMore3Text.setVisibility(View.VISIBLE);

                viewMore3Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ActAppHomeNew) getActivity()).openSection(sectionName);
                    }
                });

                containerId = R.id.container3;

                break;
            case 3:

                section4Text.setText(tag.toUpperCase(Locale.ROOT));
                section4Text.setTag(sectionName.toUpperCase(Locale.ROOT));
                section4Text.setVisibility(View.VISIBLE);
                viewMore4Text.setVisibility(View.VISIBLE);

                viewMore4Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ActAppHomeNew) getActivity()).openSection(sectionName);
                    }
                });

                containerId = R.id.container4;

                break;
            default:

                section1Text.setText("Something went wrong");
                break;
        }

        return containerId;
    }

    @Override
    public void onPause() {
        // Drops the pending rebuild while paused; rebuildPending stays true so onResume can
        // rebuild.
        rebuildHandler.removeCallbacksAndMessages(null);
        unregisterReceivers();
        stopRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Receivers are registered before a pending rebuild runs, so a sync broadcast from then on
        // reaches this fragment.
        registerReceivers();
        if (rebuildPending) {
            rebuildPending = false;
            addSectionFragments();
        }
        refreshSyncState();


        if (ActAppHomeNew.bottomSheet.getState() == 3) {
            ActAppHomeNew.bottomSheet.setState(4);
        }
    }


    /**
     * Saves the current flag, which may already have been cleared by addSectionFragments, together
     * with the home configuration so both survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("currentApp", currentApp);
        outState.putSerializable("com.extras.home_configuration", homeConfig);
        outState.putParcelableArrayList("com.cysavex.extras.CONTAINER_FRAGMENT_LIST", containerFragments);
        outState.putBoolean("com.cysavex.extras.CAN_ONE_FORM_PRESENT_IN_APP_AND_NAVIGATION", canOneFormPresent);

        Logger.error("FragmentState", "onSaveInstanceState");


    }

    private void registerReceivers() {

        IntentFilter filter = new IntentFilter();

        filter = new IntentFilter("com.cysavex.actions.NOTIFICATION_RECEIVED");
        // The notification receiver listens only for NOTIFICATION_RECEIVED on the local broadcast
        // manager.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(notificationReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.cysavex.actions.SYNC_STATUS_CHANGED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncStatusReceiver, filter);

    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncStatusReceiver);
    }

    /**
     * Brings the sync indicator into line with whether SyncService reports a running sync.
     */
    private void refreshSyncState() {

        if (SyncService.isSyncRunning()) {
            startRefresh();
        } else {
            stopRefresh();
        }

    }

    private void stopRefresh() {
        if (refreshHelper != null) {
            refreshHelper.stop();
        }
    }

    private void startRefresh() {
        if (refreshHelper != null) {
            refreshHelper.start();
        }
    }

    /**
     * Adds the form ids and home configuration to the fragment's existing bundle; nothing is added
     * when the fragment has no arguments bundle.
     */
    private void putFragmentArgs(Fragment fragment, String configuration) {

        if (fragment.getArguments() != null) {
            fragment.getArguments().putString("com.extras.FORM_IDS", configuration);
            fragment.getArguments().putSerializable("com.extras.home_configuration", homeConfig);
        }
    }

    /**
     * Saved state takes priority over the creation arguments. Bundle.getBoolean returns false for
     * a missing key.
     */
    private void restoreArguments(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            currentApp = (AppInfo) savedInstanceState.getSerializable("currentApp");
            containerFragments = savedInstanceState.getParcelableArrayList("com.cysavex.extras.CONTAINER_FRAGMENT_LIST");
            canOneFormPresent = savedInstanceState.getBoolean("com.cysavex.extras.CAN_ONE_FORM_PRESENT_IN_APP_AND_NAVIGATION");
            homeConfig = (ItemList) savedInstanceState.getSerializable("com.extras.home_configuration");


        } else if (getArguments() != null) {

            currentApp = (AppInfo) getArguments().getSerializable("currentApp");
            containerFragments = getArguments().getParcelableArrayList("com.cysavex.extras.CONTAINER_FRAGMENT_LIST");

            homeConfig = (ItemList) getArguments().getSerializable("com.extras.home_configuration");

            try {
                canOneFormPresent = getArguments().getBoolean("com.cysavex.extras.CAN_ONE_FORM_PRESENT_IN_APP_AND_NAVIGATION");
            } catch (Exception e) {
                canOneFormPresent = false;
            }

        }
    }

    /**
     * Builds a new dialog on each call and keeps only the latest in syncDialog.
     */
    private void showSyncDialog() {
        syncDialog = SyncStatusDialog.create(getActivity());
        if (!syncDialog.isShowing()) {
            syncDialog.show();
        }
    }

    private void dismissSyncDialog() {

        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
            syncDialog = null;
        }
    }


    /**
     * Finds the slot whose label tag matches sectionName, ignoring case, trying slots 1 to 4 in
     * order. "View more" shows when the count exceeds that slot's rank: rank 3 with 5 items shows
     * it, and 3 items hides it. An empty Drafts or Outbox section in slots 2 to 4 hides its label,
     * container and divider. Every label checked must already have a tag from bindSection, and the
     * matched slot index must exist in containerFragments.
     */
    public void updateSectionVisibility(String sectionName, int fragmentSize) {


        // The loop index is not used, so each pass repeats the same checks with the same result.
        for (int i = 0; i < containerFragments.size(); i++) {

            if (sectionName.equalsIgnoreCase(section1Text.getTag().toString())) {

                if (fragmentSize > containerFragments.get(0).getRank()) {
                    viewMore1Text.setVisibility(View.VISIBLE);
                } else
                    viewMore1Text.setVisibility(View.GONE);

            } else if (sectionName.equalsIgnoreCase(section2Text.getTag().toString())) {

                if (fragmentSize > containerFragments.get(1).getRank()) {
                    viewMore2Text.setVisibility(View.VISIBLE);
                } else
                    viewMore2Text.setVisibility(View.GONE);

                if ((fragmentSize == 0) && (sectionName.equalsIgnoreCase("Drafts") || sectionName.equalsIgnoreCase("Outbox"))) {
                    section2Text.setVisibility(View.GONE);
                    container2Layout.setVisibility(View.GONE);
                    line2Layout.setVisibility(View.GONE);
                } else {
                    section2Text.setVisibility(View.VISIBLE);
                    container2Layout.setVisibility(View.VISIBLE);
                    line2Layout.setVisibility(View.VISIBLE);
                }


            } else if ((sectionName.equalsIgnoreCase(section3Text.getTag().toString()))) {


                if (fragmentSize > containerFragments.get(2).getRank()) {
                    viewMore3Text.setVisibility(View.VISIBLE);
                } else
                    viewMore3Text.setVisibility(View.GONE);

                if ((fragmentSize == 0) && (sectionName.equalsIgnoreCase("Drafts") || sectionName.equalsIgnoreCase("Outbox"))) {
                    section3Text.setVisibility(View.GONE);
                    container3Layout.setVisibility(View.GONE);
                    line3Layout.setVisibility(View.GONE);
                } else {
                    section3Text.setVisibility(View.VISIBLE);
                    container3Layout.setVisibility(View.VISIBLE);
                    line3Layout.setVisibility(View.VISIBLE);
                }

            } else if (sectionName.equalsIgnoreCase(section4Text.getTag().toString())) {


                if (fragmentSize > containerFragments.get(3).getRank()) {
                    viewMore4Text.setVisibility(View.VISIBLE);
                } else
                    viewMore4Text.setVisibility(View.GONE);

                if ((fragmentSize == 0) && (sectionName.equalsIgnoreCase("Drafts") || sectionName.equalsIgnoreCase("Outbox"))) {
                    section4Text.setVisibility(View.GONE);
                    container4Layout.setVisibility(View.GONE);
                    line4Layout.setVisibility(View.GONE);
                } else {
                    section4Text.setVisibility(View.VISIBLE);
                    container4Layout.setVisibility(View.VISIBLE);
                    line4Layout.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
