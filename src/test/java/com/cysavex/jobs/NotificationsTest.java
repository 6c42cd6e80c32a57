package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActLogin;
import com.cysavex.Acts.ActNotifications;
import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.GCM.AxFirebaseMessagingService;
import com.cysavex.Ui;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.AndromedaDataManager;

import java.util.ArrayList;
import java.util.List;

/** Push notifications: received from FCM, posted to the tray, opened from it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** Delivers an FCM message with a notification part and these data pairs, as the FCM client does. */
    static void push(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        bundle.putString("gcm.n.e", "1");
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        Robolectric.buildService(AxFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notification in the tray with this title (the app's sync notifications sit there too). */
    static Notification posted(String title) {
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        return null;
    }

    static String last(Intent[] stack) {
        return stack[stack.length - 1].getComponent().getClassName();
    }

    /** A new workflow task is posted; tapping it opens the task over home, the app and its records. */
    @Test
    public void workflowTaskIsPostedWithBackStack() {
        AppsTest.syncedHome();
        push("New task", "Check the repaired fence", "notification_type", "fill_form", "app_id", "1", "task_id", "T1",
                "wfiid", "W1", "afid", "10", "assigned_by", "Admin");
        Notification posted = posted("New task");
        assertEquals("Check the repaired fence", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent[] stack = shadowOf(posted.contentIntent).getSavedIntents();
        assertEquals(ActHome.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(ActWorkflowInstance.class.getName(), last(stack));
        assertEquals("T1", stack[stack.length - 1].getStringExtra("com.cysavex.extras.TASK_UUID"));
    }

    /** A completed assignment and a cancelled task reach the home screen's receiver as their own kinds and are posted. */
    @Test
    public void completedAndCancelledTasksArePosted() {
        AppsTest.syncedHome();
        push("Task done", "Assigned task filled", "notification_type", "assign_task_fill_form_completed", "app_id", "1", "afid", "10");
        push("Task cancelled", "The visit is off", "notification_type", "cancel_task", "app_id", "1", "afoid", "10");
        assertNotNull(posted("Task done"));
        assertNotNull(posted("Task cancelled"));
    }

    /** An admin alert is posted with its text. */
    @Test
    public void adminAlertIsPosted() {
        push("Notice", "Server maintenance tonight", "notification_type", "ALERT_FROM_ADMIN_PANEL");
        assertEquals("Server maintenance tonight", posted("Notice").extras.getString(Notification.EXTRA_TEXT));
    }

    /** A data-only push (no notification part) is handled too: its app update lands in the inbox. */
    @Test
    public void dataOnlyPushReachesTheInbox() {
        AppsTest.syncedHome();
        Bundle data = new Bundle();
        data.putString("notification_type", "app_updated");
        data.putString("app_id", "1");
        data.putString("app_version", "2");
        Robolectric.buildService(AxFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        View root = Robolectric.buildActivity(ActNotifications.class).setup().visible().get().getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.showsText(root, "Click here to update application"));
    }

    /** A new app's "published" notice, tapped in the inbox, is cleared from it. */
    @Test
    public void inboxAppPublishedIsClearedWhenTapped() {
        AppsTest.syncedHome();
        push("New app", "Field Audits is published", "notification_type", "app_published", "app_id", "7");
        View root = Robolectric.buildActivity(ActNotifications.class).setup().visible().get().getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.showsText(root, "Field Audits is published"));
        ((View) AppsTest.find(root, "Field Audits is published").getParent()).performClick();
        Ui.waitUntil(() -> !Ui.showsText(root, "Field Audits is published"));
        assertEquals(0, FormData.data().getNotifications().size());
    }

    /** Tapping a rejected-task notification starts the app with the task over home and the app. */
    @Test
    public void trayRejectedTaskOpensTheTask() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), ActLogin.class);
        tap.putExtra("notification_type", "rejected_task");
        tap.putExtra("app_id", "1");
        tap.putExtra("wfiid", "W1");
        tap.putExtra("task_id", "T1");
        ActLogin login = Robolectric.buildActivity(ActLogin.class, tap).setup().get();
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
            if (next.getComponent().getClassName().equals(ActWorkflowInstance.class.getName()))
                assertEquals("T1", next.getStringExtra("com.cysavex.extras.TASK_UUID"));
        }
        assertEquals(List.of(ActWorkflowInstance.class.getName(), ActAppHomeNew.class.getName(), ActHome.class.getName()), started);
    }

    /** An "app data clear" notice opened from the home drawer's inbox (no app open), confirmed, clears the app's records. */
    @Test
    public void inboxDataClearClearsTheAppsRecords() {
        AppsTest.syncedHome();
        AndromedaDataManager db = FormData.data();
        Ui.waitUntil(() -> "downloaded".equals(db.getApp(1).getDownloadStatus()));
        SyncTest.fill("East gate", false);
        String draft = db.getAppRecords(1).get(0).getUid();
        push("Data cleared", "Site Inspections data is cleared", "notification_type", "app_data_clear", "app_id", "1");
        View root = Robolectric.buildActivity(ActNotifications.class).setup().visible().get().getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.showsText(root, "Click here to clear data"));
        AppsTest.click(root, "Click here to clear data");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> db.getRecordByUid(draft) == null);
    }

    /** A data-clear notice for an app that is no longer stored, tapped in the tray, closes the app screen. */
    @Test
    public void trayDataClearForAnUnknownAppClosesTheAppScreen() {
        AppsTest.syncedHome();
        push("Data cleared", "Old survey data is cleared", "notification_type", "app_data_clear", "app_id", "5");
        Intent tapped = shadowOf(posted("Data cleared").contentIntent).getSavedIntent();
        assertTrue(Robolectric.buildActivity(ActAppHomeNew.class, tapped).setup().get().isFinishing());
    }

    /** An app update pushed for an installed app lands in the inbox; its row updates the app from the server. */
    @Test
    public void inboxListsAppUpdate() {
        AppsTest.syncedHome();
        push("Update", "Site Inspections has a new version", "notification_type", "app_updated", "app_id", "1", "app_version", "2");
        ActNotifications inbox = Robolectric.buildActivity(ActNotifications.class).setup().visible().get();
        View root = inbox.getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.showsText(root, "Click here to update application"));
        ((View) AppsTest.find(root, "Click here to update application").getParent()).performClick();
        // the row asks to update the app, which then asks the server for the new version
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Ui.waitUntil(() -> !progress.isShowing());
    }
}
