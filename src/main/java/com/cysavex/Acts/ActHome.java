/*
 * Runs the home screen, which shows a three-column grid of locally stored apps along with a
 * navigation drawer, a collapsible search bar, QR scanning, manual sync and logout. initOnCreate
 * binds the views and adapters and loads the grid. onResume registers two local broadcast
 * receivers and onPause unregisters them, and while registered every sync or notification
 * broadcast reloads the grid and drawer. Tapping a tile runs onItemClick, which collapses search
 * if it is open and then calls openAppById; that either opens ActAppHomeNew or records
 * pendingAppId and launches a QR scan whose result comes back through onActivityResult. Shared
 * mutable state includes appList, the two StringBuffers read by the drawer, pendingAppId,
 * pendingQrOpen, autoOpenPending and syncDialogEnabled.
 */
package com.cysavex.Acts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.Acts.fragments.UserStatusDialog;
import com.cysavex.GCM.NotificationHelper;
import com.cysavex.GCM.push.NotificationReceiver;
import com.cysavex.GCM.notification.BaseNotification;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AppSettings;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.Models.UserSession;
import com.cysavex.Sync.SyncService;
import com.cysavex.Sync.remind.ForegroundSyncReminder;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.FormCacheLauncher;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.Utilities.sync.SyncStatusDialog;
import com.cysavex.Utilities.sync.SyncStatusReceiver;
import com.cysavex.custom.AxListWithEmptyView;
import com.cysavex.location.LocationTrackingServiceHandler;

import app.adapters.AppGridAdapter;
import app.adapters.DrawerAdapter;
import app.analytics.ActionLogger;
import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsTracker;
import app.analytics.InAppReviewHelper;
import app.core.animation.FadeAnimator;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.callback.Callback;
import app.database.AndromedaDataManager;
import app.database.SyncBadgeHelper;
import form.submit.FormSelectionParser;
import form.submit.FormSubmitChecker;
import app.base.DeleteListener;
import app.base.SuccessCallback;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogFactory;
import app.util.EventNavigator;
import app.util.ExecutorHolder;
import app.util.InstallationId;
import app.util.OfflineManager;
import app.util.ProgressIndicator;
import app.util.SessionManager;
import app.util.ToastHelper;
import app.util.ViewBackgrounds;
import app.util.ViewUtils;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.image.ImageLoader;
import app.logging.Logger;
import app.onboarding.OnboardingPrompts;
import app.onboarding.OnboardingState;
import app.permission.basic.BasicAccessPermissionRequester;
import app.permission.snackbar.CameraPermissionRequester;
import app.core.settings.SystemPreferences;
import app.core.settings.ThemePreferences;
import app.core.settings.UserPreferences;
import app.scanner.ScannerLauncher;
import app.storage.migration.StorageMigrationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActHome allows the user to chose an app
 */

public class ActHome extends BaseActivity implements AppGridAdapter.GridActions, DeleteListener, UserStatusDialog.Listener {

    private final String logTag = ActHome.class.getSimpleName();

    /**
     * DrawerAdapter receives this buffer by reference in initViews. refreshAppList rewrites it in
     * place with setLength(0) and append, so the drawer shows the new count after its next
     * notifyDataSetChanged without needing a new adapter.
     */
    StringBuffer appCountText = new StringBuffer();
    /**
     * Holds the value from SyncBadgeHelper.getSyncDifference as text. Like appCountText, it is
     * refilled in place in refreshAppList and read by the drawer adapter.
     */
    StringBuffer appSizeText = new StringBuffer();
    RecyclerView drawerRecyclerView; // Declaring RecyclerView
    DrawerAdapter drawerAdapter; // Declaring Adapter For Recycler View
    RecyclerView.LayoutManager drawerLayoutManager; // Declaring Layout Manager as a linear
    GridLayoutManager gridLayoutManager; // Layout manager for app grid
    DrawerLayout drawerLayout; // Declaring DrawerLayout
    ActionBarDrawerToggle drawerToggle; // Declaring Action Bar Drawer Toggle
    /**
     * refreshAppList clears and refills this same list and then notifies appAdapter, which was
     * constructed from it in setupAppGrid, so the reference is created once in initViews and is
     * not reassigned after that.
     */
    ArrayList<AppInfo> appList;
    private String[] navigationTitles;
    private String[] navigationSubtitles;
    private int[] navigationIcons;
    private TextView organizationTitle;
    private ImageView organizationLogo;
    private Toolbar toolbar;
    private CardView searchCard;
    private ImageView searchIcon;
    private ImageView searchBackButton;
    private TextView myAppsLabel;
    private ConstraintLayout searchBarLayout;
    /**
     * Permission helper created with request code 111. onRequestPermissionsResult uses it to check
     * location and storage permissions, and checkScanPermissions uses it to trigger the request on
     * startup.
     */
    private BasicAccessPermissionRequester cameraPermission;
    /**
     * Camera permission helper created with request code 121. When that code is granted,
     * onRequestPermissionsResult retries the scan. onResume replaces this instance with one
     * anchored on the toolbar.
     */
    private CameraPermissionRequester qrScanPermission;
    private ImageView qrScanButton;
    private SearchView searchView;
    private AxListWithEmptyView appListView;
    private AppGridAdapter appAdapter;
    private RelativeLayout toolbarContainer;
    /**
     * Stays null until onCreateOptionsMenu wraps the sync item's action view. startSyncAnimation
     * and stopSyncAnimation check for null because receivers and onResume can call them before the
     * menu exists.
     */
    private ProgressIndicator syncStatusView;
    /**
     * Set by showSyncDialog and cleared to null by dismissSyncDialog, but only when the dialog was
     * actually showing.
     */
    private SyncStatusDialog syncProgressDialog;
    /**
     * The single API client behind the account-settings fetch, logout and user-status change
     * requests.
     */
    private ApiService syncController = new ApiServiceImpl();
    /**
     * Holds the target that applies the loaded cover bitmap to toolbarContainer. It is replaced on
     * each loadOrgBranding call that takes the cover-image branch.
     */
    private ImageLoader.BitmapTarget logoLoadCallback;
    private MenuItem syncMenuItem;
    private Button userStatusButton;
    /**
     * Set in onActivityResult when a scanned non-JSON string is typed into the search box.
     * openPendingApp consumes it once the filter leaves exactly one tile.
     */
    private boolean pendingQrOpen;
    /**
     * The app whose QR scan is in flight. onActivityResult rejects scanned JSON whose "aid"
     * differs from this value.
     */
    private int pendingAppId;
    /**
     * Starts true, but initViews overwrites it with the inverse of the logged-in onboarding flag.
     * refreshAppList uses it to open a lone app once and then clears it.
     */
    private boolean autoOpenPending = true;
    /**
     * retryFailedApps sets this false so showSyncDialog returns early. The app-sync completed and
     * failed callbacks set it back to true.
     */
    private boolean syncDialogEnabled = true;
    /**
     * Registered in registerReceivers for the app-published, app-updated, clear-data and
     * notification actions. Each override lets the base class handle the intent first and then
     * reloads the grid, including offline apps, and the drawer.
     */
    private BroadcastReceiver notificationReceiver = new NotificationReceiver() {
        @Override
        protected void onBroadcastFillForm(Intent notificationIntent) {
            super.onBroadcastFillForm(notificationIntent);
            refreshAppList(true);
            refreshHomeData();
        }

        @Override
        protected void onAssignTaskFillFormCompleted(Intent notificationIntent) {
            super.onAssignTaskFillFormCompleted(notificationIntent);
            refreshAppList(true);
            refreshHomeData();
        }

        @Override
        protected void onTaskUpdated(Intent notificationIntent) {
            super.onTaskUpdated(notificationIntent);
            refreshAppList(true);
            refreshHomeData();
        }
    };
    /**
     * Registered in registerReceivers for the sync-status action. Its overrides keep the sync
     * animation, the progress dialog and the grid in step with the sync state reported in each
     * broadcast.
     */
    private BroadcastReceiver syncStatusReceiver = new SyncStatusReceiver() {
        // After a successful app sync, the grid and drawer are reloaded and the dialog is enabled
        // again, so the next manual sync can show progress.
        @Override
        protected void onAppSyncCompleted(Intent broadcastIntent) {
            super.onAppSyncCompleted(broadcastIntent);
            refreshAppList(true);
            refreshHomeData();
            stopSyncAnimation();
            enableSyncDialog();
        }

        // Failure path: the dialog is enabled again and closed, the grid is reloaded, and the
        // ApiException carried in the broadcast extra is passed to handleSyncError.
        @Override
        protected void onAppSyncFailed(Intent broadcastIntent) {
            super.onAppSyncFailed(broadcastIntent);
            enableSyncDialog();
            dismissSyncDialog();
            stopSyncAnimation();
            refreshAppList(true);
            refreshHomeData();

            ApiException ex = (ApiException) broadcastIntent.getSerializableExtra("com.cysavex.extras.SYNC_FAIL_AX_ERROR_OBJECT");
            handleSyncError(ex);
        }

        // While an app sync is in progress, the dialog is closed and the spinner stopped. Nothing
        // is reloaded at this point.
        @Override
        protected void onAppSyncInProgress(Intent broadcastIntent) {
            super.onAppSyncInProgress(broadcastIntent);
            dismissSyncDialog();
            stopSyncAnimation();
        }

        // Unlike the app-sync failure path, a data-sync failure does not reload the grid or
        // re-enable the dialog. It only closes the dialog, stops the spinner and routes the error.
        @Override
        protected void onDataSyncFailed(Intent broadcastIntent) {
            super.onDataSyncFailed(broadcastIntent);
            dismissSyncDialog();
            stopSyncAnimation();
            Logger.debug("Dialog", "ActHome dataSync Failed");


            ApiException ex = (ApiException) broadcastIntent.getSerializableExtra("com.cysavex.extras.SYNC_FAIL_AX_ERROR_OBJECT");
            handleSyncError(ex);

        }

        // updateSyncIndicator reads the running flag from SyncService instead of assuming a sync
        // has started.
        @Override
        protected void onDataSyncStarted(Intent intent) {
            super.onDataSyncStarted(intent);
            updateSyncIndicator();
        }

        // Reloads the grid, including offline apps, and the drawer.
        @Override
        protected void onDismissSyncDialog(Intent broadcastIntent) {
            super.onAppSyncCompleted(broadcastIntent);
            refreshAppList(true);
            refreshHomeData();
        }

        // Updates only the tiles whose ids appear in the broadcast, using the adapter's
        // id-to-position map, instead of reloading the whole list. Example: ids [7, 9] with
        // positions {7: 0} mark tile 0 "downloaded" and skip 9, which may be filtered out or
        // absent.
        @Override
        protected void onAppSyncDownloadedApps(Intent broadcastIntent) {
            super.onAppSyncDownloadedApps(broadcastIntent);

            ArrayList<Integer> downloadedApps = broadcastIntent
                    .getIntegerArrayListExtra("com.cysavex.extras.CURRENT_SYNC_DOWNLOADED_APP_IDS");

            // A broadcast without the id list changes nothing.
            if (downloadedApps == null) {
                return;
            }

            for (Integer appId : downloadedApps) {
                if (appAdapter.getPositions().containsKey(appId)) {
                    int appIndex = appAdapter.getPositions().get(appId);
                    appAdapter.getItem(appIndex).setDownloadStatus("downloaded");
                    appAdapter.notifyItemChanged(appIndex);
                    Logger.debug(logTag, "Updating app: " + appId);
                }
            }
            Logger.debug(logTag, "Downloaded apps : " + downloadedApps);
        }

        // Forwards the broadcast to InAppReviewHelper so the review request runs from this
        // activity.
        @Override
        protected void onInAppReview(Intent broadcastIntent) {
            super.onInAppReview(broadcastIntent);
            Cysavex.saveLog("Review broadcast received in ActHome");
            InAppReviewHelper.requestInAppReview(ActHome.this);
        }

        // A badge update triggers the same full reload as the other refresh callbacks.
        @Override
        protected void onSyncBadgesUpdate(Intent broadcastIntent) {
            super.onSyncBadgesUpdate(broadcastIntent);
            refreshAppList(true);
            refreshHomeData();
        }
    };

    /**
     * Installed as the adapter's result callback in setupAppGrid. Whenever the adapter reports
     * results, openPendingApp checks whether a QR-driven search left a single tile to open.
     */
    Callback<ArrayList<AppInfo>> appListLoadedListener = results -> openPendingApp();

    /**
     * Swaps the button background between the available and unavailable drawables. It does nothing
     * if the button has not been bound yet.
     */
    private void setUserStatusIcon(boolean statusAvailable) {
        if (userStatusButton != null) {
            if (statusAvailable) {
                userStatusButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_user_available, null));
            } else {
                userStatusButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_user_unavailable, null));
            }
        }
    }

    /**
     * Makes the toolbar spinner match SyncService's running flag, whichever direction that
     * requires.
     */
    private void updateSyncIndicator() {
        if (SyncService.isSyncRunning()) {
            startSyncAnimation();
        } else {
            stopSyncAnimation();
        }
    }

    /**
     * Must run after initViews has bound every view it touches, which is why initViews calls it
     * last.
     */
    private void setupListeners() {

        // Submitting only clears focus and returns true to mark the event handled. Filtering
        // happens on every text change, which returns false.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterApps(newText);
                return false;
            }
        });


        // The query is cleared with submit set to true, so the grid is unfiltered before the
        // scanner opens.
        qrScanButton.setOnClickListener(v -> {
            if (searchView != null) {
                searchView.setQuery("", true);
            }
            launchQrScan();
        });

        // The search icon and the back arrow both toggle the bar. Whichever is tapped, the
        // direction comes from the card's current visibility.
        searchIcon.setOnClickListener(v -> animateSearchBar(!isSearchBarVisible(), null));

        searchBackButton.setOnClickListener(v -> animateSearchBar(!isSearchBarVisible(), null));

    }

    /**
     * Reads the stored status string. Only an exact "available" shows the available icon. On a
     * custom OS the button is hidden whatever the status is.
     */
    private void refreshUserStatus() {
        UserPreferences mUserPref = new UserPreferences(this);
        if (userStatusButton != null) {
            String status = mUserPref.getUserStatus();
            boolean statusBool = status.equals("available");
            setUserStatusIcon(statusBool);
            if (AppHelpers.isCustomOs()) {
                userStatusButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the three-column grid and its empty-state view with a description and image but no
     * floating button, then attaches an adapter built from appList.
     */
    private void setupAppGrid() {
        gridLayoutManager = new GridLayoutManager(this, 3);
        appListView.setLayoutManager(gridLayoutManager);

        appListView.showEmptyViewWithDescription("",
                getString(R.string.empty_screen_apps_description),
                "", R.drawable.ic_empty_box);

        appListView.getEmptyView().getFabButton().hide();

        // allocate the adapter : Contains the List of App Elements
        appAdapter = new AppGridAdapter(this, appList);
        appAdapter.setResultCallback(appListLoadedListener);
        appListView.setAdapter(appAdapter);
    }

    /**
     * Applies the organization name and logo, where the logo URL is API_BASE plus the theme icon
     * path and the launcher drawable is the fallback. Background type "G" paints a gradient from
     * the two theme colors; any other type loads the cover image.
     */
    private void loadOrgBranding() {
        UserSession session = UserSession.loadSession(this);
        organizationTitle.setText(session.getOrganization());
        ImageLoader imageLoader = ImageLoader.getInstance();
        ThemePreferences themePref = new ThemePreferences(this);
        imageLoader.loadUrlInto(AppHelpers.API_BASE + themePref.getIcon(),
                R.drawable.ic_launcher_svg,
                organizationLogo);

        if ("G".equals(themePref.getBackgroundType())) {
            int startColor;
            int endColor;

            // If either color fails to parse, because it is malformed or missing, both are
            // replaced by the fixed fallback pair. A good start color is never mixed with a
            // fallback end color.
            try {
                startColor = Color.parseColor(themePref.getColor1());
                endColor = Color.parseColor(themePref.getColor2());
            } catch (Exception ex) {
                startColor = Color.parseColor("#94a0bb");
                endColor = Color.parseColor("#20278f");
            }

            int[] colors = new int[]{startColor, endColor};
            // The gradient runs from bottom-left to top-right. An alpha of 250 out of 255 leaves
            // it almost fully opaque.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
            gradientDrawable.setAlpha(250);
            ViewBackgrounds.setBackground(toolbarContainer, gradientDrawable);

        } else {
            // The cover bitmap gets the same 250 alpha as the gradient. If loading fails, the
            // container keeps whatever background it already had.
            logoLoadCallback = new ImageLoader.BitmapTarget() {
                @Override
                public void onImageLoaded(Bitmap resource) {
                    Drawable background = new BitmapDrawable(resource);
                    background.setAlpha(250);
                    ViewBackgrounds.setBackground(toolbarContainer, background);
                }

                @Override
                public void onImageFailed(Drawable errorDrawable) {

                }

            };

            imageLoader.loadUrlIntoTarget(AppHelpers.API_BASE + themePref.getCover(),
                    R.drawable.org_pic_placeholder,
                    logoLoadCallback);

        }
    }

    /**
     * Retrying from this dialog calls logout(false), which keeps local app data. The -5 error
     * branch of logout leads here.
     */
    private void showLogoutFailedDialog() {
        AppHelpers.showConfirmDialog(
                this,
                R.string.label_sync_dialog_status_logout_failed_title,
                R.string.label_sync_dialog_status_logout_failed_description,
                R.string.label_sync_dialog_retry_button_text,
                R.string.label_sync_dialog_cancel_button_text,
                false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout(false);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Retrying from this dialog calls logout(true), which asks for data deletion. The -6 error
     * branch of logout leads here.
     */
    private void showDataSyncFailedDialog() {
        AppHelpers.showConfirmDialog(
                this,
                R.string.label_sync_dialog_status_data_sync_failed_title,
                R.string.label_sync_dialog_status_data_sync_failed_description,
                R.string.label_sync_dialog_retry_button_text,
                R.string.label_sync_dialog_cancel_button_text,
                false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout(true);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * The message is the confirmation text followed by a blank line and "Reason: " with the error
     * message. For example, an error message "Timeout" ends the text with "Reason: Timeout". The
     * positive button calls logout(false).
     */
    private void showSyncErrorDialog(ApiException error) {


        String developerReason = getString(R.string.label_sync_dialog_status_logout_confirmation_description)
                + "\n\nReason: " + error.getMessage();


        DialogInterface.OnClickListener logoutClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout(false);
            }
        };

        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };



        AppHelpers.showTitledConfirmDialog(
                this,
                getString(R.string.label_sync_dialog_status_data_sync_failed_title),
                developerReason,
                R.string.label_sync_dialog_status_logout_title,
                R.string.label_sync_dialog_cancel_button_text,
                false,
                logoutClickListener,
                cancelClickListener);
    }

    /**
     * @param visible : boolean if the search and qr code icons have to be hidden or show
     */
    private void setSearchIconsVisible(boolean visible) {

        // GONE rather than INVISIBLE, so hidden icons free their space in the toolbar layout.
        searchIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        qrScanButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * This dialog lets the user know that the app is still being cached.
     */
    private void showCachingInProgressDialog() {
        // The only button is a dismissing OK. openAppById shows this for apps whose status is
        // still "not_downloaded".
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_caching_in_progress_title);
        builder.setMessage(R.string.dialog_caching_progress_explanation_msg);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Search and QR icons appear only when there are more than 10 apps: 10 keeps them hidden, 11
     * shows them. When shown, a non-blank query is applied again so a reload does not drop the
     * current filter.
     */
    private void updateSearchVisibility() {

        if (appList == null) {
            return;
        }

        if (appList.size() > 10) {
            setSearchIconsVisible(true);
            if (searchView != null && !CommonUtils.isBlank(searchView.getQuery().toString())) {
                filterApps(searchView.getQuery().toString());
            }
        } else {

            setSearchIconsVisible(false);

        }
    }

    /**
     * The card slides horizontally by the search layout's width minus the icon width and the
     * icon's horizontal margins. For example, a 1000 px layout, a 48 px icon and 32 px of margins
     * give 920 px. Showing animates 920 to 0 and hiding animates 0 to 920, each linear over 300
     * ms.
     */
    private void animateSearchBar(final boolean shouldShow, final VisibilityCallback callback) {

        float searchIconWidth = ViewUtils.getViewWidth(searchIcon);
        float viewMargin = ViewUtils.getHorizontalMargins(searchIcon);

        float totalTranslationX = searchBarLayout.getWidth() - (viewMargin + searchIconWidth);

        ValueAnimator growAnimator = ObjectAnimator.ofFloat(searchCard,
                "translationX", totalTranslationX, 0);

        growAnimator.setDuration(300);
        growAnimator.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet;

        if (shouldShow) {

            // The card is made visible before the slide starts so the motion can be seen. On
            // collapse it is set to GONE only in the end listener, after the slide finishes.
            searchCard.setVisibility(View.VISIBLE);
            animatorSet = new AnimatorSet();

            animatorSet.playTogether(growAnimator);
            animatorSet.start();

        } else {
            // We want to collapse back, so reverse the previous ObjectAnimator
            animatorSet = new AnimatorSet();

            ValueAnimator shrinkAnimator = ObjectAnimator.ofFloat(searchCard,
                    "translationX", 0, totalTranslationX);

            shrinkAnimator.setDuration(300);
            shrinkAnimator.setInterpolator(new LinearInterpolator());

            animatorSet.playTogether(shrinkAnimator);
            animatorSet.start();
        }

        // Starts the label fade at the beginning of the animation, not at its end. Hiding the bar
        // fades "My apps" in, and showing the bar fades it out.
        setSearchBackVisible(!shouldShow);

        // Order at the end of the animation: collapsing hides the card, clears the query and hides
        // the keyboard, while expanding focuses the search box and toggles the keyboard. The icon
        // then fades, and the callback runs last, so onHidden sees an unfiltered grid.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);

                if (!shouldShow) {
                    searchCard.setVisibility(View.GONE);
                    myAppsLabel.setVisibility(View.VISIBLE);
                    searchView.setQuery("", true);
                    AppHelpers.hideKeyboard(ActHome.this, searchView);
                } else {
                    searchView.requestFocus();
                    AppHelpers.toggleKeyboard(ActHome.this);
                }

                animateSearchIcon(!shouldShow);

                if (callback != null) {
                    if (shouldShow) {
                        callback.onShown();
                    } else {
                        callback.onHidden();
                    }
                }
            }
        });
    }

    /**
     * true fades the search icon in and false fades it out.
     */
    private void animateSearchIcon(boolean iconShowing) {
        if (iconShowing) {
            FadeAnimator.fadeIn(searchIcon).start();
        } else {
            FadeAnimator.fadeOut(searchIcon).start();
        }
    }

    /**
     * A new dialog is created on every call and replaces the field. Nothing is shown while
     * retryFailedApps has the dialog disabled.
     */
    private void showSyncDialog() {

        if (!syncDialogEnabled) {
            return;
        }

        // isShowing() is checked on the newly created instance before show() is called.
        syncProgressDialog = SyncStatusDialog.create(this);
        if (!syncProgressDialog.isShowing()) {
            syncProgressDialog.show();
        }
    }

    /**
     * Without camera permission this only makes the request. The 121 result in
     * onRequestPermissionsResult then calls launchQrScanPermission, which opens the scanner.
     */
    private void launchQrScan() {
        if (!qrScanPermission.hasPermissions()) {
            qrScanPermission.requestPermissions();
        } else {
            // Open the QR scanner
            ScannerLauncher.startBarcodeQrScannerFromActivity(this);
        }
    }

    private void launchQrScanPermission() {
        if (!qrScanPermission.hasPermissions()) {
            qrScanPermission.requestPermissions();
        } else {
            // Open the QR scanner
            ScannerLauncher.startBarcodeQrScannerFromActivity(this);
        }
    }

    /**
     * Always asks cameraPermission to request access. If storage access is already granted and
     * legacy storage exists, the migration starts right away. onRequestPermissionsResult repeats
     * the same storage check after each result.
     */
    private void checkScanPermissions() {

        cameraPermission.requestPermissions();

        if (cameraPermission.hasStoragePermissions()) {
            // Migrate existing storage if required
            if (StorageMigrationHelper.isLegacyStorageExists()) {
                StorageMigrationHelper.startMigration();
            }
        }
    }

    private void startSyncAnimation() {
        if (syncStatusView != null) {
            syncStatusView.start();
        }
    }

    /**
     * A running sync only brings up the progress dialog. Otherwise the starter first tries a Wi-Fi
     * sync. If that is declined, the user confirms and a full sync is attempted, and a false
     * result from that shows the no-internet dialog.
     */
    private void startSyncIfAllowed() {

        if (SyncService.isSyncRunning()) {
            showSyncDialog();
            return;
        }

        SyncStarter syncStarter = new SyncStarter();
        // When startFullSyncOnWifi returns true, the dialog and spinner appear only if the device
        // is online. Offline, the no-internet dialog is shown instead.
        if (syncStarter.startFullSyncOnWifi()) {

            if (AppHelpers.isNetworkConnected()) {
                showSyncDialog();
                startSyncAnimation();
            } else {
                DialogFactory.showNoInternetDialog(this);
            }

        } else {
            DialogFactory.showSyncConfirmDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SyncStarter syncStarter = new SyncStarter();
                    boolean sync = syncStarter.startFullSync();
                    if (!sync) {
                        DialogFactory.showNoInternetDialog(ActHome.this);
                    } else {
                        showSyncDialog();
                        startSyncAnimation();
                    }
                }
            });
        }

    }


    private void stopSyncAnimation() {

        if (syncStatusView != null) {
            syncStatusView.stop();
        }
    }

    /**
     * Looks up the app and, if it exists, posts an app-deleted notification for it through
     * NotificationHelper. An unknown id does nothing. The database is closed before that check.
     */
    private void cancelAppNotification(int appId) {

        AndromedaDataManager dbPortal = new AndromedaDataManager(this);
        dbPortal.initCacheHelper();
        AppInfo app = dbPortal.getApp(appId);
        dbPortal.close();

        if (app == null) {
            return;
        }

        NotificationHelper notiHelper = new NotificationHelper(this);
        notiHelper.addAppDeletedNotification(app);

    }

    /**
     * Needs a network connection. Suppresses the sync dialog, resets tiles that are "failed" in
     * the database to "not_downloaded", and then runs syncApps.
     */
    private void retryFailedApps() {
        if (!AppHelpers.isNetworkConnected()) {
            DialogFactory.showNoInternetDialog(this);
            return;
        }

        disableSyncDialog();

        AndromedaDataManager dbPortal = new AndromedaDataManager(this);
        dbPortal.initCacheHelper();
        // Ids of failed apps that are not present in the adapter's position map, for example
        // because they are filtered out, are skipped.
        List<Integer> failedAppIds = dbPortal.getAppIdsByStatus("failed");
        for (Integer appId : failedAppIds) {
            if (appAdapter.getPositions().containsKey(appId)) {
                int appIndex = appAdapter.getPositions().get(appId);
                appAdapter.getItem(appIndex).setDownloadStatus("not_downloaded");
                appAdapter.notifyItemChanged(appIndex);
                Logger.debug(logTag, "Updating Failed app: " + appId);
            }
        }

        // The reset of every item happens only when no search query is active, so a filtered view
        // keeps its per-tile updates.
        if (searchView != null && CommonUtils.isBlank(searchView.getQuery().toString())) {
            setAllAppsStatus("not_downloaded");
        }

        dbPortal.close();

        syncApps();
    }


    /**
     * The dialog is dismissed before super.onDestroy so it is not left attached to a window that
     * is being destroyed.
     */
    @Override
    protected void onDestroy() {
        dismissSyncDialog();
        super.onDestroy();
    }

    private void disableSyncDialog() {
        syncDialogEnabled = false;
    }

    /**
     * Pairs with registerReceivers in onResume. onPause calls it, so broadcasts reach this screen
     * only while it is in the foreground.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    private void enableSyncDialog() {
        syncDialogEnabled = true;
    }

    /**
     * If the app exists, tracks a raw analytics event with its id, name, major and minor versions
     * and account id. A missing app tracks nothing. The manager is closed on both paths, and a
     * JSON error is only printed.
     */
    private void logAppOpened(int appId) {
        AndromedaDataManager dbManager = new AndromedaDataManager(Cysavex.getContext());
        dbManager.initCacheHelper();
        AppInfo app = dbManager.getApp(appId);
        if (app != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(AnalyticsKeys.appId, app.getAppId());
                jsonObject.put(AnalyticsKeys.appName, app.getName());
                jsonObject.put(AnalyticsKeys.appVersion, app.getVersion());
                jsonObject.put(AnalyticsKeys.appMinorVersion, app.getAppMinVersion());
                jsonObject.put(AnalyticsKeys.appAccountId, app.getAccountId());
                AnalyticsTracker.getInstance().trackRawEvent(jsonObject);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        dbManager.close();
    }

    private void exitApp() {
        // API 16 to 20 call finishAffinity, and API 21 and above call finishAndRemoveTask, which
        // also removes the task from recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finishAffinity();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
    }

    /**
     * Changes the status on every model object the adapter returns, without notifying the adapter.
     * A null item list returns immediately.
     */
    private void setAllAppsStatus(String status) {
        if (appAdapter.getAllItems() == null) {
            return;
        }

        for (AppInfo app : appAdapter.getAllItems()) {
            app.setDownloadStatus(status);
        }
    }

    /**
     * Hands the text to the adapter's Filter, which filters asynchronously. Results arrive through
     * the adapter and can trigger appListLoadedListener.
     */
    private void filterApps(String newText) {
        appAdapter.getFilter().filter(newText);
    }

    /**
     * Runs only for task users. Offline, it shows the stored status. Online, it fetches account
     * settings and stores the status from the response; on error it falls back to the stored
     * value.
     */
    private void checkUserStatus() {

        UserPreferences userPref = new UserPreferences(Cysavex.getContext());

        if (!userPref.isTaskUserAvailable()) {
            return;
        }

        if (!AppHelpers.isNetworkConnected()) {
            refreshUserStatus();
        } else {
            String tag = UUID.randomUUID().toString();

            // The tag is a fresh random UUID for each request. The search-string argument is
            // empty.
            syncController.getAccountSettings("", tag, new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
                @Override
                public void handleResult(JSONObject result) {
                    updateUserStatus(result);
                }

                @Override
                public void handleError(ApiException ex) {
                    refreshUserStatus();
                }

                @Override
                public ApiException mapError(ApiException ex) {
                    return null;
                }

                @Override
                public JSONObject mapResult(JSONObject resultObject) {
                    return resultObject;
                }
            });
        }
    }

    /**
     * Ids of 0 or less are ignored. 0 is the default onNewIntent uses when the intent carries no
     * app id.
     */
    private void confirmDeleteApp(int appId) {

        if (appId <= 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The app-deleted notification is posted before the dialog is shown. Pressing OK cancels
        // it by the same app id and the "app_deleted" tag.
        cancelAppNotification(appId);

        Context context = this;
        builder.setPositiveButton("OK", (dialog, which) -> {
            BaseNotification.cancelNotification(context, appId, "app_deleted");

            //Delete app from db
            AndromedaDataManager dbManager = new AndromedaDataManager(context);
            dbManager.initCacheHelper();
            // deleteApp returns the number of deleted rows. The forms are removed whether or not
            // the app row existed.
            int appDeleted = dbManager.deleteApp(appId);
            dbManager.deleteAppForms(appId);
            dbManager.close();

            // Data cleanup and tile removal happen only if an app row was actually deleted. The
            // tile is taken out of appList at the index held in the adapter's position map.
            if (appDeleted > 0) {

                dbManager.deleteAppData(appId);

                if (appAdapter.getPositions().containsKey(appId)) {
                    int appIndex = appAdapter.getPositions().get(appId);
                    appList.remove(appIndex);
                    appAdapter.notifyItemRemoved(appIndex);
                }

                Toast.makeText(context, "App Deleted", Toast.LENGTH_SHORT).show();
            }

        });
        builder.setNegativeButton(R.string.title_cancel, null);
        builder.setMessage(R.string.msg_app_will_be_deleted);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Status code -11 is ignored. Every other code goes to ErrorHandler.handleCommonError.
     */
    private void handleSyncError(ApiException ex) {
        // error code -11 needs no handling
        if (ex.getStatusCode() == -11) {
            return;
        }

        ErrorHandler.handleCommonError(ex, this);
    }

    /**
     * Maps the server's user_status onto the stored strings: 1 becomes "available", and any other
     * value becomes "unavailable", including a missing key because optInt then returns 0.
     */
    private void updateUserStatus(JSONObject result) {
        String userStatus;
        if (result.optInt("user_status") == 1) {
            userStatus = "available";
        } else {
            userStatus = "unavailable";
        }

        UserPreferences preferences = new UserPreferences(this);
        preferences.setUserStatus(userStatus);
        refreshUserStatus();
    }

    /**
     * Reloads the app from the database because the tapped AppInfo's download status may be stale.
     * Anything other than "downloaded" shows a toast and stops.
     */
    private void openApp(AppInfo app) {

        AndromedaDataManager appDb = new AndromedaDataManager(this);
        appDb.initCacheHelper();
        AppInfo latestApp = appDb.getApp(app.getAppId());


        if (!"downloaded".equals(latestApp.getDownloadStatus())) {
            ToastHelper.showShortToast(Cysavex.getContext(), "Please try again after app is completely downloaded.");
            appDb.close();
            return;
        }

        // Only published apps open here, through their launch form. Unpublished apps fall through
        // and do nothing. appDb is released by close() on every path out of this method.
        if (app.isPublished()) {
            // Recorded before the selection check, so a QR scan started from here can match its
            // "aid" against this app.
            pendingAppId = app.getAppId();
            // The launch form is the one whose id is stored in the app settings, and its metadata
            // decides whether a QR scan comes first.
            FormItem launchForm = appDb.getForm(app.getSettings().getFormId());
            FormSettings settings = new FormSettings(launchForm.getFormMeta());
            if (settings.getFormSelection() != null) {
                String selectionType = settings.getFormSelection().getType();
                if (selectionType != null && selectionType.equals("QRScanning")) {
                    launchQrScanPermission();
                    return;
                }
            }

            // Launches the app home with the app id, the launch form id and a flag set to true for
            // the direct shortcut.
            Intent intent = new Intent(ActHome.this, ActAppHomeNew.class);
            intent.putExtra("com.cysavex.extras.APP_ID", app.getAppId());
            intent.putExtra("com.cysavex.extras.formID", app.getSettings().getFormId());
            intent.putExtra("com.cysavex.extras.createAssetFromShortcutDirectly", true);
            logAppOpened(app.getAppId());
            startActivity(intent);
        }
        appDb.close();
    }

    /**
     * The field is cleared only when a showing dialog was dismissed. A dialog that was never shown
     * keeps its reference.
     */
    private void dismissSyncDialog() {

        if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
            syncProgressDialog.dismiss();
            syncProgressDialog = null;
        }

    }

    /**
     * Order matters. appList must exist before setupAppGrid builds the adapter, and both adapters
     * must exist before refreshAppList, which notifies them. Listeners are set up last, once every
     * view is bound.
     */
    private void initViews() {

        this.navigationTitles = getResources().getStringArray(R.array.navigation_title);
        this.navigationSubtitles = getResources().getStringArray(R.array.navigation_sub_title);
        TypedArray navigationIconArray = this.getResources().obtainTypedArray(R.array.navigation_icons_new);

        // The icon array has one more slot than there are titles. For example, 7 titles give 8
        // slots, and any slot not filled from the typed array stays 0.
        this.navigationIcons = new int[this.navigationTitles.length + 1];

        for (int i = 0; i < navigationIconArray.length(); i++) {
            int id = navigationIconArray.getResourceId(i, 0);
            this.navigationIcons[i] = id;
        }

        toolbar = (Toolbar) findViewById(R.id.toolBarActHome); // Attaching the layout to the toolbar object
        toolbarContainer = (RelativeLayout) findViewById(R.id.act_home_toolbar_container);

        setSupportActionBar(toolbar);

        UserSession session = UserSession.loadSession(this);

        userStatusButton = (Button) toolbar.findViewById(R.id.toggle_button_user_status);
        drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayoutActHome);  // Drawer object Assigned to the view

        this.organizationLogo = (ImageView) findViewById(R.id.organization_logo);
        this.organizationTitle = (TextView) findViewById(R.id.organization_title);

        drawerRecyclerView = (RecyclerView) findViewById(R.id.RecyclerViewDrawerActHome);

        appListView = (AxListWithEmptyView) findViewById(R.id.GridViewActHome);
        drawerRecyclerView = (RecyclerView) findViewById(R.id.RecyclerViewDrawerActHome); //List items of Drawer
        drawerRecyclerView.setHasFixedSize(true);
        searchCard = (CardView) findViewById(R.id.search_bar_home);
        searchIcon = (ImageView) findViewById(R.id.imageview_search_apps);
        searchBackButton = (ImageView) findViewById(R.id.imageview_search_back);
        searchBarLayout = (ConstraintLayout) findViewById(R.id.constraint_layout_search_apps);
        searchView = (SearchView) findViewById(R.id.searchBox);
        searchView.setIconifiedByDefault(false);
        myAppsLabel = (TextView) findViewById(R.id.textview_my_apps_label);
        qrScanButton = (ImageView) findViewById(R.id.ib_qrCodeScan);
        LinearLayout searchViewParent = (LinearLayout) findViewById(R.id.linear_layout_search_bar_parent);

        searchView.setQueryHint(getString(R.string.hint_search_apps));
        appList = new ArrayList<>();

        // Only task users get the status toggle. Offline, tapping it shows an information dialog
        // instead of the status sheet.
        if (new UserPreferences(Cysavex.getContext()).isTaskUserAvailable()) {
            userStatusButton.setOnClickListener(v -> {
                if (AppHelpers.isNetworkConnected()) {
                    showUserStatusSheet();
                } else {
                    AppHelpers.showInfoDialog(ActHome.this,
                            R.string.dialog_label_no_internet_title,
                            R.string.user_status_cannot_changed_without_internet,
                            R.string.ok);
                }
            });
        } else {
            userStatusButton.setVisibility(View.GONE);
        }

        // Must come before the drawer adapter and refreshAppList so that appAdapter exists when
        // the list loads.
        setupAppGrid();

        drawerAdapter = new DrawerAdapter(
                navigationSubtitles,
                navigationTitles,
                navigationIcons,
                session.getUserName(),
                appCountText,
                appSizeText,
                session.getEmail(),
                AppHelpers.API_BASE + session.getProfilePic(),
                this);       // Creating a layout Drawer adapter for adapter

        drawerRecyclerView.setAdapter(drawerAdapter); // Setting the adapter to RecyclerView

        drawerLayoutManager = new LinearLayoutManager(this);
        drawerRecyclerView.setLayoutManager(drawerLayoutManager); // Setting the layout Manager

        // drawer toggle activities
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Auto-open and the empty-list sync in loadAppsIfEmpty both depend on the same negated
        // onboarding login flag.
        autoOpenPending = !OnboardingState.isLoggedIn(this);

        drawerLayout.setDrawerListener(drawerToggle); // Drawer Listener set to the Drawer toggle
        drawerToggle.syncState();

        // Request codes 111 and 121 are how onRequestPermissionsResult tells these two requesters
        // apart. The QR requester is anchored on the decor view here and re-created on the toolbar
        // in onResume.
        cameraPermission = new BasicAccessPermissionRequester(this,
                toolbar,
                111);

        qrScanPermission = new CameraPermissionRequester(this,
                getWindow().getDecorView(),
                121);

        // Loads only the regular apps, without offline apps. If that leaves the grid empty,
        // loadAppsIfEmpty can start a sync.
        refreshAppList(false);
        loadAppsIfEmpty();
        checkScanPermissions();
        setupListeners();
    }

    /**
     * The card's visibility is the flag for whether the bar is open, because the collapse
     * animation sets it to GONE when it ends.
     */
    private boolean isSearchBarVisible() {
        return searchCard.getVisibility() == View.VISIBLE;
    }

    private boolean isSearchOrQrVisible() {
        return searchIcon.getVisibility() == View.VISIBLE || qrScanButton.getVisibility() == View.VISIBLE;
    }

    /**
     * With no network, the no-internet dialog is shown and nothing is cleared. deleteData is
     * passed to syncController.logout together with the installation id.
     */
    private void logout(final boolean deleteData) {

        // Offline, the dialog is shown and nothing is cleared or sent.
        if (!AppHelpers.isNetworkConnected()) {
            DialogFactory.showNoInternetDialog(this);
            return;
        }

        String requestTag = UUID.randomUUID().toString();

        // The progress dialog cannot be cancelled, so the user stays on it until the request calls
        // back.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Logging out please wait !!!");
        progressDialog.show();

        // mapResult clears local session data and returns the response. handleResult then stops
        // background work and moves to the login screen.
        syncController.logout(requestTag, InstallationId.getInstallationId(this), deleteData, new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
            @Override
            public void handleResult(JSONObject result) {
                finishLogout(result);
            }

            // If ErrorHandler.handleCommonError handles the error, nothing else happens. Otherwise
            // -6 opens the data-sync dialog, whose retry deletes data, and -5 opens the
            // logout-failed dialog, whose retry keeps data. Any other code shows the error dialog
            // and a toast, and a null error shows nothing.
            @Override
            public void handleError(ApiException error) {
                progressDialog.dismiss();
                AnalyticsTracker.getInstance().trackLogout(AnalyticsKeys.failed);
                if (ErrorHandler.handleCommonError(error, ActHome.this)) {
                    return;
                }
                if (error != null) {
                    if (error.getStatusCode() == -6) {
                        showDataSyncFailedDialog();
                    } else if (error.getStatusCode() == -5) {
                        showLogoutFailedDialog();
                    } else {
                        showSyncErrorDialog(error);
                        AppHelpers.showToast(ActHome.this, ActHome.this.getResources().getString(R.string.logoutFailed));
                    }
                }

            }

            @Override
            public ApiException mapError(ApiException ex) {
                return ex;
            }

            // Stops location tracking, form caching and storage migration, starts the login
            // screen, finishes this activity and then clears the system preferences.
            private void finishLogout(JSONObject result) {

                progressDialog.dismiss();
                LocationTrackingServiceHandler.stopService(ActHome.this);
                new FormCacheLauncher().stopCaching();

                StorageMigrationHelper.stopMigration();

                startActivity(new Intent(ActHome.this, ActLogin.class));
                finish();

                new SystemPreferences(Cysavex.getContext()).clear();
            }

            @Override
            public JSONObject mapResult(JSONObject resultObject) {

                clearSession(resultObject);

                return resultObject;
            }

            // Stops caching and then clears the user_prefs store. On a non-custom OS it also wipes
            // local data, either fully or only the session depending on the delete-on-logout flag.
            private JSONObject clearSession(JSONObject result) {
                new FormCacheLauncher().stopCaching();

                UserPreferences preferences = new UserPreferences(ActHome.this);
                // The flag is read before the user_prefs store is cleared below.
                boolean deleteData = preferences.isDeleteAppsOnLogout();
                boolean oldOS = !AppHelpers.isCustomOs();

                SharedPreferences mSharedPreferences = getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
                prefsEditor.clear();
                prefsEditor.apply();

                if (oldOS) {
                    if (deleteData) {

                        // Delete data from sqlite
                        if (!AndromedaDataManager.useRoomDb) {
                            // When the legacy store is in use, it is cleared and the static
                            // useRoomDb flag is switched on before SessionManager clears data.
                            AndromedaDataManager dbPortal = new AndromedaDataManager(ActHome.this);
                            dbPortal.initCacheHelper();
                            dbPortal.clearDatabase();
                            dbPortal.close();
                            AndromedaDataManager.useRoomDb = true;

                            SessionManager.clearAllData(ActHome.this);
                        } else {
                            SessionManager.clearAllData(ActHome.this);
                        }

                        // Set the need clean data pref as false //
                        new UserPreferences(ActHome.this).setClearData(false);

                    } else {
                        // Delete data from sqlite
                        if (!AndromedaDataManager.useRoomDb) {
                            AndromedaDataManager dbPortal = new AndromedaDataManager(ActHome.this);
                            dbPortal.initCacheHelper();
                            dbPortal.clearDatabase();
                            dbPortal.close();
                            AndromedaDataManager.useRoomDb = true;

                            SessionManager.clearSessionData(ActHome.this);
                        } else {
                            SessionManager.clearSessionData(ActHome.this);
                        }
                    }
                }

                // Forces the static flag off so the next manager opens the legacy store to look
                // for leftover apps. Each branch below sets the flag back to true.
                AndromedaDataManager.useRoomDb = false;

                AndromedaDataManager dbManager = new AndromedaDataManager(Cysavex.getContext());
                dbManager.initCacheHelper();
                List<AppInfo> appInfoList = dbManager.getStoredApps();
                // Leftover apps trigger a database clear, a full SessionManager wipe and a reset
                // of the clear-data preference. An empty or null list only restores the flag.
                if (appInfoList != null) {
                    if (appInfoList.size() > 0) {
                        dbManager.clearDatabase();
                        dbManager.close();

                        AndromedaDataManager.useRoomDb = true;
                        SessionManager.clearAllData(ActHome.this);
                        new UserPreferences(ActHome.this).setClearData(false);
                    } else {
                        AndromedaDataManager.useRoomDb = true;
                    }
                } else {
                    AndromedaDataManager.useRoomDb = true;
                }
                AnalyticsTracker.getInstance().trackLogout(AnalyticsKeys.success);
                return result;
            }

        });

    }

    /**
     * Any database version other than 34 runs initDatabase on the shared executor behind a dialog
     * that cannot be cancelled. The sync starts from the UI thread after that finishes. A matching
     * version starts the sync straight away.
     */
    private void syncApps() {
        //Check if the need to do migration exists
        int currentDbVersion = AndromedaDataManager.DatabaseHelper.getInstance().getDatabaseVersion();

        if (34 != currentDbVersion) {

            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Updating database. Please wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            Runnable task = new Runnable() {
                @Override
                public void run() {

                    AndromedaDataManager.DatabaseHelper.getInstance().initDatabase();

                    // The dialog and sync handling go back onto the UI thread because initDatabase
                    // ran on an executor thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            startSyncIfAllowed();
                        }
                    });

                }
            };

            ExecutorHolder.getExecutor().execute(task);

            return;
        }

        startSyncIfAllowed();
    }

    /**
     * Tracks a new-form event and opens the asset form through EventNavigator, using the form's
     * task access, asset form id and form id along with the scanned object id and data.
     */
    private void openAssetFormFromQr(FormItem formItem, String assetFormDataId, String assetFormObject) {

        AnalyticsTracker.getInstance().trackNewForm(formItem);

        EventNavigator.getInstance().openAssetForm(this,
                formItem.getTaskAccess(),
                formItem.getAssetFormId(),
                formItem.getFormId(),
                assetFormDataId,
                assetFormObject);
    }

    /**
     * Tracks a new-form event and opens the plain form with the scanned data string.
     */
    private void openFormFromQr(FormItem formItem, String formObject) {
        AnalyticsTracker.getInstance().trackNewForm(formItem);
        EventNavigator.getInstance().openForm(this, formItem.getFormId(), formObject);
    }

    /**
     * Opens the app only when a QR text search has left exactly one tile. For example, if a
     * scanned name filters the grid to one app, it opens. With two matches, pendingQrOpen stays
     * set for later results.
     */
    private void openPendingApp() {
        if (pendingQrOpen && (appAdapter.getItemCount() == 1)) {
            // The flag is cleared before onItemClick, so a result callback triggered while opening
            // cannot open the app a second time.
            pendingQrOpen = false;
            onItemClick(appAdapter.getItem(0).getAppId());
        }
    }

    private void registerReceivers() {
        IntentFilter syncStatus = new IntentFilter();
        syncStatus.addAction("com.cysavex.actions.SYNC_STATUS_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(syncStatusReceiver, syncStatus);

        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("com.cysavex.actions.APP_PUBLISHED");
        notificationFilter.addAction("com.cysavex.actions.APP_UPDATED");
        notificationFilter.addAction("com.cysavex.actions.APP_CLEAR_DATA");
        notificationFilter.addAction("com.cysavex.actions.NOTIFICATION_RECEIVED");
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, notificationFilter);
    }

    /**
     * Reloads the branding and pushes the session's email, user name and profile picture path into
     * the drawer adapter, then redraws the drawer.
     */
    private void refreshHomeData() {
        UserSession session = UserSession.loadSession(this);
        loadOrgBranding();
        drawerAdapter.setName(session.getEmail());
        drawerAdapter.setEmail(session.getUserName());
        drawerAdapter.setPlaceholder(session.getProfilePic());
        // Reload all the data in the drawer adapter
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when apps are already listed. Offline, it shows the no-internet dialog. Online,
     * it syncs only when the onboarding login flag is false.
     */
    public void loadAppsIfEmpty() {

        // Refresh only when the current list is empty
        if (appList.isEmpty()) {
            if (AppHelpers.isNetworkConnected()) {

                if (!OnboardingState.isLoggedIn(this)) {
                    syncApps();
                }

            } else {
                AppHelpers.showNoInternetDialog(this);
            }
        }
    }

    // Handles a click on a drawer item
    @Override
    public void onDeleted(int itemPosition) {

        // Position 1 only closes the drawer. Positions 2 to 5 open profile, notifications, tasks
        // and settings, with notifications also stopping location tracking. Position 6 confirms
        // logout with data deletion, and 7 confirms exit. Any other position is ignored.
        switch (itemPosition) {
            case 1: {
                drawerLayout.closeDrawers();
                break;
            }

            case 2: {
                drawerLayout.closeDrawers();
                startActivity(new Intent(this, MyProfile.class));
                break;
            }

            case 3: {
                drawerLayout.closeDrawers();
                startActivity(new Intent(this, ActNotifications.class));
                LocationTrackingServiceHandler.stopService(this);
                break;
            }
            case 4: {
                drawerLayout.closeDrawers();
                startActivity(new Intent(this, MyTasks.class));
                break;
            }
            case 5: {
                drawerLayout.closeDrawers();
                startActivity(new Intent(this, ActSettings.class));
                break;
            }
            case 6: {
                drawerLayout.closeDrawers();
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setIcon(R.drawable.ic_warning_yellow_24dp);
                builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(true);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.setTitle(R.string.logout_title);
                builder.setMessage(R.string.logout_warning_message);
                builder.show();

                break;
            }

            case 7: {
                drawerLayout.closeDrawers();
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setIcon(R.drawable.ic_warning_yellow_24dp);
                builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.setTitle(R.string.exit_app_title);
                builder.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The chosen status comes back through onStatusSelected, which this activity implements as the
     * dialog's listener.
     */
    public void showUserStatusSheet() {

        UserStatusDialog statusDialog = UserStatusDialog.newInstance();
        statusDialog.show(getSupportFragmentManager(), "change_user_status_bottom_sheet");
    }

    /**
     * true fades the "My apps" label in and false fades it out. animateSearchBar passes the
     * opposite of its show flag.
     */
    public void setSearchBackVisible(boolean searchBarShowing) {
        if (searchBarShowing) {
            FadeAnimator.fadeIn(myAppsLabel).start();
        } else {
            FadeAnimator.fadeOut(myAppsLabel).start();
        }
    }

    /**
     * Tracks the click and loads the app. The app must exist, because getApp's result is
     * dereferenced. A menu is shown only for unpublished apps whose form selection is QR scanning.
     */
    public void showAppShortcutMenu(View v, final int appId) {

        AnalyticsTracker.getInstance().trackAppStep(AnalyticsKeys.clicked, appId);
        AndromedaDataManager dbManager = new AndromedaDataManager(this);
        dbManager.initCacheHelper();
        final AppInfo app = dbManager.getApp(appId);
        dbManager.close();

        if (app.isPublished()) {
            // Published apps get no shortcut menu
            return;
        }

        AppSettings settings = new AppSettings(app.getHostAppMetadata());

        String selectionType = FormSelectionParser.getSelectionType(app);
        if (selectionType != null && selectionType.equals("QRScanning")) {
            final PopupMenu popup = new PopupMenu(this, v);
            popup.inflate(R.menu.menu_shortcuts);
            popup.getMenu().findItem(R.id.menu_item_shortcut_open).setVisible(true);
            // The "available offline" item appears only when the host app metadata enables offline
            // access.
            if (settings.isOfflineAccessEnabled()) {
                popup.getMenu().findItem(R.id.menu_item_available_offline).setVisible(true);
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_item_shortcut_open:
                            Intent intent = new Intent(ActHome.this, ActAppHomeNew.class);
                            intent.putExtra("com.cysavex.extras.APP_ID", appId);
                            logAppOpened(appId);
                            startActivity(intent);
                            break;
                        case R.id.menu_item_available_offline:
                            OfflineManager offlineManager = new OfflineManager();
                            // Downloads the app's records through OfflineManager with an empty
                            // success callback. A SecurityException is caught so the menu handler
                            // does not crash.
                            try {
                                offlineManager.downloadRecords(ActHome.this, app, 0, 0, true, false, new SuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                            } catch (SecurityException e) {

                            }
                            break;
                        case R.id.menu_item_shortcut_cancel:
                            popup.dismiss();
                            break;
                    }
                    // Returns false for every item, including after handling it.
                    return false;
                }
            });

            popup.show();

            // On API 18 and above, a spotlight overlay dims the root view to 0.6 around the tapped
            // tile once the popup is shown, and the dismiss listener removes it again.
            final ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        CommonUtils.clearOverlay(root);
                    }
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                CommonUtils.addSpotlightOverlay(root, 0.6f, v);
            }
        }
    }

    @Override
    public void onStatusSelected(String status) {

        // Only "available" maps to 1, and anything else is sent as 0.
        int userStatus = status.equals("available") ? 1 : 0;
        final UserPreferences userPrefs = new UserPreferences(this);

        String tag = UUID.randomUUID().toString();
        String userEmail = userPrefs.getUserEmail();

        // The request is sent with the stored user email and a fresh UUID tag.
        syncController.changeStatus(userEmail, userStatus, tag, new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {

            @Override
            public void handleResult(JSONObject result) {
                // The local status is updated only after the server accepts the change. A failure
                // leaves the stored value as it was and shows a toast.
                userPrefs.setUserStatus(status);
                refreshUserStatus();
                drawerAdapter.notifyDataSetChanged();
            }

            @Override
            public void handleError(ApiException error) {
                ToastHelper toastHelper = new ToastHelper(ActHome.this);
                toastHelper.showLongMessage("User status update failed please try again");
            }

            @Override
            public ApiException mapError(ApiException error) {
                return null;
            }

            @Override
            public JSONObject mapResult(JSONObject result) {
                return null;
            }
        });
    }

    /**
     * Clears the list and notifies the adapter first, then reloads the apps from the database,
     * adding offline apps when the argument is true. It then updates the two drawer counters, the
     * search icon visibility and the one-time auto-open.
     */
    public void refreshAppList(boolean refreshWithApps) {

        appList.clear();
        appAdapter.notifyDataSetChanged();

        AndromedaDataManager dbPortal = new AndromedaDataManager(this);
        dbPortal.initCacheHelper();
        appList.addAll(dbPortal.getApps());
        if (refreshWithApps) {
            List<AppInfo> appsOffline = dbPortal.getOfflineApps();
            if (appsOffline != null && appsOffline.size() > 0) {
                appList.addAll(appsOffline);
            }
        }

        dbPortal.close();
        // The pending-submission count is read after close() and reuses the same manager
        // instance.
        int decentCount = SyncBadgeHelper.countOfflineItems(this, dbPortal);

        appAdapter.notifyDataSetChanged();
        appCountText.setLength(0);
        appCountText.append(String.valueOf(decentCount));
        // The size value is computed from the refreshed appList and written into the shared buffer
        // for the drawer.
        int sizeMb = SyncBadgeHelper.getSyncDifference(this, appList);
        appSizeText.setLength(0);
        appSizeText.append(String.valueOf(sizeMb));
        drawerAdapter.notifyDataSetChanged();

        updateSearchVisibility();
        // With exactly one app and auto-open still pending, that app is opened through onItemClick
        // once. The flag is then cleared so later refreshes do not reopen it.
        if (appList.size() == 1 && autoOpenPending) {
            onItemClick(appList.get(0).getAppId());
            autoOpenPending = false;
        }
    }

    /**
     * The position argument is used as the app id throughout: for the lookup, for logging and as
     * the APP_ID extra.
     */
    public void openAppById(int position) {
        AnalyticsTracker.getInstance().trackAppStep(AnalyticsKeys.clicked, position);
        AndromedaDataManager dbManager = new AndromedaDataManager(this);
        dbManager.initCacheHelper();
        AppInfo clickedAppInfo = dbManager.getApp(position);
        dbManager.close();

        if (clickedAppInfo != null) {

            // A tap on a "failed" app while no sync is running starts the retry flow instead of
            // opening it.
            if (!SyncService.isSyncRunning() && "failed".equals(clickedAppInfo.getDownloadStatus())) {
                retryFailedApps();
                return;
            }

            if ("not_downloaded".equals(clickedAppInfo.getDownloadStatus())) {
                showCachingInProgressDialog();
                return;
            }

            ActionLogger.logAppClicked(position + "\n App Metadata: " + clickedAppInfo.getMainVersions());

            String selectionType = FormSelectionParser.getSelectionType(clickedAppInfo);
            // QR-selection apps record pendingAppId and go to the scanner. All other apps open
            // ActAppHomeNew directly.
            if (selectionType != null && selectionType.equals("QRScanning")) {
                pendingAppId = clickedAppInfo.getAppId();
                launchQrScanPermission();
            } else {
                Intent intent = new Intent(this, ActAppHomeNew.class);
                intent.putExtra("com.cysavex.extras.APP_ID", position);
                logAppOpened(position);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(final int position) {

        // If the search bar is open, it collapses first and the app opens in onHidden, after the
        // query has been cleared.
        if (isSearchBarVisible()) {
            animateSearchBar(false, new VisibilityCallback() {
                @Override
                public void onShown() {

                }

                @Override
                public void onHidden() {
                    openAppById(position);
                }
            });
        } else {
            openAppById(position);
        }
    }

    @Override
    protected void initOnCreate() {
        // initViews must run before onNewIntent, because the intent handling can call syncApps or
        // confirmDeleteApp, which depend on the bound views and adapters.
        initViews();
        onNewIntent(getIntent());
        ForegroundSyncReminder foregroundReminder = new ForegroundSyncReminder();
        foregroundReminder.show();
        checkUserStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 with RESULT_OK is handled here.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            String scanString = data.getStringExtra("resultString");
            if (CommonUtils.isBlank(scanString)) {
                AppHelpers.showToast(this, "No scan data received!");
                return;
            }


            // A scan that is not a JSON object is treated as search text. The bar is opened if the
            // icons are shown. Because animateSearchBar makes the card visible immediately, the
            // next check passes and the text is submitted with pendingQrOpen set.
            if (!CommonUtils.isValidJsonObject(scanString)) {

                if (isSearchOrQrVisible() && !isSearchBarVisible()) {
                    animateSearchBar(true, null);
                }

                if (isSearchBarVisible()) {

                    pendingQrOpen = true;
                    searchView.setQuery(scanString, true);
                    searchView.requestFocus();
                }

                return;
            }

            try {
                JSONObject mainJson = new JSONObject(scanString);

                // An "aid" must equal pendingAppId, otherwise a toast is shown. For example,
                // pendingAppId 12 with "aid" 15 stops here. Without an "aid" key the check is
                // skipped.
                if (mainJson.has("aid")) {
                    if (pendingAppId != mainJson.optInt("aid", 0)) {
                        ToastHelper.showShortToast(this, getString(R.string.error_app_not_found));
                        return;
                    }
                }

                if (mainJson.has("fid")) {
                    FormSubmitChecker.SubmitResult result = FormSubmitChecker.checkSubmitPermission(mainJson.getInt("fid"));
                    // Status 1 opens the form and status 0 shows the checker's message. Any other
                    // status does nothing.
                    if (result.status == 1) {
                        AndromedaDataManager dbManager = new AndromedaDataManager(this);
                        dbManager.initCacheHelper();
                        FormItem qrFormItem = dbManager.getForm(mainJson.getInt("fid"));
                        dbManager.close();
                        // A form of type "T" also needs "afoid" and opens as an asset form. Other
                        // found forms open as plain forms, and an unknown form id does nothing.
                        if (qrFormItem != null && "T".equals(qrFormItem.getFormType())) {

                            if (!mainJson.has("afoid")) {
                                ToastHelper.showShortToast(this, getString(R.string.error_asset_form_object_missing));
                                return;
                            }

                            logAppOpened(qrFormItem.getAssetFormId());
                            openAssetFormFromQr(qrFormItem,
                                    mainJson.optString("afoid", ""),
                                    mainJson.optString("data", ""));

                        } else if (qrFormItem != null) {
                            logAppOpened(qrFormItem.getAssetFormId());
                            openFormFromQr(qrFormItem, mainJson.optString("data", ""));
                        }
                    } else if (result.status == 0) {
                        ToastHelper.showShortToast(this, result.message);
                    }
                }
            } catch (JSONException e) {
                // Invalid JSON, or a "fid" that is not an integer, ends with the scan-a-valid-QR
                // toast.
                e.printStackTrace();
                ToastHelper.showShortToast(this, getString(R.string.error_please_scan_valid_qr_code));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_act_home, menu);

        // The action view intercepts taps on the sync item, so its click handler forwards them to
        // performIdentifierAction to reach onOptionsItemSelected.
        syncMenuItem = menu.findItem(R.id.action_sync_apps);

        // With no apps listed, the onboarding prompt points at the sync button.
        if (appList == null || appList.size() == 0) {
            OnboardingPrompts.showAppSyncPrompt(this, syncMenuItem.getActionView());
        }

        syncMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(syncMenuItem.getItemId(), 0);
            }
        });

        // The spinner can only be created once the action view exists, after which
        // updateSyncIndicator aligns it with the current sync state.
        syncStatusView = new ProgressIndicator(syncMenuItem.getActionView());
        updateSyncIndicator();

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A SYNC_NOW extra starts syncApps, cancels every notification from this app and skips the
        // action switch.
        boolean syncAtOnce = intent.getBooleanExtra("com.cysavex.extras.SYNC_NOW", false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (syncAtOnce) {
            syncApps();
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            return;
        }

        // A null action becomes an empty string, which matches no case in the switch.
        String action = intent.getAction() == null ? "" : intent.getAction();

        switch (action) {
            case "com.cysavex.actions.HANDLE_APP_DELETE_NOTIFICATION":
                int appId = intent.getIntExtra("com.cysavex.extras.APP_ID", 0);
                confirmDeleteApp(appId);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sync_apps) {
            AnalyticsTracker.getInstance().trackSyncStep(AnalyticsKeys.clicked);
            syncApps();
        }
        // The sync item is tracked and synced, and then every item, including the sync item, is
        // still passed to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers are removed here and added back in onResume, so a paused screen does not
        // reload on broadcasts.
        unregisterReceivers();
        stopSyncAnimation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After a 111 result with location granted, the inherited location client checks the
        // device location settings.
        if (requestCode == 111) {
            if (cameraPermission.hasLocationPermissions()) {
                mLocationClient.checkLocationSettings();
            }
        }

        if (requestCode == 121) {
            if (qrScanPermission.hasPermissions()) {
                launchQrScanPermission();
            }
        }

        // The storage-migration check runs for every request code, not only 111.
        if (cameraPermission.hasStoragePermissions()) {
            // Migrate existing storage if required
            if (StorageMigrationHelper.isLegacyStorageExists()) {
                StorageMigrationHelper.startMigration();
            }
        }
    }

    @Override
    protected void onResume() {

        // Data is reloaded and receivers registered before super.onResume. The QR requester is
        // re-created with the toolbar as its anchor.
        refreshHomeData();
        registerReceivers();
        refreshAppList(true);
        updateSyncIndicator();

        if (toolbar != null) {
            qrScanPermission = new CameraPermissionRequester(this,
                    toolbar,
                    121);
        }

        super.onResume();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_act_home;
    }

    /**
     * Same search-collapse ordering as onItemClick, but it opens the given AppInfo through
     * openApp.
     */
    @Override
    public void onOpenItem(final AppInfo appInfo) {

        if (isSearchBarVisible()) {
            animateSearchBar(false, new VisibilityCallback() {
                @Override
                public void onShown() {

                }

                @Override
                public void onHidden() {
                    openApp(appInfo);
                }
            });
        } else {
            openApp(appInfo);
        }
    }

    @Override
    public void onItemLongClick(View v, final int appId) {

        // On a non-custom OS, a long press on an unpublished app offers a hard refresh, which
        // marks it "failed" and resyncs. In every other case the shortcut menu is shown.
        if (!AppHelpers.isCustomOs()) {

            AndromedaDataManager dbPortal = new AndromedaDataManager(this);
            dbPortal.initCacheHelper();
            final AppInfo appInfo = dbPortal.getApp(appId);

            if (appInfo != null && !appInfo.isPublished()) {

                AppHelpers.showConfirmDialog(this,
                        R.string.dialog_draft_present_title,
                        R.string.dialog_hard_refresh_specific_app,
                        R.string.dialog_draft_present_yes,
                        R.string.dialog_draft_present_no,
                        true,
                        (dialog, which) -> {
                            Set<Integer> appIds = new HashSet<>();
                            appIds.add(appInfo.getAppId());
                            // close() runs only on the confirm path. If the dialog is
                            // dismissed, dbPortal is never released here.
                            dbPortal.setAppsStatus(appIds, "failed");
                            dbPortal.close();
                            syncApps();
                        },
                        null);
                return;
            }
        }

        showAppShortcutMenu(v, appId); // method to show menu icon
    }

    /**
     * animateSearchBar calls exactly one of these methods after its animation ends, depending on
     * the direction it was asked to go.
     */
    interface VisibilityCallback {

        void onShown();

        void onHidden();
    }
}
