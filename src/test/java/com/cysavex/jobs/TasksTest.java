package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Acts.MyTasks;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import com.cysavex.room.AndromedaDB;

import app.database.AndromedaDataManager;

/** Tasks and workflows (J40-J45) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /** Logs in and lets the home screen's app sync bring the app and its forms, as a user's first start does. */
    static void syncedApp() {
        AppsTest.syncedHome();
        AndromedaDataManager db = new AndromedaDataManager(RuntimeEnvironment.getApplication());
        Ui.waitUntil(() -> "downloaded".equals(db.getApp(1).getDownloadStatus()));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    static void dump(android.view.View v, String in) {
        System.out.println(in + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), in + "  ");
    }

    @Before
    public void setUp() throws Exception {
        TestCysavex.resetServer();
        // Robolectric gives each test new files; the database instance is static, as one per process on a device.
        AndromedaDB.rebuildInstance(RuntimeEnvironment.getApplication());
        syncedApp();
    }

    /** J40: My Tasks lists the open task from the server; the user accepts it and it opens. */
    @Test
    public void myTasksAcceptsAndOpensTask() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MyTasks screen = Robolectric.buildActivity(MyTasks.class).setup().get();
        Ui.waitUntil(() -> Ui.showsText(screen.getWindow().getDecorView(), "Task: North gate"));
        screen.findViewById(R.id.assign_release_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActWorkflowInstance.class.getName(), open.getComponent().getClassName());
        assertEquals("T1", open.getStringExtra("com.cysavex.extras.TASK_UUID"));
        assertTrue(TestCysavex.server.stateJson().contains("\"picked\":true"));
    }

    /** J40: a task the user picked offers Release; releasing hands it back on the server. */
    @Test
    public void myTasksReleasesPickedTask() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MyTasks screen = Robolectric.buildActivity(MyTasks.class).setup().get();
        Ui.waitUntil(() -> Ui.showsText(screen.getWindow().getDecorView(), "Pick"));
        screen.findViewById(R.id.assign_release_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> shadowOf(screen).getNextStartedActivity() != null);

        screen.onBackPressed();
        MyTasks again = Robolectric.buildActivity(MyTasks.class).setup().get();
        Ui.waitUntil(() -> Ui.showsText(again.getWindow().getDecorView(), "Release"));
        again.findViewById(R.id.assign_release_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("\"picked\":false"));
    }
}
