/*
 * Robolectric tests for data sync against the stub server: uploads and downloads, failures shown
 * in the foreground and the background, an expired session, connectivity reminders, the home
 * screen's reminder, settings sync and offline mode, media kept after sync, and moving legacy
 * storage. Before each test FormData.logInAndSync runs. `fill` makes a submitted or draft
 * Inspection record first. Several tests stop TestCysavex.server and later start `restartServer`
 * on the same port with the state saved beforehand. `started` and `notification` read what the app
 * launched or posted through Robolectric's shadows.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import androidx.appcompat.app.AlertDialog;

import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActLogin;
import com.cysavex.Acts.ActSettings;
import com.cysavex.Models.AppInfo;
import com.cysavex.R;
import com.cysavex.Sync.SyncService;
import com.cysavex.Sync.remind.SyncDataDialog;
import com.cysavex.Sync.handler.ErrorDialog;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.migrations.Handler.ProgressViewDialog;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.Utilities.sync.SyncStatusDialog;
import com.github.angads25.toggle.widget.LabeledSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Path;

import app.core.settings.AppPreferences;
import app.core.settings.SystemPreferences;
import app.core.settings.UserPreferences;
import stubserver.StubServer;
import org.robolectric.android.controller.ActivityController;

/** Data sync, its reminders, status and errors, offline data, form caching, settings, storage and database upgrades. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Before
    public void setUp() {
        FormData.logInAndSync();
    }

    /** Fills the Inspection form step by step and submits it (result 2) or keeps it as a draft. */
    static void fill(String title, boolean submit) {
        // The controller is kept so the form can be reached later through get().
        ActivityController<ActForm> form = Robolectric.buildActivity(ActForm.class, FormData.newRecord(10)).setup().visible();
        // The form starts its first field's step on opening. This test types the title into that
        // step instead of discarding it.
        Intent next = shadowOf(form.get()).getNextStartedActivity();
        ActTraverseWidgets step = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible().get();
        View screen = step.getWindow().getDecorView();
        FormsTest.edit(screen).setText(title);
        if (submit) {
            // Two Next taps move through the remaining steps, and Save on the last one submits the
            // record. A draft instead backs out and is saved from the form's menu.
            FormsTest.tap(screen, R.id.btnNextActTraverseWidgets);
            FormsTest.tap(screen, R.id.btnNextActTraverseWidgets);
            FormsTest.tap(screen, R.id.btnSaveTraverseWidgets);
        } else {
            step.onBackPressed();
        }
        // The form only learns of the step's outcome, including the title, once this result is
        // delivered.
        shadowOf(form.get()).receiveResult(next, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        if (!submit) shadowOf(form.get()).clickMenuItem(R.id.menu_save);
    }

    /**
     * A submitted record and a draft go up through /syncdata/, the app's logs through /putAxoLogs/;
     * then the app's records on the server come down for offline use.
     */
    @Test
    public void dataSyncSendsRecordsDraftsAndLogsAndBringsChangesDown() {
        fill("South gate", true);
        fill("East gate", false);
        // R1 is not stored locally before the sync, so finding it later proves that the download
        // ran.
        assertNull(FormData.data().getAssetFormObjectByUid("R1"));
        new SyncStarter().startDataSync();
        Ui.runStartedServices();
        // The draft's server title is waited for before the state is read. The submitted record is
        // only checked after this.
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("\"title\":\"Inspection East gate\""));
        String state = TestCysavex.server.stateJson();
        // In DOTALL mode, status S must come before an ff array, with no opening brace in between,
        // whose entries include the value South gate. The next line applies the same check to the
        // draft with status D.
        assertTrue(state.matches("(?s).*\"status\":\"S\",[^{]*\"ff\":\\[[^]]*\"value\":\"South gate\".*"));
        assertTrue(state.matches("(?s).*\"status\":\"D\",[^{]*\"ff\":\\[[^]]*\"value\":\"East gate\".*"));
        assertTrue(state.contains("\"title\":\"Inspection South gate\""));
        // After the sync no local record is counted under DONE.
        assertEquals(0, FormData.data().getAssetCount("DONE"));
        // the app's "added" log goes up with the account the app belongs to
        Ui.waitUntil(() -> TestCysavex.server.stateJson().matches("(?s).*\"log_type\":\"APP_ADDED\"[^}]*\"account_id\":1[,}].*"));

        // Idling 3 s of looper time lets any delayed step of the sync run before waiting for R1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Ui.waitUntil(() -> FormData.data().getAssetFormObjectByUid("R1") != null);
        assertEquals("North gate", FormData.value(FormData.data().getAssetFormObjectByUid("R1"), "title"));
    }

    /** With the server unreachable the data sync fails and says so; "Try Again" sends the record once it is back. */
    @Test
    public void failedDataSyncIsReportedAndRetried() throws Exception {
        fill("West gate", true);
        // In the foreground a failed sync opens ErrorDialog. The background test below gets a
        // notification instead.
        new SystemPreferences(RuntimeEnvironment.getApplication()).setAppForeground();
        // The state is saved before the server stops, so the restart brings back the same sessions
        // and records.
        String state = TestCysavex.server.stateJson();
        TestCysavex.server.stop();
        new SyncStarter().startDataSync();
        Ui.runStartedServices();
        ErrorDialog dialog = Robolectric.buildActivity(ErrorDialog.class, started(ErrorDialog.class)).setup().get();
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Ui.showsText(shown, "Connection error"));
        assertTrue(Ui.showsText(shown, "Could not reach the server. Please try again later."));
        // The record has not reached the server after the failure.
        assertFalse(TestCysavex.server.stateJson().contains("West gate"));

        restartServer(state);
        // FormData.click returns whether a view with this text was found and clicked.
        assertTrue(FormData.click(shown, "Retry sync"));
        // The retry closes the dialog. Running the started services then performs the new sync
        // against the restored server.
        assertTrue(dialog.isFinishing());
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("West gate"));
    }

    /** In the background a failed data sync is a notification whose "Try Again" sends the record once the server is back. */
    @Test
    public void failedBackgroundSyncNotifiesAndRetries() throws Exception {
        fill("Gate 7", true);
        // With the app marked as in the background, the same failure is reported as a
        // notification.
        new SystemPreferences(RuntimeEnvironment.getApplication()).setAppBackground();
        String state = TestCysavex.server.stateJson();
        TestCysavex.server.stop();
        new SyncStarter().startDataSync();
        Ui.runStartedServices();
        Ui.waitUntil(() -> notification("Data sync failed") != null);
        Notification failed = notification("Data sync failed");
        assertEquals("Data not synced, please try again later", shadowOf(failed).getContentText().toString());
        assertEquals("Try Again", failed.actions[0].title.toString());

        restartServer(state);
        // Sending the action's PendingIntent is what tapping Try Again does.
        failed.actions[0].actionIntent.send();
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("Gate 7"));
    }

    /** A sync refused because the session has expired: the settings screen asks to log in again. */
    @Test
    public void syncWithExpiredSessionAsksToLogIn() throws Exception {
        ActSettings settings = Robolectric.buildActivity(ActSettings.class).setup().get();
        TestCysavex.server.stop();
        // The lazy pattern replaces the sessions object with an empty one. The restarted server
        // then holds no session for the logged-in user, so the sync is refused.
        restartServer(TestCysavex.server.stateJson().replaceAll("\"sessions\":\\{.*?\\}\\},", "\"sessions\":{},"));
        shadowOf(settings).clickMenuItem(R.id.actionSyncActSetting);
        Ui.runStartedServices();
        // The wait lasts until an alert titled Session expired is the latest alert dialog.
        Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Session expired".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the login screen and leaves the user logged out.
        assertEquals(ActLogin.class.getName(), started(ActLogin.class).getComponent().getClassName());
        assertFalse(new UserPreferences(settings).isLoggedIn());
    }

    /** The network comes back while the app is in the background: a notification offers to sync, and its action sends the record. */
    @Test
    public void networkBackInTheBackgroundOffersSync() throws Exception {
        fill("North-west gate", true);
        new SystemPreferences(RuntimeEnvironment.getApplication()).setAppBackground();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the broadcast must not post a reminder.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification("Data waiting to sync"));

        // Restoring the earlier network and broadcasting again counts as the network coming back,
        // which posts the reminder for the one submitted record.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = notification("Data waiting to sync");
        assertEquals("1 record is waiting to sync", shadowOf(reminder).getContentText().toString());
        assertEquals("Sync Data", reminder.actions[0].title.toString());
        reminder.actions[0].actionIntent.send();
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("North-west gate"));
    }

    /** The home screen reminds of records not yet synced; "Sync now" sends them. */
    @Test
    public void homeRemindsToSyncWaitingRecords() {
        fill("Back gate", true);
        ActivityController<ActHome> home = Robolectric.buildActivity(ActHome.class).setup();
        // The reminder appears only after some delay, so 5 s of looper time is run before the
        // started SyncDataDialog is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SyncDataDialog reminder = Robolectric.buildActivity(SyncDataDialog.class, started(SyncDataDialog.class)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Ui.showsText(dialog.getWindow().getDecorView(), "Data waiting to sync"));
        assertTrue(Ui.showsText(dialog.getWindow().getDecorView(), "1 record is waiting to sync"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reminder.isFinishing());
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("Back gate"));
        // The home screen is torn down so it does not keep running into later tests.
        home.pause().stop().destroy();
    }

    /** On the settings screen the user syncs by hand, watching the status dialog, and switches to offline mode. */
    @Test
    public void settingsSyncNowAndOfflineMode() {
        fill("Side gate", true);
        ActSettings settings = Robolectric.buildActivity(ActSettings.class).setup().get();
        shadowOf(settings).clickMenuItem(R.id.actionSyncActSetting);
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(status instanceof SyncStatusDialog && status.isShowing());
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("Side gate"));
        Ui.waitUntil(() -> !status.isShowing());

        LabeledSwitch offline = settings.findViewById(R.id.toggleSwitchOfflineModeSettingsAct);
        LabeledSwitch autoSync = settings.findViewById(R.id.toggleSwitchAutoSyncSettingsAct);
        // Switching to offline also turns auto sync off and disables its switch.
        // startDataSyncOnWifi then declines to start and returns false.
        offline.performClick();
        AppPreferences preferences = new AppPreferences(settings);
        assertFalse(preferences.isOnlineMode());
        assertFalse(preferences.isAutoSync());
        assertFalse(autoSync.isEnabled());
        assertFalse(new SyncStarter().startDataSyncOnWifi());
    }

    /** An app that keeps its records after sync keeps their media files too. */
    @Test
    public void keptRecordKeepsItsMediaFiles() throws Exception {
        AppInfo app = FormData.data().getAppInfos().get(0);
        // Turns off data_delete_on_sync for the first app, so its records stay on the device after
        // they sync.
        app.setHostAppMetadata("{\"data_delete_on_sync\":false}");
        FormData.data().updateApp(app);
        // The clip is written where the app stores media, under the name the prepopulated value
        // below refers to.
        File clip = new File(Cysavex.getStorageDirectory(), "ax_audio_1.mp4");
        Files.writeString(clip.toPath(), "audio bytes");
        // Form 56 has a single audio-capture field, note. PREPOPULATE_DATA fills that field with
        // the clip's file name.
        FormData.saveForm(56, "Noise", "{}", "", "{\"type\":\"audiocapture-widget\",\"identifier\":\"note\",\"prompt\":\"Note\",\"sub_type\":\"\",\"required\":\"2\",\"value\":\"\"}");
        Intent intent = FormData.newRecord(56).putExtra("com.cysavex.extras.PREPOPULATE_DATA", "{\"note\":\"ax_audio_1.mp4\"}");
        ActForm form = Robolectric.buildActivity(ActForm.class, intent).setup().visible().get();
        shadowOf(form).getNextStartedActivity();
        FormsTest.tap(form.getWindow().getDecorView(), R.id.btnSubmitActForm);
        new SyncStarter().startDataSync();
        Ui.runStartedServices();
        // The wait needs one record in the SAVED state and the sync service finished, so the file
        // checks run after any cleanup the sync does.
        Ui.waitUntil(() -> FormData.data().getAssetCount("SAVED") == 1 && !SyncService.isSyncRunning());
        assertTrue(TestCysavex.server.stateJson().contains("ax_audio_1.mp4"));
        // The clip still exists because the app keeps its records.
        assertTrue(clip.exists());
    }

    /** Once the storage permission is granted, the home screen moves the files of the old storage folder into the app's own. */
    @Test
    public void homeMigratesLegacyStorage() throws Exception {
        File legacy = new File(Cysavex.getLegacyStorageDirectory());
        assertTrue(legacy.mkdirs());
        Files.writeString(new File(legacy, "old-photo.jpg").toPath(), "jpeg bytes");
        ActivityController<ActHome> controller = Robolectric.buildActivity(ActHome.class).setup();
        ActHome home = controller.get();
        // Without the permission the old folder stays in place.
        assertTrue(legacy.exists());

        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The permission is granted first, so the home screen's callback sees it actually held.
        // The callback receives the same request code and permission list the home screen is told
        // about.
        home.onRequestPermissionsResult(111, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent progress = started(ProgressViewDialog.class);
        Ui.runStartedServices();
        File moved = new File(Cysavex.getStorageDirectory(), "old-photo.jpg");
        // The move is complete once the file exists in the new folder and the old folder is gone.
        Ui.waitUntil(() -> moved.exists() && !legacy.exists());
        assertEquals("jpeg bytes", Files.readString(moved.toPath()));
        // ProgressViewDialog finishes as soon as it is built, once the move has completed.
        assertTrue(Robolectric.buildActivity(ProgressViewDialog.class, progress).setup().get().isFinishing());
        controller.pause().stop().destroy();
    }

    /** Starts the stopped server again on its port, holding this state. */
    static void restartServer(String state) throws IOException {
        Path saved = Files.createTempFile("server", ".json");
        Files.writeString(saved, state);
        // The saved state is passed as a file. The new server takes the old port so the app still
        // reaches it.
        TestCysavex.server = StubServer.start(TestCysavex.server.port(), null, saved);
    }

    /** Waits for the app to start an activity of this type; returns its intent. */
    static Intent started(Class<?> type) {
        // A one-element array holds the result because the lambda can only capture effectively
        // final variables.
        Intent[] found = new Intent[1];
        Ui.waitUntil(() -> {
            // Each check consumes the intents started so far, dropping those for other activities,
            // until one of the requested class appears. Ui.waitUntil repeats the check until it
            // does.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Returns the first posted notification whose content title equals the given title, or null
     * when none matches.
     */
    static Notification notification(String title) {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications())
            if (title.contentEquals(shadowOf(n).getContentTitle())) return n;
        return null;
    }
}
