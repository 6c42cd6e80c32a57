package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Acts.MyTasks;
import com.cysavex.Models.TaskRecord;
import com.cysavex.R;
import com.cysavex.Sync.SyncService;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.custom.AxListWithEmptyView;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import com.cysavex.room.AndromedaDB;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.settings.LocationPreferences;
import app.database.AndromedaDataManager;
import stubserver.StubServer;

/** Tasks and workflows against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /** Logs in and lets the home screen's app sync bring the app and its forms, as a user's first start does. */
    void syncedApp() {
        AppsTest.logIn();
        ActHome home = open(ActHome.class, null);
        Ui.runStartedServices();
        Ui.waitUntil(() -> Ui.showsText(home.getWindow().getDecorView(), "Site Inspections"));
        AndromedaDataManager db = new AndromedaDataManager(RuntimeEnvironment.getApplication());
        Ui.waitUntil(() -> "downloaded".equals(db.getApp(1).getDownloadStatus()));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen as Android does; the user leaves it when the test ends. */
    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    /** Screens left open would keep their receivers on the broadcast manager, which outlives a test. */
    @After
    public void leaveScreens() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        TestCysavex.resetServer();
        // a sync the previous test left running would keep the home screen from starting its own
        Ui.waitUntil(() -> !SyncService.isSyncRunning());
        // Robolectric gives each test new files; the database instance is static, as one per process on a device.
        AndromedaDB.rebuildInstance(RuntimeEnvironment.getApplication());
        syncedApp();
    }

    /** My Tasks lists the open task from the server; the user accepts it and it opens. */
    @Test
    public void myTasksAcceptsAndOpensTask() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MyTasks screen = open(MyTasks.class, null);
        Ui.waitUntil(() -> Ui.showsText(screen.getWindow().getDecorView(), "Task: North gate"));
        screen.findViewById(R.id.assign_release_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActWorkflowInstance.class.getName(), open.getComponent().getClassName());
        assertEquals("T1", open.getStringExtra("com.cysavex.extras.TASK_UUID"));
        assertTrue(TestCysavex.server.stateJson().contains("\"picked\":true"));
    }

    /** A task the user picked offers Release; releasing hands it back on the server, and My Tasks offers it to pick again. */
    @Test
    public void myTasksReleasesPickedTask() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MyTasks screen = open(MyTasks.class, null);
        Ui.waitUntil(() -> Ui.showsText(screen.getWindow().getDecorView(), "Pick"));
        screen.findViewById(R.id.assign_release_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> shadowOf(screen).getNextStartedActivity() != null);

        screen.onBackPressed();
        MyTasks again = open(MyTasks.class, null);
        Ui.waitUntil(() -> Ui.showsText(again.getWindow().getDecorView(), "Release"));
        again.findViewById(R.id.assign_release_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("\"picked\":false"));
        waitShown(again, "Pick"); // the list reloads after the release
        assertFalse(Ui.showsText(again.getWindow().getDecorView(), "Release"));
    }

    /** Tasks the app made available offline list in My Tasks by their record's distance from the saved location, the nearer first. */
    @Test
    public void myTasksListsOfflineTasksNearestFirst() throws Exception {
        // R1 at 10,20 and R2 (task T2) at 70,40; the saved location 70,20 is near R2 but at R1's longitude, so a sort without the latitudes puts R1 first
        String place = "{\"type\":\"capturegpslocation-widget\",\"identifier\":\"place\",\"value\":\"%s\"}";
        String state = TestCysavex.server.stateJson().replace("\"fn\":\"Inspection\",", "\"fn\":\"Inspection\",\"lvd\":\"place\",")
                .replace("\"value\":\"Fence damaged\"}", "\"value\":\"Fence damaged\"}," + String.format(place, "10.0,20.0"))
                .replace("\"records\":{", "\"records\":{\"R2\":{\"afoid\":\"R2\",\"fid\":10,\"owner\":7,\"status\":\"S\",\"ud\":1714550400000,\"ff\":["
                        + "{\"type\":\"textbox-widget\",\"identifier\":\"title\",\"value\":\"East gate\"}," + String.format(place, "70.0,40.0") + "]},")
                .replace("],\"calendars\":", ",{\"wiid\":\"W2\",\"app\":1,\"afoid\":\"R2\",\"wis\":0,\"tasks\":[{\"tid\":\"T2\",\"fid\":11,"
                        + "\"tn\":\"Follow-up visit\",\"tp\":\"fill_form\",\"assignee\":7,\"ts\":0,\"cd\":\"2024-05-01 10:00\",\"tfoid\":\"T2-result\"}]}],\"calendars\":")
                .replace("\"assignee\":0", "\"assignee\":7");
        TestCysavex.server.stop();
        SyncTest.restartServer(state);
        ActAppHomeNew app = open(ActAppHomeNew.class, new Intent(RuntimeEnvironment.getApplication(), ActAppHomeNew.class).putExtra("com.cysavex.extras.APP_ID", 1));
        app.openSection("Settings");
        Ui.waitUntil(() -> Ui.showsText(app.getWindow().getDecorView(), "Make app available offline"));
        AppsTest.click(app.getWindow().getDecorView(), "Make app available offline");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> FormData.data().getTaskByUniqueId("T1") != null && FormData.data().getTaskByUniqueId("T2") != null);

        LocationPreferences saved = new LocationPreferences(app);
        saved.setLatitude(70.0);
        saved.setLongitude(20.0);
        MyTasks screen = open(MyTasks.class, null);
        RecyclerView list = ((AxListWithEmptyView) screen.findViewById(R.id.recycler_view)).getRecyclerView();
        Ui.waitUntil(() -> list.getChildCount() >= 2);
        assertEquals("Task: East gate", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Task: North gate", ((TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());
    }

    /** Waits until the screen shows this text, letting the app's delayed steps (postDelayed) run. */
    static void waitShown(android.app.Activity screen, String text) {
        Ui.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Ui.showsText(screen.getWindow().getDecorView(), text);
        });
    }

    /** A task opened from its id shows the workflow and the task's form, which the user fills. */
    @Test
    public void workflowInstanceShowsTaskForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActWorkflowInstance.class);
        intent.putExtra("com.cysavex.extras.WIID", "W1");
        intent.putExtra("com.cysavex.extras.TASK_UUID", "T1");
        ActWorkflowInstance screen = open(ActWorkflowInstance.class, intent);
        waitShown(screen, "Submit"); // the task's form, in FormFragment
        assertTrue(Ui.showsText(screen.getWindow().getDecorView(), "Save Draft"));
        assertTrue(Ui.showsText(screen.getWindow().getDecorView(), "Fence damaged")); // the record the task acts on
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view_tracking_history_bottom_sheet)).getAdapter().getItemCount());
    }

    /** T0, a fill-form task done before T1 whose result the user of T1 may accept or send back (itr). */
    static final String REVIEWED = "{\"tid\":\"T0\",\"fid\":11,\"tn\":\"Repair\",\"td\":\"Repair the fence\",\"tp\":\"fill_form\","
            + "\"assignee\":7,\"ts\":2,\"done_by\":7,\"itr\":true,\"cd\":\"2024-04-30 09:00\",\"tfoid\":\"T0-result\"}";

    /**
     * Opens T1 with the server's W1 as it stands later in its life: the task done before T1, and
     * keys T1 has got since. The server keeps its sessions, so the app stays logged in.
     */
    ActWorkflowInstance openTask(String earlierTask, String t1Keys, int shownId) throws Exception {
        Path state = Files.createTempFile("server", ".json");
        Files.writeString(state, TestCysavex.server.stateJson().replace("\"tasks\":[{\"tid\":\"T1\",", "\"tasks\":[" + earlierTask + ",{\"tid\":\"T1\"," + t1Keys));
        int port = TestCysavex.server.port();
        TestCysavex.server.stop();
        TestCysavex.server = StubServer.start(port, null, state);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActWorkflowInstance.class);
        intent.putExtra("com.cysavex.extras.WIID", "W1");
        intent.putExtra("com.cysavex.extras.TASK_UUID", "T1");
        ActWorkflowInstance screen = open(ActWorkflowInstance.class, intent);
        Ui.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen.findViewById(shownId).isShown();
        });
        return screen;
    }

    /** On a review task the user accepts the earlier step's result: the task becomes a draft and its own form opens to fill. */
    @Test
    public void workflowTaskAccepted() throws Exception {
        ActWorkflowInstance screen = openTask(REVIEWED, "", R.id.actWorkFlowInstanceTaskAccept);
        screen.findViewById(R.id.actWorkFlowInstanceTaskAccept).performClick();
        waitShown(screen, "Save Draft");
        assertTrue(Ui.showsText(screen.getWindow().getDecorView(), "Result")); // the task form's field
        assertFalse(screen.findViewById(R.id.actWorkFlowInstanceAcceptRejectContainer).isShown());
        TaskRecord task = FormData.data().getTaskByUniqueId("T1");
        assertEquals("DRAFT", task.getStatus());
        assertEquals("DRAFT", FormData.data().getAssetFormObjectByUid(task.getFormName()).getStatus());
    }

    /** The user sends the earlier step back with a comment (an empty one is refused); the rejection syncs to the server. */
    @Test
    public void workflowTaskRejected() throws Exception {
        ActWorkflowInstance screen = openTask(REVIEWED, "", R.id.actWorkFlowInstanceTaskAccept);
        screen.findViewById(R.id.actWorkFlowInstanceTaskReject).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TODO", FormData.data().getTaskByUniqueId("T1").getStatus());

        screen.findViewById(R.id.actWorkFlowInstanceTaskReject).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Fence still broken");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        Ui.waitUntil(() -> {
            Ui.runStartedServices();
            return TestCysavex.server.stateJson().matches(".*\\{\"tid\":\"T1\"[^}]*\"ts\":3[^}]*\"comments\":\"Fence still broken\".*");
        });
    }

    /** Where the earlier step has a rejection form, rejecting opens it; the submitted form rejects the task on the server. */
    @Test
    public void workflowTaskRejectedWithForm() throws Exception {
        ActWorkflowInstance screen = openTask(REVIEWED.replace("\"itr\":true", "\"itr\":true,\"rejection_form\":11"), "", R.id.actWorkFlowInstanceTaskAccept);
        screen.findViewById(R.id.actWorkFlowInstanceTaskReject).performClick();
        ShadowActivity.IntentForResult rejection = shadowOf(screen).getNextStartedActivityForResult();
        ActForm form = open(ActForm.class, rejection.intent);
        shadowOf(form).getNextStartedActivity(); // the form opens its first field's step; the user goes back to the list
        FormData.click(form.getWindow().getDecorView(), "Result");
        Intent next = shadowOf(form).getNextStartedActivity();
        ActTraverseWidgets step = open(ActTraverseWidgets.class, next);
        FormsTest.edit(step.getWindow().getDecorView()).setText("Fence still broken");
        step.onBackPressed();
        shadowOf(form).receiveResult(next, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        FormsTest.tap(form.getWindow().getDecorView(), R.id.btnSubmitActForm);
        shadowOf(screen).receiveResult(rejection.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(screen.isFinishing());

        String record = shadowOf(form).getResultIntent().getStringExtra("com.cysavex.DATA_REJECT_ASSET_FORM_OBJECT_ID");
        Ui.waitUntil(() -> {
            Ui.runStartedServices();
            return TestCysavex.server.stateJson().matches(".*\\{\"tid\":\"T1\"[^}]*\"ts\":3[^}]*\"rfoid\":\"" + record + "\".*");
        });
    }

    /**
     * The device first stores W0, a done workflow of two tasks on the same record, so that the
     * local ids of W1 and of its task T1 differ.
     */
    void storeEarlierWorkflow() throws Exception {
        String w0 = "{\"wiid\":\"W0\",\"app\":1,\"afoid\":\"R1\",\"wis\":1,\"tasks\":[" + REVIEWED + "," + REVIEWED.replace("T0", "T00") + "]},";
        String state = TestCysavex.server.stateJson().replace("\"workflows\":[", "\"workflows\":[" + w0);
        TestCysavex.server.stop();
        SyncTest.restartServer(state);
        open(ActWorkflowInstance.class, taskIntent("W0", "T0"));
        Ui.waitUntil(() -> FormData.data().getTaskByUniqueId("T00") != null);
    }

    static Intent taskIntent(String workflow, String task) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActWorkflowInstance.class);
        intent.putExtra("com.cysavex.extras.WIID", workflow);
        intent.putExtra("com.cysavex.extras.TASK_UUID", task);
        return intent;
    }

    /** Types the result into the task's form shown on the screen. */
    void fillResult(ActWorkflowInstance screen, String result) {
        waitShown(screen, "Submit");
        FormData.click(screen.getWindow().getDecorView(), "Result");
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        ActTraverseWidgets step = open(ActTraverseWidgets.class, next.intent);
        FormsTest.edit(step.getWindow().getDecorView()).setText(result);
        step.onBackPressed();
        shadowOf(screen).receiveResult(next.intent, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }

    /** Submits the task's form and syncs until the server holds the result and, where a task id is given, that task done. */
    static void submit(ActWorkflowInstance screen, String result, String task) {
        screen.findViewById(R.id.btnSubmitFormFragment).performClick();
        assertTrue(screen.isFinishing());
        new SyncStarter().startDataSync();
        Ui.runStartedServices();
        Ui.waitUntil(() -> {
            String state = TestCysavex.server.stateJson();
            return state.contains("\"value\":\"" + result + "\"") && (task == null || state.matches(".*\\{\"tid\":\"" + task + "\"[^}]*\"ts\":2.*"));
        });
    }

    /** A task the device holds reopens from there with the values saved as its draft; submitted, its result reaches the server. */
    @Test
    public void draftedTaskReopensAndSubmits() throws Exception {
        storeEarlierWorkflow();
        ActWorkflowInstance screen = open(ActWorkflowInstance.class, taskIntent("W1", "T1"));
        fillResult(screen, "Gate fixed");
        screen.findViewById(R.id.btnDraftFormFragment).performClick();
        assertTrue(screen.isFinishing());

        ActWorkflowInstance again = open(ActWorkflowInstance.class, taskIntent("W1", "T1"));
        waitShown(again, "Gate fixed");
        submit(again, "Gate fixed", "T1");
    }

    /** A task reassigned from another shows the comment left with the reassignment. */
    @Test
    public void workflowTaskReassignedComment() throws Exception {
        String earlier = "{\"tid\":\"T0\",\"fid\":11,\"tn\":\"Repair\",\"tp\":\"fill_form\",\"assignee\":7,\"ts\":2,\"done_by\":7,"
                + "\"comments\":\"Moved to the gate team\",\"cd\":\"2024-04-30 09:00\",\"tfoid\":\"T0-result\"}";
        ActWorkflowInstance screen = openTask(earlier, "\"rst\":\"T0\",", R.id.actWorkFlowInstanceTaskReassignedViewComment);
        screen.findViewById(R.id.actWorkFlowInstanceTaskReassignedViewComment).performClick();
        assertTrue(Ui.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Moved to the gate team"));
    }
}
