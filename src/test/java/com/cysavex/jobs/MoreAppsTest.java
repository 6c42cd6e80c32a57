/*
 * Tests of the home screen and an app's home screen, started from a state built by AppsTest
 * helpers and checked through AndromedaDataManager, the screen text and the test server. Each test
 * usually syncs or opens an app, waits until app 1's download status is "downloaded", acts through
 * views, alert dialogs or intents, then polls with `Ui.waitUntil` until the database or screen
 * shows the result. Notification tests reuse `NotificationsTest.push` and `posted`. SyncTest
 * helpers fill a draft record or restart the server with an edited state. AppsTest's per-test
 * database reset and screen closing run before and after every test.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActHome;
import com.cysavex.R;
import com.cysavex.Sync.SyncService;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Utilities.cache.FormCacheService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.database.AndromedaDataManager;

/** More of what a user does with an app from the home screen and the app home. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    /**
     * Used only for its emptyDatabase and closeScreens methods.
     */
    private final AppsTest apps = new AppsTest();

    @Before
    public void emptyDatabase() {
        apps.emptyDatabase();
    }

    @After
    public void closeScreens() {
        apps.closeScreens();
    }

    /** The app's "Settings" section lists its name, version and owner; the screen survives being recreated. */
    @Test
    public void appSettingsShowTheApp() {
        // The controller is kept so the activity can be recreated at the end.
        ActivityController<ActAppHomeNew> controller = AppsTest.openedApp();
        ActAppHomeNew app = controller.get();
        app.openSection("Settings");
        View screen = app.getWindow().getDecorView();
        // The settings list appears only after openSection, so it is waited for before its rows
        // are counted.
        Ui.waitUntil(() -> app.findViewById(R.id.setting_list) != null);
        RecyclerView rows = app.findViewById(R.id.setting_list);
        Ui.waitUntil(() -> rows.getChildCount() >= 3);
        assertTrue(Ui.showsText(screen, "Site Inspections"));
        assertTrue(Ui.showsText(screen, "1"));
        // After recreate, `controller.get()` returns the new activity, so the check reads its
        // window and not the old `app`.
        controller.recreate();
        Ui.waitUntil(() -> Ui.showsText(controller.get().getWindow().getDecorView(), "Select Inspection"));
    }

    /** The app's Settings row "Make app available offline", confirmed, brings the app's records down from the server. */
    @Test
    public void settingsRowMakesTheAppOffline() {
        ActAppHomeNew app = AppsTest.openedApp().get();
        app.openSection("Settings");
        View screen = app.getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.showsText(screen, "Make app available offline"));
        AndromedaDataManager db = FormData.data();
        // Record R1 is not stored before the download, so the later lookup shows the download put
        // it there.
        assertNull(db.getAssetFormObjectByUid("R1"));
        AppsTest.click(screen, "Make app available offline");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a null message into text, so polling does not fail while the dialog
        // still has no message.
        Ui.waitUntil(() -> "1 Object(s) downloaded successfully".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("North gate", FormData.value(db.getAssetFormObjectByUid("R1"), "title"));
    }

    /** While form caching runs, the Settings row refuses to make the app available offline. */
    @Test
    public void settingsRowRefusesOfflineWhileFormsCache() {
        ActAppHomeNew app = AppsTest.openedApp().get();
        app.openSection("Settings");
        View screen = app.getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.showsText(screen, "Make app available offline"));
        // The service is built before the click, as the test title requires caching to be running;
        // it is created and destroyed only after the checks.
        ServiceController<FormCacheService> caching = Robolectric.buildService(FormCacheService.class);
        AppsTest.click(screen, "Make app available offline");
        assertEquals(app.getString(R.string.msg_form_caching_is_in_process), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The refusal downloads nothing, so R1 is still absent.
        assertNull(FormData.data().getAssetFormObjectByUid("R1"));
        caching.create().destroy();
    }

    /** The tapped "app deleted" notice opens home, which asks, then deletes the app and its forms. */
    @Test
    @SuppressWarnings("unchecked")
    public void deletedAppNoticeDeletesTheApp() {
        ActHome home = AppsTest.syncedHome();
        AndromedaDataManager db = new AndromedaDataManager(RuntimeEnvironment.getApplication());
        Ui.waitUntil(() -> "downloaded".equals(db.getApp(1).getDownloadStatus()));
        ActivityController<ActHome> controller = null;
        // Finds the controller for the synced home among AppsTest.opened by identity, so the
        // notification intent goes to that same activity through newIntent; the cast is unchecked,
        // hence the suppression.
        for (ActivityController<?> c : AppsTest.opened) if (c.get() == home) controller = (ActivityController<ActHome>) c;
        // The delete-notification action with APP_ID 1 makes home ask before deleting.
        controller.newIntent(new Intent(home, ActHome.class).setAction("com.cysavex.actions.HANDLE_APP_DELETE_NOTIFICATION")
                .putExtra("com.cysavex.extras.APP_ID", 1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> true);
        assertNull(db.getApp(1));
        // An empty second argument still finds no forms for app 1 once it is deleted.
        assertEquals(0, db.getAppFormsByIds(1, "").size());
        Ui.waitUntil(() -> !Ui.showsText(home.getWindow().getDecorView(), "Site Inspections"));
    }

    /** A pushed "app data clear" notice, tapped, opens the app's notifications; its row, confirmed, clears the app's records. */
    @Test
    public void dataClearNoticeClearsTheAppsRecords() {
        AppsTest.syncedHome();
        AndromedaDataManager db = FormData.data();
        Ui.waitUntil(() -> "downloaded".equals(db.getApp(1).getDownloadStatus()));
        // Creates a draft record; its uid is kept to check that clearing deletes it.
        SyncTest.fill("East gate", false);
        String draft = db.getAppRecords(1).get(0).getUid();
        // Data arguments are key and value pairs in order, so this notice is of type
        // app_data_clear for app id "1".
        NotificationsTest.push("Data cleared", "Site Inspections data is cleared", "notification_type", "app_data_clear", "app_id", "1");
        android.app.Notification notice = NotificationsTest.posted("Data cleared");
        // The intent saved in the notification's PendingIntent starts the app screen directly, as
        // a tap would.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        ActAppHomeNew app = AppsTest.open(org.robolectric.Robolectric.buildActivity(ActAppHomeNew.class, tap)).get();
        View screen = app.getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.showsText(screen, "Site Inspections's data is cleared."));
        AppsTest.click(screen, "Click here to clear data");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> db.getRecordByUid(draft) == null);
        // The "clear data" row is gone from the screen after the records are cleared.
        assertTrue(!Ui.showsText(screen, "Click here to clear data"));
    }

    /** A scanned form QR code (JSON) opens that form. */
    @Test
    public void scannedFormCodeOpensTheForm() {
        ActHome home = AppsTest.syncedHome();
        AndromedaDataManager db = new AndromedaDataManager(RuntimeEnvironment.getApplication());
        Ui.waitUntil(() -> "downloaded".equals(db.getApp(1).getDownloadStatus()));
        // With CAMERA granted, the scan button starts the scanner at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Earlier starts are cleared so the next started activity read is the scanner.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.ib_qrCodeScan).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        // The scanner's result text is JSON; its fid 10 must come back as the long FORM_ID extra
        // 10 on the started ActForm.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("resultString", "{\"fid\":10}"));
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(ActForm.class.getName(), form.getComponent().getClassName());
        assertEquals(10L, form.getLongExtra("com.cysavex.extras.FORM_ID", 0));
    }

    /**
     * A long press on an unpublished app offers a hard refresh; confirmed, the app is marked failed and an app sync
     * starts, which brings the app and its forms down again: the app opens once more.
     */
    @Test
    public void longPressHardRefreshesTheApp() {
        ActHome home = AppsTest.syncedHome();
        AndromedaDataManager db = new AndromedaDataManager(RuntimeEnvironment.getApplication());
        // The app sync also started the form cache (on by default); it is done before the long press.
        Ui.waitUntil(() -> {
            // Started services are run on every poll, so the form cache the app sync started can
            // finish before the long press.
            Ui.runStartedServices();
            return "downloaded".equals(db.getApp(1).getDownloadStatus()) && db.countFormsByCacheStatus("0") == 0;
        });
        View view = AppsTest.find(home.getWindow().getDecorView(), "Site Inspections");
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        assertEquals("This app has unsynced drafts. A hard refresh will delete them. Continue?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> "failed".equals(db.getApp(1).getDownloadStatus()));
        // The next started service must be SyncService with its apps flag set, under the extra key
        // exactly as written.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra("com.cysavex.extras,SHOULD_SYNC_APPS", false));
        // Runs that sync by hand: create, then startCommand with flags 0 and start id 1.
        org.robolectric.Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        // The sync deletes the app before it stores it again.
        Ui.waitUntil(() -> db.getApp(1) != null && "downloaded".equals(db.getApp(1).getDownloadStatus()) && !SyncService.isSyncRunning());
        // Both of app 1's forms are stored again after the refresh.
        assertEquals(2, db.getAppFormsByIds(1, "").size());
        // Earlier starts are cleared so the tap's ActAppHomeNew start is the one read.
        shadowOf(home).clearNextStartedActivities();
        AppsTest.click(home.getWindow().getDecorView(), "Site Inspections");
        assertEquals(ActAppHomeNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** An app sync that reports the app withdrawn from the user adds to the inbox count: the drawer's Notifications row shows its badge. */
    @Test
    public void drawerMarksNotificationsAfterSync() throws Exception {
        ActHome home = AppsTest.syncedHome();
        ((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.DrawerLayoutActHome)).openDrawer(android.view.Gravity.START, false);
        RecyclerView drawer = home.findViewById(R.id.RecyclerViewDrawerActHome);
        Ui.waitUntil(() -> AppsTest.find(drawer, "Notifications") != null);
        View notifications = AppsTest.find(drawer, "Notifications");
        while (notifications.getParent() != drawer) notifications = (View) notifications.getParent();
        View badge = notifications.findViewById(R.id.dotBadge);
        assertEquals(View.GONE, badge.getVisibility());
        // The server's state is saved and 7 is removed from its users list, so the next app sync
        // reports the app withdrawn.
        String state = TestCysavex.server.stateJson();
        TestCysavex.server.stop();
        try {
            SyncTest.restartServer(state.replace("\"users\":[7]", "\"users\":[]"));
            shadowOf(home).clickMenuItem(R.id.action_sync_apps);
            Ui.runStartedServices();
            Ui.waitUntil(() -> !SyncService.isSyncRunning() && badge.getVisibility() == View.VISIBLE);
            assertEquals(1, FormData.data().getNotificationCount());
        } finally {
            // Restores the default server even when an assertion above fails.
            TestCysavex.resetServer();
        }
    }

    /** Past 10 apps the home screen shows the search icon; the search card filters the grid by name. */
    @Test
    public void searchCardFiltersManyApps() {
        ActHome first = AppsTest.syncedHome();
        AndromedaDataManager db = FormData.data();
        Ui.waitUntil(() -> "downloaded".equals(db.getApp(1).getDownloadStatus()));
        // Ids 101 to 110 add ten copies of app 1, giving eleven apps, past the ten at which the
        // search icon shows.
        for (int id = 101; id <= 110; id++) {
            com.cysavex.Models.AppInfo copy = db.getApp(1);
            copy.setAppId(id);
            copy.setName("Depot " + id);
            db.saveApp(copy);
        }
        // A new home screen is opened so it lists all eleven stored apps.
        ActHome home = AppsTest.open(org.robolectric.Robolectric.buildActivity(ActHome.class)).get();
        View screen = home.getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.showsText(screen, "Depot 110"));
        home.findViewById(R.id.imageview_search_apps).performClick();
        Ui.waitUntil(() -> home.findViewById(R.id.search_bar_home).getVisibility() == View.VISIBLE);
        ((androidx.appcompat.widget.SearchView) home.findViewById(R.id.searchBox)).setQuery("Depot 107", false);
        Ui.waitUntil(() -> !Ui.showsText(screen, "Site Inspections"));
        assertTrue(Ui.showsText(screen, "Depot 107"));
        // "Depot 108" is hidden while "Depot 107" stays, so the filter is by name and not by the
        // shared "Depot" prefix alone.
        assertTrue(!Ui.showsText(screen, "Depot 108"));
    }
}
