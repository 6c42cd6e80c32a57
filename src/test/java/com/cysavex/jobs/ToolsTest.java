package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.cysavex.Acts.ActLogin;
import com.cysavex.Acts.ActSettings;
import com.cysavex.Acts.ActWeb;
import com.cysavex.Acts.HostAppLogsActivity;
import com.cysavex.Models.UserSession;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONObject;

import app.analytics.AnalyticsTracker;
import app.api.ApiServiceImpl;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.analytics.InAppReviewHelper;
import app.core.settings.LastLoginPreferences;
import app.util.AppHelpers;

/** Other tools: the web page, activity logs, downloads, analytics, server states. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** The privacy policy on the settings screen opens in the app's web page screen. */
    @Test
    public void privacyPolicyOpensInWebPage() {
        ActSettings settings = Robolectric.buildActivity(ActSettings.class).setup().get();
        settings.findViewById(R.id.button_privacy_policy).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActWeb.class.getName(), page.getComponent().getClassName());

        ActWeb web = Robolectric.buildActivity(ActWeb.class, page).setup().get();
        assertEquals("Privacy Policy", web.getTitle().toString());
        WebView view = web.findViewById(R.id.webView);
        assertEquals("https://www.company.example/privacy", shadowOf(view).getLastLoadedUrl());
        assertEquals(true, view.getSettings().getJavaScriptEnabled());
    }

    /** The logs screen shows the local counts and, once the server answers /getAxoLogs/, its submitted and done tiles. */
    @Test
    public void logsScreenShowsServerTiles() {
        AppsTest.logIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HostAppLogsActivity.class)
                .putExtra("com.cysavex.extras.APP_ID", 1).putExtra("com.cysavex.extras.FORM_ID", 10);
        HostAppLogsActivity logs = Robolectric.buildActivity(HostAppLogsActivity.class, open).setup().get();
        assertEquals("0", ((TextView) logs.findViewById(R.id.tv_draftCount)).getText().toString());

        TextView label = logs.findViewById(R.id.tvRecordsSubmittedLabel);
        Ui.waitUntil(() -> logs.getString(R.string.records_submitted).contentEquals(label.getText()));
        // R1, the seeded record the tester submitted to form 10.
        assertEquals("1", ((TextView) logs.findViewById(R.id.tv_recordsSubmittedCount)).getText().toString());
    }

    /** Each server request pings the network; the result reaches the app's receiver and Mixpanel records it. */
    @Test
    public void requestPingIsTrackedInMixpanel() throws Exception {
        freshTracker();
        AppsTest.logIn();
        Application app = RuntimeEnvironment.getApplication();
        Ui.waitUntil(() -> mixpanelEvents(app).contains("\"track_host_ping\""));
    }

    /** A ping over 500 ms warns of a slow network; 500 ms does not. */
    @Test
    public void slowPingWarnsOfSlowNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(ping(500));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        app.sendBroadcast(ping(501));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.msg_slow_network_detected), ShadowToast.getTextOfLatestToast());
    }

    /** The release build asks Play for a review; with no Play Store the failure is tracked and the user is not marked as asked. */
    @Test
    public void inAppReviewWithoutPlayStoreIsTrackedAsFailed() throws Exception {
        freshTracker();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        InAppReviewHelper.requestInAppReview(home);
        Ui.waitUntil(() -> mixpanelEvents(home.getApplication()).contains("\"status\":\"failed\""));
        assertFalse(new LastLoginPreferences(home).isUserRatedAppOnPlayStore());
    }

    /** The tracker is made once per process; each test's app is a new process here. */
    private static void freshTracker() throws Exception {
        Field instance = AnalyticsTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Intent ping(long millis) {
        Bundle data = new Bundle();
        data.putLong(AppHelpers.PING_TIME_EXTRA, millis);
        data.putString(AppHelpers.URL_EXTRA, "http://127.0.0.1/api/v2/login/");
        return new Intent(AppHelpers.PING_STATUS_ACTION).putExtra(AppHelpers.PING_DATA_EXTRA, data);
    }

    /** The events Mixpanel has stored to send. */
    private static String mixpanelEvents(Application app) {
        File file = app.getDatabasePath("mixpanel");
        if (!file.exists()) return "";
        StringBuilder events = new StringBuilder();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT data FROM events", null)) {
            while (rows.moveToNext()) events.append(rows.getString(0));
        } catch (SQLiteException e) {
            return ""; // Mixpanel's thread has made the file but not its events table yet.
        }
        return events.toString();
    }

    /** A request the server refuses for an expired session asks the user to log in again, and logs them out. */
    @Test
    public void expiredSessionSendsUserToLogin() throws IOException {
        TestCysavex.resetServer(); // the server forgets every session
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        screen.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putLong("userid", 7).putBoolean("isLoggedIn", true).commit();
        boolean[] handled = new boolean[1];
        new ApiServiceImpl().uploadData(new JSONObject().toString(), "1", new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
            public JSONObject mapResult(JSONObject result) { return result; }
            public ApiException mapError(ApiException error) { return error; }
            public void handleResult(JSONObject result) { }
            public void handleError(ApiException error) { handled[0] = ErrorHandler.handleCommonError(error, screen); }
        });
        Ui.waitUntil(() -> handled[0]);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Session expired", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserSession.loadSession(screen).isLoggedIn());
    }

    /** A 502 shows the maintenance page with its text (a toast where there is no screen); AX_ERR_108 forces an update from the store. */
    @Test
    public void maintenanceAndForceUpdate() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertTrue(ErrorHandler.handleCommonError(error(502, "502"), screen));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment maintenance = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Server under maintenance page");
        assertTrue(Ui.showsText(maintenance.getDialog().getWindow().getDecorView(), "Server under maintenance. Please try after some time."));
        maintenance.getDialog().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("Server under maintenance page"));

        assertTrue(ErrorHandler.handleCommonError(error(502, "502"), RuntimeEnvironment.getApplication()));
        assertEquals("Server under maintenance. Please try after some time.", ShadowToast.getTextOfLatestToast());

        assertTrue(ErrorHandler.handleCommonError(error(400, "AX_ERR_108"), screen));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
    }

    private static ApiException error(int status, String code) {
        ApiException error = new ApiException();
        error.setStatusCode(status);
        error.setErrorCode(code);
        error.setMessage("From the server");
        return error;
    }
}
