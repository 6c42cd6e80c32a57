/*
 * Robolectric tests that drive the drafts and outbox sections of an app's home, the records tab of
 * form 10, and a record opened from it. Before each test FormData.logInAndSync runs. `fill`
 * creates records through ActForm and its ActTraverseWidgets step screen, while `section` and
 * `openRecordsTab` open the screens under test. `row` and `longClick` find views by their exact
 * text. Lists fill in on the main looper while the server answers on other threads, so `settle`
 * and `settleUntil` advance the looper clock and also sleep in real time between checks. One test
 * replaces the shared TestCysavex.server and restores it in a finally block.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.Acts.FinalAFOTabActivity;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.cysavex.Utilities.sync.SyncStarter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The drafts and outbox sections of an app's home, the records of a form, a record opened read-only. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    @Before
    public void setUp() {
        FormData.logInAndSync();
    }

    /** Fills the title of a new Inspection; it is then saved as a draft from the menu, or submitted. */
    static void fill(String title, boolean submit) {
        // Form 10 is the Inspection form. The new form starts the step screen for its first field
        // as soon as it opens, and the next line discards that intent so the click on Title is the
        // next one read.
        ActForm form = Robolectric.buildActivity(ActForm.class, FormData.newRecord(10)).setup().visible().get();
        shadowOf(form).getNextStartedActivity();
        FormData.click(form.getWindow().getDecorView(), "Title");
        // Takes the intent the Title click started, so that the step's result can be handed back
        // to the form under this same intent.
        Intent next = shadowOf(form).getNextStartedActivity();
        ActTraverseWidgets step = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible().get();
        FormsTest.edit(step.getWindow().getDecorView()).setText(title);
        // Backing out of the step sets its result with the typed title. The form only sees the
        // title once the next line delivers that result; without it the record would be saved or
        // submitted with no title.
        step.onBackPressed();
        shadowOf(form).receiveResult(next, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        // A draft is saved through the options menu. The assertion fails if the menu did not
        // handle menu_save.
        if (submit) FormsTest.tap(form.getWindow().getDecorView(), R.id.btnSubmitActForm);
        else assertTrue(shadowOf(form).clickMenuItem(R.id.menu_save));
    }

    /** The app's home with a section of its bottom menu tapped. */
    static ActAppHomeNew section(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAppHomeNew.class).putExtra("com.cysavex.extras.APP_ID", 1);
        ActAppHomeNew home = Robolectric.buildActivity(ActAppHomeNew.class, intent).setup().visible().get();
        GridView menu = home.findViewById(R.id.grid_view_bottom_menu);
        // Clicks the grid child at the given index, which assumes every bottom-menu item is laid
        // out as a child. The tests use 3 for drafts and 4 for the outbox.
        menu.performItemClick(menu.getChildAt(position), position, position);
        // Lists set their adapter after a 50 ms delay, so the looper must run before the caller
        // reads the screen.
        settle();
        return home;
    }

    @Test
    public void draftsListOpensSearchesAndDeletes() {
        fill("East gate", false);
        fill("West wall", false);
        ActAppHomeNew home = section(3);
        View screen = home.getWindow().getDecorView();
        assertTrue(Ui.showsText(screen, "East gate") && Ui.showsText(screen, "West wall"));

        ((SearchView) screen.findViewById(R.id.searchBox)).setQuery("east", false);
        settle();
        assertTrue(Ui.showsText(screen, "East gate"));
        assertFalse(Ui.showsText(screen, "West wall"));

        FormData.click(screen, "East gate");
        settle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The started intent carries the record itself as a serializable extra, so its title
        // identifies which row was opened.
        assertEquals("East gate", ((AssetFormObject) opened.getSerializableExtra("ASSET_FORM_OBJECT")).getTitle());

        // The long click shows the row actions, including item_delete. Delete then asks for
        // confirmation, and the positive button confirms it.
        longClick(screen, "East gate");
        screen.findViewById(R.id.item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> !Ui.showsText(screen, "East gate"));
        // Of the two drafts, only West wall is left in the database.
        assertEquals(1, FormData.data().getRootRecords(1, "DRAFT", 10, "").size());
    }

    @Test
    public void outboxListsSubmittedRecordsUntilTheSyncSendsThem() {
        fill("South gate", true);
        ActAppHomeNew home = section(4);
        View screen = home.getWindow().getDecorView();
        assertTrue(Ui.showsText(screen, "South gate"));
        FormData.click(screen, "South gate");
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The row opens with the view action rather than an edit. The default of true makes the
        // next assertion fail if ARG_MODIFY is missing.
        assertEquals("com.cysavex.ACTION_VIEW_ASSET_RECORD", opened.getAction());
        assertFalse(opened.getBooleanExtra("com.cysavex.ARG_MODIFY", true));

        // Once the sync has delivered the record, the server's state contains its title. The
        // outbox then has to reload before the row disappears, hence settleUntil rather than a
        // single check.
        new SyncStarter().startDataSync();
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("South gate"));
        settleUntil(() -> !Ui.showsText(screen, "South gate"));
    }

    /** The records tab of the form "Inspection", where the user may create records. */
    private static FinalAFOTabActivity openRecordsTab() {
        // The intent names form 10 of app 1 and allows creating new records from the tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalAFOTabActivity.class)
                .putExtra("currentAFOID", 10).putExtra("currentAppID", 1).putExtra("canCreateNewAFO", true);
        return Robolectric.buildActivity(FinalAFOTabActivity.class, intent).setup().visible().get();
    }

    @Test
    public void recordsTabShowsLocalAndServerRecordsAndSearches() {
        fill("South gate", true);
        FinalAFOTabActivity tabs = openRecordsTab();
        View screen = tabs.getWindow().getDecorView();
        // South gate is the local submitted record. North gate comes only from the server's
        // records, so both must show before the search is tried.
        settleUntil(() -> Ui.showsText(screen, "South gate") && Ui.showsText(screen, "North gate"));

        ((SearchView) screen.findViewById(R.id.search_view_afo_tab)).setQuery("north", false);
        settleUntil(() -> Ui.showsText(screen, "North gate") && !Ui.showsText(screen, "South gate"));
    }

    /** A form's list opened on one record (as a task's form opens it) and left at once drops the pending open. */
    @Test
    public void recordsTabLeftBeforeItsRecordOpens() {
        fill("East gate", false);
        // trackingFormId and assetFormObjectId ask the tab to open the first local record. That
        // record is the draft just filled.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalAFOTabActivity.class)
                .putExtra("currentAFOID", 10).putExtra("currentAppID", 1).putExtra("trackingFormId", 10)
                .putExtra("assetFormObjectId", FormData.data().getAppRecords(1).get(0).getUid());
        // The screen is destroyed straight after setup, so any open it scheduled is still pending.
        Robolectric.buildActivity(FinalAFOTabActivity.class, intent).setup().pause().stop().destroy();
        // Idling past one second runs any delayed work left behind. There is no assertion, so the
        // test fails only if that work throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void recordsTabDeletesADraft() {
        fill("East gate", false);
        FinalAFOTabActivity tabs = openRecordsTab();
        View screen = tabs.getWindow().getDecorView();
        settleUntil(() -> Ui.showsText(screen, "East gate") && Ui.showsText(screen, "North gate"));
        longClick(screen, "East gate");
        screen.findViewById(R.id.item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(() -> !Ui.showsText(screen, "East gate"));
        // No draft is left in the database, while the server row stays listed.
        assertEquals(0, FormData.data().getRootRecords(1, "DRAFT", 10, "").size());
        assertTrue(Ui.showsText(screen, "North gate"));
    }

    @Test
    public void submittedRecordOpensReadOnly() {
        fill("South gate", true);
        FinalAFOTabActivity tabs = openRecordsTab();
        View screen = tabs.getWindow().getDecorView();
        settleUntil(() -> Ui.showsText(screen, "South gate"));
        FormData.click(screen, "South gate");
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        ActForm record = Robolectric.buildActivity(ActForm.class, opened).setup().visible().get();
        View form = record.getWindow().getDecorView();
        // A submitted record opens with its submit button gone, which is how read-only shows on
        // this screen.
        assertEquals(View.GONE, form.findViewById(R.id.btnSubmitActForm).getVisibility());
        assertTrue(Ui.showsText(form, "South gate"));
    }

    /** A record only on the server (a /search/ row) is downloaded from the server, then opens with its values. */
    @Test
    public void serverRecordOpensFromRecordsTab() {
        FinalAFOTabActivity tabs = openRecordsTab();
        View screen = tabs.getWindow().getDecorView();
        settleUntil(() -> Ui.showsText(screen, "North gate"));
        while (shadowOf(tabs).getNextStartedActivity() != null) ; // the home screen the login opened
        FormData.click(screen, "North gate");
        // peek waits without consuming the intent, which the next line then takes.
        settleUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        ActForm record = Robolectric.buildActivity(ActForm.class, shadowOf(tabs).getNextStartedActivity()).setup().visible().get();
        assertTrue(Ui.showsText(record.getWindow().getDecorView(), "Fence damaged"));
        // After the download the record is stored locally under its server id R1.
        assertEquals("North gate", FormData.data().getRecordByUid("R1").getTitle());
    }

    /** A server record with a photo: the row's download overlay fetches the record and its file, then the record opens. */
    @Test
    @Config(shadows = MediaTest.TitledDownloadManager.class)
    public void recordWithFilesDownloadsFromTheOverlayThenOpens() throws Exception {
        JSONObject state = new JSONObject(TestCysavex.server.stateJson());
        // Gives R1's third field a file list naming gate.jpg. The row then has a file to fetch, so
        // it offers the download overlay instead of opening directly.
        state.getJSONObject("records").getJSONObject("R1").getJSONArray("ff").getJSONObject(2).put("value", "[{\"name\":\"gate.jpg\"}]");
        Path data = Files.createTempFile("server", ".json");
        Files.writeString(data, state.toString());
        int port = TestCysavex.server.port();
        // The new server takes the old port, so the app's configured address still reaches it.
        TestCysavex.server.stop();
        TestCysavex.server = StubServer.start(port, null, data); // the same server, now with R1's photo and the login's session
        try {
            FinalAFOTabActivity tabs = openRecordsTab();
            View screen = tabs.getWindow().getDecorView();
            settleUntil(() -> Ui.showsText(screen, "North gate"));
            while (shadowOf(tabs).getNextStartedActivity() != null) ; // the home screen the login opened
            View start = row(screen, "North gate").findViewById(R.id.startDownloadImageView);
            assertTrue(start.isShown());
            start.performClick();
            settleUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
            // findDownloadIdByUri returns -1 when no download matches the path. A different value
            // means the photo's download was queued.
            assertTrue(DownloadManagerHelper.findDownloadIdByUri("/images/media/app_data/gate.jpg") != -1);
            ActForm record = Robolectric.buildActivity(ActForm.class, shadowOf(tabs).getNextStartedActivity()).setup().visible().get();
            assertTrue(Ui.showsText(record.getWindow().getDecorView(), "Fence damaged"));
            // while the file downloads the row offers to cancel it; cancelled, the download is removed
            settleUntil(() -> row(screen, "North gate").findViewById(R.id.cancelDownloadImageView).isShown());
            row(screen, "North gate").findViewById(R.id.cancelDownloadImageView).performClick();
            assertEquals(-1, DownloadManagerHelper.findDownloadIdByUri("/images/media/app_data/gate.jpg"));
        } finally {
            // Restores the default server even when an assertion fails, so later tests do not see
            // the photo or the edited state.
            TestCysavex.resetServer();
        }
    }

    /** The list row (a child of the RecyclerView) showing this text. */
    static View row(View root, String text) {
        // Matches only a TextView whose text equals the given text exactly. It then climbs the
        // parents until one is a RecyclerView and returns the child directly under it. If no
        // RecyclerView sits above the match, the search goes on through the rest of the tree.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            for (View v = root; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof RecyclerView) return v;
            }
        }
        // The search is depth-first in child order, so the first match wins. It returns null when
        // no row is found.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Long-clicks the nearest long-clickable view holding this text. */
    static void longClick(View root, String text) {
        // From a matching TextView it climbs to the nearest long-clickable view, itself included,
        // and long-clicks only that one. The search then continues through the remaining children,
        // so each TextView with this text leads to its own long click.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isLongClickable()) {
                    v.performLongClick();
                    return;
                }
            }
        }
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) longClick(((ViewGroup) root).getChildAt(i), text);
    }

    /** Runs the main looper with its clock going (lists set their adapter after 50 ms) while the server answers. */
    static void settle() {
        // Twenty steps advance 2 s of looper time, which covers the 50 ms adapter delay, plus
        // about 1 s of real time for the server's replies.
        for (int i = 0; i < 20; i++) step();
    }

    /** As settle, until the condition holds (at most 40 s). */
    static void settleUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // 400 steps of 100 ms make 40 s on the looper clock. The real wait is about 20 s of
            // sleep plus the time the looper work itself takes.
            if (i == 400) throw new AssertionError("timed out waiting");
            step();
        }
    }

    private static void step() {
        // Runs every main-looper task that falls due in the next 100 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // The real sleep lets background threads and the stub server deliver results, which
            // the next idle then processes.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interruption fails the test rather than letting it wait less than planned.
            throw new AssertionError(e);
        }
    }
}
