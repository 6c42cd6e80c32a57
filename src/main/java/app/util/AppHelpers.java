/*
 * Gathers the static helpers that the rest of the app calls directly. They build endpoint strings
 * from the environment's base URL, show AlertDialogs and toasts, convert between dp, sp and px,
 * check the build type and the network, name and delete local files, parse JSON arrays and ping a
 * host. No instance state is kept. Besides the constants, the shared inputs are AppEnvironment's
 * base URL and build type and the app-wide context returned by the app's static getContext().
 * pingHost times one ping and then passes the result to broadcastPingResult, which sends it on the
 * main thread under the PING_* keys so any registered receiver can read it.
 */
package app.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;

import com.cysavex.R;
import com.cysavex.Models.UserSession;
import com.cysavex.Sync.SyncService;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsTracker;
import app.logging.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppHelpers {

    /**
     * Every endpoint below is built from this prefix, so all requests go to the host
     * AppEnvironment.getBaseUrl() returns when the class loads.
     */
    public static final String API_BASE = AppEnvironment.getBaseUrl() + "/api/v2";
    /**
     * The bare host with no "/api/v2" suffix. SIGNUP_URL below is also built on the host rather
     * than on API_BASE, so it has no version prefix.
     */
    public static final String BASE_URL = AppEnvironment.getBaseUrl();
    public static final String SIGNUP_URL = AppEnvironment.getBaseUrl() + "/signup/";
    /**
     * Every endpoint from here down is API_BASE plus a path that ends in a slash. For example
     * LOGIN_URL becomes "<base>/api/v2/login/".
     */
    public static final String DRAFT_ONBOARDING_URL = API_BASE + "/draftedInOnboarding/";
    public static final String ONBOARDING_COMPLETED_URL = API_BASE + "/onboarding_completed/";
    public static final String LOGIN_URL = API_BASE + "/login/";
    public static final String FORGOT_PASSWORD_URL = API_BASE + "/sendForgotPasswordEmail/";
    public static final String LOGOUT_URL = API_BASE + "/logout/";
    public static final String SYNC_APPS_URL = API_BASE + "/syncappsV4/";
    public static final String FORMS_URL = API_BASE + "/forms/";
    public static final String SYNC_DATA_URL = API_BASE + "/syncdata/";
    public static final String LOG_DATA_URL = API_BASE + "/logData/";
    public static final String SEARCH_URL = API_BASE + "/search/";
    public static final String TASKS_COUNT_URL = API_BASE + "/getTasksCount/";
    public static final String WORKFLOW_INSTANCE_URL = API_BASE + "/getSelectedWorkflowInstance/";
    public static final String WORKFLOW_TASK_URL = API_BASE + "/getSelectedWorkflowInstanceUsingTask/";
    public static final String ASSIGN_TASK_URL = API_BASE + "/assignTaskToUser/";
    public static final String RELEASE_TASK_URL = API_BASE + "/releaseTask/";
    public static final String ASSET_OBJECT_URL = API_BASE + "/getSelectedAssetObject/";
    public static final String OFFLINE_ASSETS_URL = API_BASE + "/getAssetObjectsToMakeAppOffline/";
    public static final String UPDATED_APP_URL = API_BASE + "/getUpdatedApp/";
    /**
     * Resolves to exactly the same string as TASKS_COUNT_URL, because both append
     * "/getTasksCount/".
     */
    public static final String TASKS_URL = API_BASE + "/getTasksCount/";
    public static final String USERS_BY_ROLE_URL = API_BASE + "/getUsersByRole/";
    public static final String FORM_OBJECTS_URL = API_BASE + "/getFormObjects/";
    public static final String AX_CHOICES_URL = API_BASE + "/getAxChoices/";
    public static final String GENERATE_OTP_URL = API_BASE + "/generateOTP/";
    public static final String VERIFY_OTP_URL = API_BASE + "/verifyOTP/";
    public static final String USER_STATUS_URL = API_BASE + "/getUserStatus/";
    public static final String CHANGE_USER_STATUS_URL = API_BASE + "/changeUserStatus/";
    public static final String AXO_LOGS_URL = API_BASE + "/getAxoLogs/";
    public static final String PUT_AXO_LOGS_URL = API_BASE + "/putAxoLogs/";
    public static final String VERIFY_FACE_URL = API_BASE + "/verifyFace/";
    public static final String IS_VALUE_UNIQUE_URL = API_BASE + "/isValueUnique/";

    /**
     * The action and extra keys that broadcastPingResult writes. A receiver registers for
     * PING_STATUS_ACTION, reads the Bundle stored under PING_DATA_EXTRA, and then reads
     * PING_TIME_EXTRA and URL_EXTRA from that Bundle.
     */
    public static String PING_STATUS_ACTION = "com.cysavex.ACTION_HOST_PING_STATUS";
    public static String PING_DATA_EXTRA = "com.cysavex.EXTRA_PING_DATA";
    public static String PING_TIME_EXTRA = "com.cysavex.EXTRA_PING_TIME";
    public static String URL_EXTRA = "com.cysavex.EXTRA_URL";

    /**
     * Returns the same literal token on every call.
     */
    public static String getSrnoPlaceholder() {
        return "@{srno}";
    }

    /**
     * Shows a long toast and records an analytics event only while a sync is running. The returned
     * value comes from a second call to isSyncRunning, not from the call that decided whether to
     * show the toast.
     */
    public static boolean isSyncBlocking(Context context) {
        if (SyncService.isSyncRunning()) {
            try {
                ToastHelper.showLongToast(context, "Please wait while the data is being updated. Try again in a few seconds.");

                AnalyticsTracker.getInstance().trackTaskAcceptWait(AnalyticsKeys.start);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return SyncService.isSyncRunning();
    }

    /**
     * The positive button's listener is empty, so clicking it only closes the dialog, because
     * AlertDialog buttons dismiss the dialog by default.
     */
    public static void showMessageDialog(Context context, String title, String message, String buttonTitle) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Unlike the other dialog helpers it returns the shown dialog, so the caller can dismiss it
     * later. A null listener gives a button that only closes the dialog.
     */
    public static AlertDialog showThreeButtonDialog(Context context, String title, String message,
                                                    String positiveButtonName, String negativeButtonName, String neutralButtonName,
                                                    boolean isCancellable,
                                                    DialogInterface.OnClickListener positiveClickListener,
                                                    DialogInterface.OnClickListener negativeClickListener,
                                                    DialogInterface.OnClickListener neutralClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancellable);
        builder.setPositiveButton(positiveButtonName, positiveClickListener);
        builder.setNegativeButton(negativeButtonName, negativeClickListener);
        builder.setNeutralButton(neutralButtonName, neutralClickListener);

        return builder.show();

    }

    /**
     * The int arguments are string resource ids that the builder resolves. This variant uses the
     * framework AlertDialog with no explicit theme.
     */
    public static void showConfirmDialog(Context context, int title, int message,
                                         int positiveButtonName, int negativeButtonName,
                                         boolean isCancellable,
                                         DialogInterface.OnClickListener positiveClickListener,
                                         DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancellable);
        builder.setPositiveButton(positiveButtonName, positiveClickListener);
        builder.setNegativeButton(negativeButtonName, negativeClickListener);
        builder.show();
    }

    /**
     * Same arguments as showConfirmDialog, but it uses the AppCompat builder with
     * R.style.AlertDialogTheme, so the dialog takes that style.
     */
    public static void showThemedConfirmDialog(Context context, int title, int message,
                                               int positiveButtonName, int negativeButtonName,
                                               boolean isCancellable,
                                               DialogInterface.OnClickListener positiveClickListener,
                                               DialogInterface.OnClickListener negativeClickListener) {
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancellable);
        builder.setPositiveButton(positiveButtonName, positiveClickListener);
        builder.setNegativeButton(negativeButtonName, negativeClickListener);
        builder.show();
    }

    /**
     * Title and message are plain strings, while the two button labels are still resource ids.
     */
    public static void showTitledConfirmDialog(Context context, String title, String message,
                                               int positiveButtonName, int negativeButtonName,
                                               boolean isCancellable,
                                               DialogInterface.OnClickListener positiveClickListener,
                                               DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancellable);
        builder.setPositiveButton(positiveButtonName, positiveClickListener);
        builder.setNegativeButton(negativeButtonName, negativeClickListener);
        builder.show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scales by the app context's display metrics, so the user's font scale is included. For
     * example, 16sp at a density of 2 with a font scale of 1 gives 32px, and with a font scale of
     * 1.3 gives 41.6px.
     */
    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Cysavex.getContext().getResources().getDisplayMetrics());
    }

    public static void logToConsole(String message) {
        if (message != null) {
            System.out.println(message);
        }
    }

    /**
     * Always the exact negation of isCustomOs. The comparison is case-sensitive, and a null build
     * type throws a NullPointerException.
     */
    public static boolean isStandardOs() {
        return !AppEnvironment.getBuildType().equals("custom_os");
    }


    // Applies the given font to the SearchView's query text field.
    public static void setSearchTextFont(SearchView searchView, int fontId) {
        if (searchView != null) {
            // The SearchView's text field is not exposed, so it is looked up by its id.
            Typeface tf = ResourcesCompat.getFont(Cysavex.getContext(), fontId);
            TextView searchEditText = searchView.findViewById(R.id.search_src_text);
            searchEditText.setTypeface(tf);
        }
    }

    /**
     * Only the name part of filePath is used, and the file is deleted from the app's storage
     * directory. For example, "/any/dir/a.jpg" deletes "<storage>/a.jpg". A blank or null path
     * does nothing, and the boolean result of delete is ignored, so a missing file passes
     * silently.
     */
    public static void deleteLocalFile(String filePath) {
        if (!CommonUtils.isBlank(filePath)) {
            File file = new File(filePath);
            File deleteFile = new File(Cysavex.getStorageDirectory() + "/" + file.getName());
            deleteFile.delete();
        }
    }

    /**
     * Each path is handled on its own by deleteLocalFile. A null list throws on iteration.
     */
    public static void deleteFiles(List<String> filePathList) {
        for (String filePath : filePathList) {
            deleteLocalFile(filePath);
        }
    }

    /**
     * Uses the system density rather than the app context's, and the cast truncates. For example,
     * 3dp at a density of 2.625 gives 7.875, which becomes 7.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Builds "<prefix>_<timestamp>_<userId><extension>" from the saved session's user id and
     * CommonUtils.FILE_TIMESTAMP_FORMAT. For example, "PICTURE" for user 42 gives
     * "ax_picture_<timestamp>_42.jpeg". VIDEO and AUDIO both end in ".mp4", and DOCUMENT gets no
     * extension. An unrecognised type returns "", and a null type throws when the switch runs.
     */
    public static String buildExportFileName(String imageType) {
        long user_id = UserSession.loadSession(Cysavex.getContext()).getUserId();
        String fileName = "";
        switch (imageType) {
            case "PICTURE":
                fileName = "ax_picture_" + new SimpleDateFormat(CommonUtils.FILE_TIMESTAMP_FORMAT).format(new Date().getTime()) + "_" + user_id + ".jpeg";
                break;
            case "VIDEO":
                fileName = "ax_vid_" + new SimpleDateFormat(CommonUtils.FILE_TIMESTAMP_FORMAT).format(new Date().getTime()) + "_" + user_id + ".mp4";
                break;
            case "AUDIO":
                fileName = "ax_audio_" + new SimpleDateFormat(CommonUtils.FILE_TIMESTAMP_FORMAT).format(new Date().getTime()) + "_" + user_id + ".mp4";
                break;
            case "SIGN":
                fileName = "ax_sign_" + new SimpleDateFormat(CommonUtils.FILE_TIMESTAMP_FORMAT).format(new Date().getTime()) + "_" + user_id + ".png";
                break;
            case "DOCUMENT":
                fileName = "ax_document_" + new SimpleDateFormat(CommonUtils.FILE_TIMESTAMP_FORMAT).format(new Date().getTime()) + "_" + user_id;
                break;
            case "DOCUMENT_PDF":
                fileName = "ax_report_" + new SimpleDateFormat(CommonUtils.FILE_TIMESTAMP_FORMAT).format(new Date().getTime()) + "_" + user_id + ".pdf";
                break;
        }

        return fileName;
    }

    /**
     * Turns a JSON array into a parenthesised, comma-separated list of its elements' string forms,
     * with no quoting added. For example, [3,7] or ["3","7"] both give "(3,7)". An empty array or
     * input that is not a valid array returns "". Every result is logged at error level.
     */
    @NonNull
    public static String buildWhereClause(String jsonArray) {
        if (CommonUtils.isValidJsonArray(jsonArray)) {
            StringBuilder whereQuery = new StringBuilder();
            try {
                JSONArray whereJsonArray = new JSONArray(jsonArray);
                if (whereJsonArray.length() > 0) {
                    whereQuery.append("(");
                    for (int i = 0; i < whereJsonArray.length(); i++) {
                        whereQuery.append(whereJsonArray.optString(i));
                        if (i != whereJsonArray.length() - 1) {
                            whereQuery.append(",");
                        }
                    }
                    whereQuery.append(")");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.error("WhereQuery", "Where query string = " + whereQuery.toString());
            return whereQuery.toString();
        }
        return "";
    }

    /**
     * Returns null when the input is not a valid JSON array and an empty list for "[]". optInt
     * turns a numeric string into its value and anything else into 0, so [1,"2","x"] gives [1, 2,
     * 0].
     */
    public static List<Integer> parseIntegerList(@NonNull String jsonArrayString) {
        List<Integer> integerList = null;
        if (CommonUtils.isValidJsonArray(jsonArrayString)) {

            try {
                // The list is created before parsing, so an exception from this point on returns
                // an empty or partial list rather than null.
                integerList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(jsonArrayString);
                for (int index = 0; index < jsonArray.length(); index++) {
                    integerList.add(jsonArray.optInt(index));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return integerList;

    }

    /**
     * Hides the keyboard using the window token of the given view. The view must not be null; a
     * null manager skips the call.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isCustomOs() {
        return AppEnvironment.getBuildType().equals("custom_os");
    }

    /**
     * Uses the app-wide context and counts only a connected network. isNetworkAvailable below uses
     * the caller's context and also returns true while a connection is still being set up.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Cysavex.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();

    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Always the opposite of isReleaseBuild. Any build type other than exactly "release" counts as
     * not release.
     */
    public static boolean isNotReleaseBuild() {
        return !AppEnvironment.getBuildType().equals("release");
    }

    public static boolean isReleaseBuild() {
        return AppEnvironment.getBuildType().equals("release");
    }

    /**
     * Null, empty and whitespace-only strings all count as blank, because trim removes leading and
     * trailing characters up to U+0020.
     */
    public static boolean isBlank(String string) {
        return null == string || string.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        String regexEmail = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return email.matches(regexEmail);
    }


    /**
     * Blocks the calling thread until the ping process exits and returns the elapsed milliseconds,
     * including process start-up. The time is taken whatever the ping's exit status; only an
     * exception leaves it at 0. urlParam is used only in the broadcast, and host is used only in
     * the command.
     */
    public static long pingHost(final String urlParam, String host) {
        Runtime runtime = Runtime.getRuntime();
        long pingTime = 0;
        try {

            // The monotonic clock is read before and after the ping, so the full elapsed time
            // is measured.
            long currentTime = SystemClock.elapsedRealtime();
            // "-c 1" sends a single echo request, so the measured time covers one round trip plus
            // starting the process.
            Process ipProcess = runtime.exec("system/bin/ping -c 1 " + host);
            // waitFor holds the thread until the process ends, so the second clock read comes
            // after the ping finishes.
            ipProcess.waitFor();
            long newCurrentTime = SystemClock.elapsedRealtime();
            // The monotonic clock never wraps, so the difference is the elapsed time.
            pingTime = (newCurrentTime - currentTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.error("NetworkPing", "Ping time difference: " + pingTime);
        // The broadcast is sent on every path, including the zero time left after an exception.
        broadcastPingResult(urlParam, pingTime);
        return pingTime;
    }

    /**
     * Truncates like dpToPx. For example, 10px at a density of 2.625 gives 3.8, which becomes 3.
     */
    public static int pxToDp(final int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The time and URL are nested in a Bundle inside the intent rather than stored as top-level
     * extras. The send is posted to the main looper, so callers on a background thread still
     * broadcast from the main thread. The intent is final so that the Runnable can capture it.
     */
    private static void broadcastPingResult(final String urlParam, long pingTime) {
        final Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong(PING_TIME_EXTRA, pingTime);
        bundle.putString(URL_EXTRA, urlParam);
        intent.putExtra(PING_DATA_EXTRA, bundle);
        intent.setAction(PING_STATUS_ACTION);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Cysavex.getContext().sendBroadcast(intent);
            }
        });
    }

    /**
     * Needs no view and flips the keyboard's current state, showing it when hidden and hiding it
     * when shown.
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    /**
     * Cancel has a null listener, so it only closes the dialog. The positive button opens the
     * wireless settings screen.
     */
    public static void showNoInternetDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Connection Error");
        builder.setMessage("Formwise requires active Internet connection. Please connect to Internet and  try again.");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Enable Internet", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                try {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppHelpers.showToast(context, "Try from Network settings");
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same as showMessageDialog, except that the title, message and button label are string
     * resource ids.
     */
    public static void showInfoDialog(Context context, int title,
                                      int message, int button) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * The caller's listener handles the single button, and isCancellable decides whether back or
     * an outside tap can close the dialog.
     */
    public static void showDialogWithListener(Context context, int title,
                                              int message, int button, boolean isCancellable,
                                              DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancellable);
        builder.setPositiveButton(button, listener);
        builder.show();
    }

    /**
     * Same as showDialogWithListener, except that the title and message are plain strings and only
     * the button label is a resource id.
     */
    public static void showTitledDialogWithListener(Context context, String title,
                                                    String message, int button, boolean isCancellable,
                                                    DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancellable);
        builder.setPositiveButton(button, listener);
        builder.show();
    }


}
