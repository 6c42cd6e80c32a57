package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.cysavex.Acts.ActSettings;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.R;
import com.cysavex.Sync.SyncService;
import com.cysavex.Sync.remind.SyncDataDialog;
import com.cysavex.Sync.handler.ErrorDialog;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.room.AndromedaDB;

import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.AndromedaDataManager;
import stubserver.StubServer;

/** J31-J34: data sync up to the server, its automatic start, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void emptyDatabase() {
        AndromedaDB.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
    }

    @After
    public void closeScreens() {
        new AppsTest().closeScreens();
    }

    /** A record of the app's "Inspection" form, submitted and waiting for the data sync. */
    static AssetFormObject submittedRecord(String uid) {
        AssetFormObject record = new AssetFormObject();
        record.setUid(uid);
        record.setAssetFormId(10);
        record.setStatus("DONE");
        record.setFieldValueJson("[{\"type\":\"textbox-widget\",\"identifier\":\"title\",\"sub_type\":\"\",\"value\":\"Pump house\"}]");
        record.save(RuntimeEnvironment.getApplication());
        return record;
    }

    @Test
    public void dataSyncUploadsTheSubmittedRecord() {
        AppsTest.syncedHome();
        submittedRecord("rec-j31");
        assertTrue(new SyncStarter().startDataSync());
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("\"afoid\":\"rec-j31\""));
        assertTrue(TestCysavex.server.stateJson().contains("\"title\":\"Pump house\""));
        Ui.waitUntil(() -> new AndromedaDataManager(RuntimeEnvironment.getApplication()).getJsonDItems().length() == 0);
    }

    /** J34: a data sync that cannot reach the server is reported in the error dialog, whose retry starts a sync again. */
    @Test
    public void failedDataSyncIsReportedAndRetried() throws Exception {
        AppsTest.syncedHome();
        submittedRecord("rec-j34");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        Path state = Files.createTempFile("server", ".json");
        Files.writeString(state, TestCysavex.server.stateJson());
        TestCysavex.server.stop();
        try {
            new SyncStarter().startDataSync();
            Ui.runStartedServices();
            Intent[] report = new Intent[1];
            // The home screen's sync reminder may come first; the report is the ErrorDialog.
            Ui.waitUntil(() -> {
                for (Intent next; report[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; )
                    if (next.getComponent().getClassName().equals(ErrorDialog.class.getName())) report[0] = next;
                return report[0] != null && !SyncService.isSyncRunning();
            });
            assertEquals("Data not synced, please try again later or report us", report[0].getStringExtra("com.cysavex.extras.MESSAGE"));
            assertEquals(1, new AndromedaDataManager(app).getJsonDItems().length());

            TestCysavex.server = StubServer.start(TestCysavex.server.port(), null, state);
            AppsTest.open(Robolectric.buildActivity(ErrorDialog.class, report[0]));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(Ui.showsText(dialog.getWindow().getDecorView(), "Could not reach the server. Please try again later."));
            while (shadowOf(app).getNextStartedService() != null) { }
            AppsTest.click(dialog.getWindow().getDecorView(), "Retry sync");
            Ui.runStartedServices();
            Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("\"afoid\":\"rec-j34\"") && !SyncService.isSyncRunning());
        } finally {
            // Up again as it was, sessions included (the state file follows every change); a reset
            // from the seed would end the session that later tests' leftover work still uses.
            TestCysavex.server.stop();
            TestCysavex.server = StubServer.start(TestCysavex.server.port(), null, state);
        }
    }

    /** J32, J33: when the network comes back with records waiting, the reminder offers a sync, and "Sync now" uploads them. */
    @Test
    public void reconnectRemindsAndSyncsNow() {
        AppsTest.syncedHome();
        submittedRecord("rec-j32");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent reminder = shadowOf(app).getNextStartedActivity();
        assertEquals(SyncDataDialog.class.getName(), reminder.getComponent().getClassName());
        AppsTest.open(Robolectric.buildActivity(SyncDataDialog.class, reminder));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Ui.showsText(dialog.getWindow().getDecorView(), "1 record is waiting to sync"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("\"afoid\":\"rec-j32\""));
    }

    /** J37: the settings screen's sync button runs a full sync, which uploads the waiting record. */
    @Test
    public void settingsSyncButtonSyncsEverything() {
        AppsTest.syncedHome();
        submittedRecord("rec-j37");
        ActSettings settings = AppsTest.open(Robolectric.buildActivity(ActSettings.class)).get();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) { }
        shadowOf(settings).clickMenuItem(R.id.actionSyncActSetting);
        Intent sync = shadowOf(app).peekNextStartedService();
        assertTrue(sync.getBooleanExtra("com.cysavex.extras,SHOULD_SYNC_APPS", false));
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("\"afoid\":\"rec-j37\""));
    }
}
