/*
 * Covers the path from login through the app sync to the home grid and into an app's sections.
 * logIn and syncedHome chain the steps: fill in credentials, confirm, open home, run the sync
 * service home started, then wait until the app shows and the sync ends. Every screen is opened
 * through open(), which records its controller. After each test, closeScreens waits out any
 * running sync, flushes the looper and destroys those screens, so no callback lands in the next
 * test. The database is emptied before each test because it outlives a test in this JVM.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.FinalAFOTabActivity;
import com.cysavex.Acts.ActLogin;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Sync.SyncService;
import com.cysavex.room.AndromedaDB;
import com.cysavex.Ui;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.database.AndromedaDataManager;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** After login the app sync brings the user's apps and their forms to the home grid. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /** The database outlives a test in this JVM: each test starts from an empty one, as after install. */
    @Before
    public void emptyDatabase() {
        // Empties every table; the schema stays.
        AndromedaDB.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
    }

    /** The screens a test opened; closed after it, so none lives on into the next test. */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Records the controller for closeScreens, then runs setup(); the controller is returned so
     * callers can get() the screen or drive its lifecycle.
     */
    static <T extends Activity> ActivityController<T> open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup();
    }

    @After
    public void closeScreens() {
        // Work a sync left running posts to the main looper; let it finish inside this test.
        Ui.waitUntil(() -> !SyncService.isSyncRunning());
        // An already-true condition idles the looper exactly once, running what the finished sync
        // posted last; destroying screens first would hand those callbacks dead activities.
        Ui.waitUntil(() -> true);
        // Lifecycle order, as Android ends a screen.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        opened.clear();
    }

    static void logIn() {
        ActLogin login = open(Robolectric.buildActivity(ActLogin.class)).get();
        ((EditText) login.findViewById(R.id.edtUsernameActLogin)).setText("tester@example.com");
        ((EditText) login.findViewById(R.id.edtPasswordActLogin)).setText("secret123");
        login.findViewById(R.id.btnLoginLogin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login is accepted once a next screen is started; peeking leaves that intent
        // recorded.
        Ui.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /** Logs in, opens the home screen and runs the app sync it starts. */
    static ActHome syncedHome() {
        logIn();
        ActHome home = open(Robolectric.buildActivity(ActHome.class)).get();
        // ProcessLifecycleOwner follows only the first Application of the JVM; tell this one its process is in front.
        ((Cysavex) RuntimeEnvironment.getApplication()).onResume(ProcessLifecycleOwner.get());
        // Home only recorded its start of the sync service; this runs it.
        Ui.runStartedServices();
        // Both are needed: the app name can show before the sync has finished its later steps.
        Ui.waitUntil(() -> Ui.showsText(home.getWindow().getDecorView(), "Site Inspections") && !SyncService.isSyncRunning());
        return home;
    }

    @Test
    public void homeListsTheSyncedApp() {
        // Passes if the sync shows the app within the wait's time limit.
        syncedHome();
    }

    @Test
    public void appSyncDownloadsTheAppsForms() {
        syncedHome();
        AndromedaDataManager db = new AndromedaDataManager(RuntimeEnvironment.getApplication());
        // The app's download status is set after the grid shows it, so it is waited for on its
        // own.
        Ui.waitUntil(() -> "downloaded".equals(db.getApp(1).getDownloadStatus()));
        // Exactly two forms are stored for app 1.
        assertEquals(2, db.getAppFormsByIds(1, "").size());
    }

    /** The shown view holding this text, or null. */
    static View find(View root, String text) {
        // Same walk as Ui.showsText, but returns the matching view itself.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view showing this text, or the nearest ancestor that listens for clicks. */
    static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** Opens the synced app from the home grid as a user taps it. */
    static ActivityController<ActAppHomeNew> openedApp() {
        ActHome home = syncedHome();
        AndromedaDataManager db = new AndromedaDataManager(RuntimeEnvironment.getApplication());
        Ui.waitUntil(() -> "downloaded".equals(db.getApp(1).getDownloadStatus()));
        // Clears starts recorded earlier, so the next read is the one caused by the tap.
        shadowOf(home).clearNextStartedActivities();
        click(home.getWindow().getDecorView(), "Site Inspections");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ActAppHomeNew.class.getName(), open.getComponent().getClassName());
        // Opened through open(), so closeScreens closes it too.
        return open(Robolectric.buildActivity(ActAppHomeNew.class, open));
    }

    @Test
    public void opensTheAppFromTheGrid() {
        ActivityController<ActAppHomeNew> controller = openedApp();
        ActAppHomeNew app = controller.get();
        View screen = app.getWindow().getDecorView();
        // The section's content loads after the screen opens, so it is waited for.
        Ui.waitUntil(() -> Ui.showsText(screen, "Select Inspection"));
        assertEquals("Site Inspections", app.getTitle().toString());
        assertTrue(Ui.showsText(screen, "ACTION LIST"));
    }

    /** An app whose host metadata gives formSelection as a plain value, not an object, opens as any other. */
    @Test
    public void appWithAPlainFormSelectionOpens() throws Exception {
        // Stopped first so the restart can reuse its port; the state is edited as text, so the
        // replace only acts if the seed contains that exact empty object.
        TestCysavex.server.stop();
        SyncTest.restartServer(TestCysavex.server.stateJson().replace("\"ham\":{}", "\"ham\":{\"formSelection\":\"list\"}"));
        openedApp();
    }

    /** The bottom menu opens the Action List section; tapping a form there opens its records. */
    @Test
    public void actionListOpensTheTappedForm() {
        ActivityController<ActAppHomeNew> controller = openedApp();
        ActAppHomeNew app = controller.get();
        GridView menu = app.findViewById(R.id.grid_view_bottom_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Clicks only the cell showing the label; its position is passed as both position and
            // id.
            if (Ui.showsText(menu.getChildAt(i), "Action List")) menu.performItemClick(menu.getChildAt(i), i, i);
        }
        View screen = app.getWindow().getDecorView();
        // Waits for the form's row and its record text together, since the list fills in
        // asynchronously.
        Ui.waitUntil(() -> Ui.showsText(screen, "Select Inspection") && Ui.showsText(screen, "For Inspection."));
        shadowOf(app).clearNextStartedActivities();
        click(screen, "Select Inspection");
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(FinalAFOTabActivity.class.getName(), form.getComponent().getClassName());
        // 0 is the default and would mean the extra is missing; the tapped record's id is 10.
        assertEquals(10, form.getIntExtra("currentAFOID", 0));
    }
}
