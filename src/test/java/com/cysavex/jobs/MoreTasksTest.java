/*
 * Tests task and workflow flows: assigning a task to a user, and workflows started by a form's
 * script. They also cover an adhoc task screen and a form's tasks tab, which lists, picks, polls,
 * deletes and searches tasks. Login, the synced app and the server seed come from a `TasksTest`
 * instance, whose `setUp` runs before each test and whose `leaveScreens` runs after. Several tests
 * change the fake server by rewriting its state JSON and restarting it, so the screen then loads
 * the changed data. The private helpers pick the seed's task and open the tasks tab of form 11,
 * which several tests share.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActAdhocTask;
import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.FinalAFOTabActivity;
import com.cysavex.Acts.MyTasks;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowDialog;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Models.TaskRecord;
import app.core.settings.LocationTrackingPreferences;
import com.cysavex.R;
import com.cysavex.Ui;
import com.cysavex.custom.AxListWithEmptyView;
import com.cysavex.TestCysavex;
import com.cysavex.Utilities.polling.PollingReceiver;
import com.cysavex.Utilities.polling.PollingService;
import app.form.widget.GeoPoint;
import app.search.paging.PageInfo;
import android.os.Looper;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tasks and workflows, more jobs, with TasksTest's setup: logged in, app synced, server seed. */
@RunWith(RobolectricTestRunner.class)
public class MoreTasksTest {

    /**
     * Used for its setup, teardown, screen opening and task helpers, so these tests share
     * TasksTest's seed and cleanup.
     */
    private final TasksTest tasks = new TasksTest();
    @After
    public void leaveScreens() {
        tasks.leaveScreens();
    }

    @Before
    public void setUp() throws Exception {
        tasks.setUp();
    }

    /** A workflow task of type assign_task opens as the assign screen; the user picks a user of the app's role and submits, and the sync hands the assignment to the server. */
    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen: Robolectric's default leaves the user list no room below the buttons
    public void assignTaskSubmitsPickedUser() throws Exception {
        ActWorkflowInstance screen = openAssignTask();
        RecyclerView users = screen.findViewById(R.id.assignTaskFragmentUserList);
        // Picks the first user the role lookup returned.
        users.getChildAt(0).performClick();
        screen.findViewById(R.id.btnSubmitFragForm).performClick();
        assertTrue(screen.isFinishing());
        // The submit only queues the work; running the started services lets the sync upload the
        // task and its log.
        Ui.runStartedServices();
        // the assignment log entry goes up with the logs after the task itself
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("assigned to Test User"));
        JSONObject server = new JSONObject(TestCysavex.server.stateJson());
        // After the upload, the server's first task of the first workflow has `ts` 2.
        assertEquals(2, server.getJSONArray("workflows").getJSONObject(0).getJSONArray("tasks").getJSONObject(0).getInt("ts"));
        JSONObject assignee = server.getJSONObject("records").getJSONObject("T1-result").getJSONArray("ff").getJSONObject(0);
        // The result record's first field holds the picked user's id "7" and their username.
        assertEquals("7", assignee.getString("value"));
        assertEquals("Test User", assignee.getString("username"));
    }

    /** Submitting without a picked user is refused with a message; the task stays open on the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void assignTaskRefusesSubmitWithoutUser() throws Exception {
        ActWorkflowInstance screen = openAssignTask();
        screen.findViewById(R.id.btnSubmitFragForm).performClick();
        assertTrue(Ui.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please select User"));
        assertFalse(screen.isFinishing());
        assertEquals("TODO", FormData.data().getTaskByUniqueId("T1").getStatus());
    }

    /** The seed's task made an assign_task on the server, opened as the task lists open it; waits for the users of the role. */
    private ActWorkflowInstance openAssignTask() throws Exception {
        String state = TestCysavex.server.stateJson();
        TestCysavex.server.stop();
        // The seed's task type is switched from `fill_form` to `assign_task`, so that the screen
        // opens the assign view for the same workflow W1 and task T1.
        SyncTest.restartServer(state.replace("\"tp\":\"fill_form\"", "\"tp\":\"assign_task\""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActWorkflowInstance.class);
        intent.putExtra("com.cysavex.extras.WIID", "W1");
        intent.putExtra("com.cysavex.extras.TASK_UUID", "T1");
        ActWorkflowInstance screen = tasks.open(ActWorkflowInstance.class, intent);
        TasksTest.waitShown(screen, "Test User"); // from /getUsersByRole/
        return screen;
    }

    /** A form's script starts a workflow on a record with tracking; the new task opens and tracking starts for the app. */
    @Test
    public void formScriptStartsWorkflowWithTracking() {
        // Form 13's `on_load` calls `performAdhocAction` with the arguments 10, 11, record R1, a
        // result value and true; opening a new record therefore runs it at once.
        FormData.saveForm(13, "Launcher", "{\"open_first_field\":false}",
                "function on_load(ws){ ws.performAdhocAction(10, 11, 'R1', '{\"result\":\"Fixed\"}', true); }",
                FormData.text("qty", "Quantity", ""));
        ActForm form = tasks.open(ActForm.class, FormData.newRecord(13));
        // The script's action ends by starting the workflow screen, so it is the next started
        // activity.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ActWorkflowInstance.class.getName(), next.getComponent().getClassName());
        // The task uuid in the intent must name a task record now stored on the device.
        TaskRecord task = FormData.data().getTaskRecordByName(next.getStringExtra("com.cysavex.extras.TASK_UUID"));
        assertNotNull(task);
        LocationTrackingPreferences tracking = new LocationTrackingPreferences(form);
        assertTrue(tracking.isLocationTrackingEnabled());
        // Tracking is on, and for app id 1.
        assertEquals(1, tracking.getTrackAppId());
    }

    /** A task a form's script started is stored on the device and opens from there with the script's values; its submitted result reaches the server. */
    @Test
    public void scriptStartedTaskOpensAndSubmits() throws Exception {
        tasks.storeEarlierWorkflow();
        FormData.saveForm(13, "Launcher", "{\"open_first_field\":false}",
                "function on_load(ws){ ws.performAdhocAction(10, 11, 'R1', '{\"result\":\"Fixed\"}', true); }",
                FormData.text("qty", "Quantity", ""));
        ActForm form = tasks.open(ActForm.class, FormData.newRecord(13));
        // The screen is opened from the very intent the script started, as Android would launch
        // it.
        ActWorkflowInstance screen = tasks.open(ActWorkflowInstance.class, shadowOf(form).getNextStartedActivity());
        TasksTest.waitShown(screen, "Fixed");
        // No task id is passed to `submit` here, unlike the task picked from My Tasks below.
        TasksTest.submit(screen, "Fixed", null);
    }

    /** A task's form opened on its own opens its first field at once, as the form's shortcuts do. */
    @Test
    public void adhocTaskOpensFirstField() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActWorkflowInstance.class);
        intent.putExtra("com.cysavex.extras.WIID", "W1");
        intent.putExtra("com.cysavex.extras.TASK_UUID", "T1");
        // The workflow screen is opened and waited on before T1's local id is read; the adhoc
        // screen takes that id as its current task.
        TasksTest.waitShown(tasks.open(ActWorkflowInstance.class, intent), "Submit");
        Intent task = new Intent(RuntimeEnvironment.getApplication(), ActAdhocTask.class);
        task.putExtra("com.cysavex.extras.CURRENT_TASK_ID", FormData.data().getTaskLocalId("T1"));
        ActAdhocTask screen = tasks.open(ActAdhocTask.class, task);
        TasksTest.waitShown(screen, "Result");
        // Besides showing the task's form, the adhoc screen starts the field screen for the first
        // widget.
        Intent field = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActTraverseWidgets.class.getName(), field.getComponent().getClassName());
    }

    /** The tasks tab of a form lists the user's open task from the server. */
    @Test
    public void formTasksTabListsTasks() {
        pickTask();
        FinalAFOTabActivity tabs = openTasksTab();
        TasksTest.waitShown(tabs, "Task: North gate");
        assertTrue(Ui.showsText(tabs.findViewById(R.id.task_recycler_view), "Task: North gate"));
    }

    /** A task picked in My Tasks is stored on the device; opened again, it shows from there and its submitted result reaches the server. */
    @Test
    public void pickedTaskReopensAndSubmits() throws Exception {
        tasks.storeEarlierWorkflow();
        pickTask();
        ActWorkflowInstance screen = tasks.open(ActWorkflowInstance.class, TasksTest.taskIntent("W1", "T1"));
        TasksTest.waitShown(screen, "Fence damaged");
        tasks.fillResult(screen, "Gate fixed");
        TasksTest.submit(screen, "Gate fixed", "T1");
    }

    /** The user accepts the seed's task in My Tasks; it is assigned to them and stored on the device. */
    private void pickTask() {
        // Location permissions are granted before My Tasks opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MyTasks mine = tasks.open(MyTasks.class, null);
        Ui.waitUntil(() -> Ui.showsText(mine.getWindow().getDecorView(), "Pick"));
        FormData.click(mine.getWindow().getDecorView(), "Pick");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the screen My Tasks starts once the pick has gone through.
        Ui.waitUntil(() -> shadowOf(mine).getNextStartedActivity() != null);
    }

    /** The tasks tab of the task form "Follow-up visit". */
    private FinalAFOTabActivity openTasksTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalAFOTabActivity.class)
                .putExtra("currentAFOID", 11).putExtra("currentAppID", 1).putExtra("tab_index_to_select", 1);
        return tasks.open(FinalAFOTabActivity.class, intent);
    }

    /** With polling on in the form's settings, a task newly assigned on the server shows up in the tasks tab through the polling service. */
    @Test
    public void formTasksTabPollsNewTasks() throws Exception {
        com.cysavex.Models.FormItem form = FormData.data().getForm(11);
        // Polling is enabled from load with a polling time of 1.
        form.setFormMeta("{\"polling_settings\":{\"polling_enabled\":true,\"start_polling_on\":\"onLoad\",\"polling_time\":1}}");
        FormData.data().saveForm(form);
        // Android binds the fragment to the service the manifest declares
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), PollingService.class);
        // Builds and creates a real PollingService so its binder can be handed to the shadow
        // application.
        PollingService service = Robolectric.buildService(PollingService.class, bind).create().get();
        // Registers that binder for the intent, so a bind to PollingService returns this service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));

        FinalAFOTabActivity tabs = openTasksTab();
        // Before the server changes, the list is empty.
        Ui.waitUntil(() -> Ui.showsText(tabs.findViewById(R.id.task_recycler_view), "No tasks"));
        String state = TestCysavex.server.stateJson();
        TestCysavex.server.stop();
        // Assigning the seed's task to user 7 on the server gives the next poll a new task to
        // find.
        SyncTest.restartServer(state.replace("\"assignee\":0", "\"assignee\":7"));

        // A one-element array lets the lambda keep the dialog it finds.
        AlertDialog[] prompt = new AlertDialog[1];
        Ui.waitUntil(() -> {
            // Advances the main looper by 100 ms on each check so that the polling countdown can
            // elapse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Any shown dialog holding the refresh question counts; the most recent dialog might
            // be a different one.
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
                if (shown.isShowing() && Ui.showsText(shown.getWindow().getDecorView(), "New tasks are available. Refresh now?")) prompt[0] = (AlertDialog) shown;
            return prompt[0] != null;
        });
        prompt[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TasksTest.waitShown(tabs, "Task: North gate");
        assertTrue(Ui.showsText(tabs.findViewById(R.id.task_recycler_view), "Task: North gate"));
    }

    /** With a polling time of 0 in the form's settings each countdown ends at once; polling goes on without overflowing the stack until it is stopped. */
    @Test
    public void pollingWithoutPauseRunsUntilStopped() {
        PollingService service = Robolectric.buildService(PollingService.class).create().get();
        // set up as the tasks tab does on connecting, with the form's "polling_time" of 0
        PollingService.PollingConfig config = new PollingService.PollingConfig();
        config.action = PollingReceiver.ACTION_POLL;
        // With a timeout of 0, each countdown ends at once, which is the case this test covers.
        config.timeoutSeconds = 0;
        service.setConfig(config);
        // The arguments are the payload the polling service sends: an empty string, "f", form 11,
        // an empty GeoPoint and an empty PageInfo.
        service.updatePayload("", "f", 11, new GeoPoint(), new PageInfo());
        service.startCountdown();
        // Stopping right after starting must leave no round pending, which the idle below checks.
        service.stopPolling();
        shadowOf(Looper.getMainLooper()).idle(); // no next round is left waiting
    }

    /** A task the device still holds after the server closed it is deleted from the tasks tab; it leaves the list and the device, the server keeps it. */
    @Test
    public void formTasksTabDeletesTask() throws Exception {
        pickTask();
        String state = TestCysavex.server.stateJson();
        TestCysavex.server.stop();
        SyncTest.restartServer(state.replace("\"ts\":0", "\"ts\":2")); // done on another device

        FinalAFOTabActivity tabs = openTasksTab();
        TasksTest.waitShown(tabs, "Task: North gate");
        // The list view wraps a RecyclerView, and the item rows are its children.
        RecyclerView list = ((AxListWithEmptyView) tabs.findViewById(R.id.task_recycler_view)).getRecyclerView();
        // A long press opens selection for the row, and the delete item then acts on it.
        list.getChildAt(0).performLongClick();
        tabs.findViewById(R.id.item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> Ui.showsText(tabs.findViewById(R.id.task_recycler_view), "No tasks"));
        // The local task is gone from the device.
        assertNull(FormData.data().getTaskByUniqueId("T1"));
        // The server still holds task T1, so the delete was only local.
        assertTrue(TestCysavex.server.stateJson().contains("\"tid\":\"T1\""));
    }

    /** Typing in the tab's search box narrows the tasks to those that match; a word no task holds leaves none. */
    @Test
    public void formTasksTabSearchesTasks() {
        pickTask();
        FinalAFOTabActivity tabs = openTasksTab();
        TasksTest.waitShown(tabs, "Task: North gate");
        androidx.appcompat.widget.SearchView search = tabs.findViewById(R.id.search_view_afo_tab);
        // A lowercase query "north" still finds "Task: North gate".
        search.setQuery("north", false);
        TasksTest.waitShown(tabs, "Task: North gate");
        search.setQuery("harbour", false);
        Ui.waitUntil(() -> {
            // The looper is advanced on each check so that the filter for the new query gets
            // applied.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Ui.showsText(tabs.findViewById(R.id.task_recycler_view), "No tasks");
        });
        // No task contains "harbour", so none is left.
        assertFalse(Ui.showsText(tabs.findViewById(R.id.task_recycler_view), "Task: North gate"));
    }

    /** Where the form's search bar offers it, a face photo searches the tasks tab, whatever the search box holds. */
    @Test
    public void formTasksTabSearchesByFace() throws Exception {
        com.cysavex.Models.FormItem form = FormData.data().getForm(11);
        // `isTaskFaceVisible` turns on the face search button in the tab's search bar.
        form.setFormMeta("{\"searchBarSetting\":{\"isTaskFaceVisible\":true}}");
        FormData.data().saveForm(form);
        pickTask();
        FinalAFOTabActivity tabs = openTasksTab();
        ((androidx.appcompat.widget.SearchView) tabs.findViewById(R.id.search_view_afo_tab)).setQuery("harbour", false);
        Ui.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Ui.showsText(tabs.findViewById(R.id.task_recycler_view), "No tasks");
        });
        tabs.findViewById(R.id.face_search_afo_tab).performClick();
        MediaWidgetsTest.takePhoto(tabs);
        TasksTest.waitShown(tabs, "Task: North gate");
    }
}
