/*
 * Static helpers that build and show the app's alert dialogs for connectivity, sync, session,
 * access, update, deletion and record-storage cases. Most take the context that hosts the dialog
 * and listeners for its buttons; a null listener leaves a button that only dismisses. Some button
 * actions are built in: opening the wireless settings, starting a full sync, clearing the session
 * and returning to login, opening the store page, or opening the settings screen.
 * showNoInternetErrorActivity needs no caller context and uses the application context instead.
 */
package app.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.cysavex.Acts.ActLogin;
import com.cysavex.Acts.ActSettings;
import com.cysavex.R;
import com.cysavex.Sync.handler.NoInternetConnectionErrorDialog;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.sync.SyncStarter;

import app.core.response.ApiException;

/**
 * The app's stock dialogs. Each builds and shows its dialog at once; listeners passed in run on
 * the positive (or, where two are given, the positive and negative) button.
 */
public class DialogFactory {

    /**
     * A plain notice with a single OK button that only closes it; buildSyncNowDialog falls back to
     * it when a sync cannot start.
     */
    public static void buildNoInternetDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_cannot_connect_to_internet)
                .setMessage(R.string.msg_please_check_your_internet_connection_and_try_again)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Same dialog as AppHelpers.showNoInternetDialog, with a button to the wireless settings.
     */
    public static void showNoInternetDialog(Context context) {
        // Delegates entirely to AppHelpers; nothing in this class builds this dialog.
        AppHelpers.showNoInternetDialog(context);
    }

    /**
     * The message comes from the caller; cancel only closes, and the positive button tries to open
     * the wireless settings screen.
     */
    public static void buildNoInternetSettingsDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_label_no_internet_title)
                .setMessage(message)
                .setNegativeButton(R.string.dialog_sync_error_cancel, null)
                .setPositiveButton(R.string.dialog_label_no_internet_view_network_settings, (dialog, which) -> openNetworkSettings(context))
                .show();
    }

    /**
     * For callers without an activity: starts the no-internet activity in a new task.
     */
    public static void showNoInternetErrorActivity() {
        Context context = Cysavex.getContext();
        Intent intent = new Intent(context, NoInternetConnectionErrorDialog.class);
        // The title, headline and details are resolved to strings here, so the activity gets plain
        // text extras rather than resource ids.
        intent.putExtra("com.cysavex.extras.TITLE", context.getString(R.string.dialog_label_no_internet_title));
        intent.putExtra("com.cysavex.extras.MESSAGE", context.getString(R.string.title_cannot_connect_to_internet));
        intent.putExtra("com.cysavex.extras.DETAILS", context.getString(R.string.msg_please_check_your_internet_connection_and_try_again));
        // NEW_TASK is needed to start an activity from the application context. SINGLE_TOP reuses
        // the screen if it is already on top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void openNetworkSettings(Context context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // Devices without a wireless settings screen get a toast instead of a crash.
            AppHelpers.showToast(context, "Try from Network settings");
        }
    }

    /**
     * Shown when the app is in offline mode and the user asks for a sync; the listener starts it.
     */
    public static void buildOfflineModeDialog(Context context, DialogInterface.OnClickListener syncListener) {
        new AlertDialog.Builder(context)
                .setTitle("Offline mode")
                .setMessage("You are in offline mode. Do you want to sync now anyway?")
                .setPositiveButton(R.string.dialog_data_sync_reminder_sync_now, syncListener)
                .setNegativeButton(R.string.dialog_data_sync_reminder_not_now, null)
                .show();
    }

    public static void showSyncConfirmDialog(Context context, DialogInterface.OnClickListener syncListener) {
        // Only an alias, since the confirm dialog is the offline-mode one.
        buildOfflineModeDialog(context, syncListener);
    }

    /**
     * Shown when offline mode is switched off: offers the full sync that offline mode held back.
     */
    public static void buildSyncNowDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Online mode")
                .setMessage("You are back in online mode. Do you want to sync now?")
                .setPositiveButton(R.string.dialog_data_sync_reminder_sync_now, (dialog, which) -> {
                    // When startFullSync returns false, the no-internet notice is shown on the
                    // same context.
                    if (!new SyncStarter().startFullSync()) {
                        buildNoInternetDialog(context);
                    }
                })
                .setNegativeButton(R.string.dialog_data_sync_reminder_not_now, null)
                .show();
    }

    /**
     * The server no longer knows the session: the user is logged out locally (the apps stay) and
     * sent to the login screen.
     */
    public static void buildUnauthorizedDialog(Context context) {
        // Back and outside taps cannot dismiss it, so the only way out is the login button.
        new AlertDialog.Builder(context)
                .setTitle("Session expired")
                .setMessage("Your session has been expired. Please login again.")
                .setCancelable(false)
                .setPositiveButton("Login", (dialog, which) -> {
                    // The logged-in flag is cleared before the session data and before login
                    // starts, so the login screen already sees the user as logged out.
                    SharedPreferences.Editor editor = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("isLoggedIn", false);
                    editor.apply();
                    SessionManager.clearSessionData(context);
                    Intent intent = new Intent(context, ActLogin.class);
                    // CLEAR_TASK together with NEW_TASK drops every screen of the task, so back
                    // cannot return to screens of the expired session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                })
                .show();
    }

    /**
     * Information only: the single OK button just closes it.
     */
    public static void buildForbiddenDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Forbidden")
                .setMessage("Unable to serve as you might not have access rights to requested resource")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * AX_ERR_108: this version is no longer served; the button opens the app's store page.
     */
    public static void buildForceUpdateDialog(Context context, ApiException error) {
        // Title and message come from the server error; the dialog cannot be cancelled, so only
        // Update leaves it.
        new AlertDialog.Builder(context)
                .setTitle(error.getTitle())
                .setMessage(error.getMessage())
                .setCancelable(false)
                .setPositiveButton("Update", (dialog, which) -> {
                    String packageName = context.getPackageName();
                    try {
                        // The store app's details page is tried first. Without a store app to
                        // handle it, the same package is opened as a web page in the browser.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                })
                .show();
    }

    /**
     * AX_ERR_115: the page count (ptc) of the stored apps differs from the server's; the button
     * opens the settings with the hard refresh highlighted.
     */
    public static void buildPtcMismatchDialog(Context context, ApiException error) {
        new AlertDialog.Builder(context)
                .setTitle(error.getTitle())
                .setMessage(error.getMessage())
                .setNegativeButton(R.string.title_cancel, null)
                .setPositiveButton("Hard refresh", (dialog, which) -> {
                    Intent intent = new Intent(context, ActSettings.class);
                    // The extra carries the hard refresh button's view id, so the settings screen
                    // knows which control to highlight.
                    intent.putExtra(ActSettings.highlightExtraKey, R.id.btn_hard_refresh);
                    context.startActivity(intent);
                })
                .show();
    }

    public static void buildDeleteDialog(Context context, DialogInterface.OnClickListener deleteListener, String name) {
        // For a name "Site A" the message reads "Do you want to delete Site A?".
        buildDeleteDialogWithMessage(context, deleteListener, "Do you want to delete " + name + "?");
    }

    public static void buildDeleteDialogWithMessage(Context context, DialogInterface.OnClickListener deleteListener, String message) {
        // Delete runs the caller's listener; cancel only closes.
        new AlertDialog.Builder(context)
                .setTitle("Delete")
                .setMessage(message)
                .setPositiveButton("Delete", deleteListener)
                .setNegativeButton(R.string.title_cancel, null)
                .show();
    }

    /**
     * AX_ERR_116: the record is locked as someone's draft; the listener retries the download.
     */
    public static void buildDraftLockedDialog(Context context, DialogInterface.OnClickListener retryListener, ApiException error) {
        // Title and message come from the error; cancel only closes.
        new AlertDialog.Builder(context)
                .setTitle(error.getTitle())
                .setMessage(error.getMessage())
                .setPositiveButton(R.string.dialog_asset_object_not_available_retry, retryListener)
                .setNegativeButton(R.string.dialog_asset_object_not_available_cancel, null)
                .show();
    }

    /**
     * The OK listener may carry a follow-up action; a null one only closes the dialog.
     */
    public static void buildObjectNotFoundDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.msg_object_not_found)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    /**
     * A record submitted in offline mode is kept in the outbox; the first listener goes to the
     * settings (to leave offline mode), the second only closes.
     */
    public static void buildRecordStoredDialog(Context context, DialogInterface.OnClickListener settingsListener,
                                               DialogInterface.OnClickListener okListener) {
        // Not cancellable, so the user must pick one of the two buttons.
        new AlertDialog.Builder(context)
                .setTitle("Record stored")
                .setMessage("You are in offline mode. The record is stored on this device and will be synced once you switch to online mode.")
                .setCancelable(false)
                .setPositiveButton("Settings", settingsListener)
                .setNegativeButton(android.R.string.ok, okListener)
                .show();
    }

    public static void showConfirmation(Context context, DialogInterface.OnClickListener yesListener,
                                        DialogInterface.OnClickListener noListener) {
        // The last two strings label the buttons with the draft dialog's yes and no texts; the
        // remaining arguments go to DialogUtils as given.
        DialogUtils.showConfirmDialog(context, context.getString(R.string.title_confirm), "Do you want to continue?",
                context.getString(R.string.dialog_draft_present_yes), context.getString(R.string.dialog_draft_present_no),
                false, yesListener, noListener);
    }
}
