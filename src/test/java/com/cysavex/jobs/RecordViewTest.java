/*
 * Opens the workflow task screen for task T1 of instance W1 after resetting the server, then taps
 * the asset header to show the record the workflow tracks. It checks that the record's form
 * fragment shows the server's values and that the task's Submit button is gone. Opening a field
 * from there must start its step in display mode.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Acts.fragments.AfoFormFragment;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The record a workflow tracks, shown read-only. */
@RunWith(RobolectricTestRunner.class)
public class RecordViewTest {
    @Before
    public void setUp() throws Exception {
        // The server is reset before logging in, so every test sees the starting data, including
        // W1, T1 and the record's values.
        TestCysavex.resetServer();
        FormData.logInAndSync();
    }

    @Test
    public void workflowTrackingShowsTheRecordReadOnly() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActWorkflowInstance.class)
                .putExtra("com.cysavex.extras.WIID", "W1").putExtra("com.cysavex.extras.TASK_UUID", "T1");
        ActWorkflowInstance screen = Robolectric.buildActivity(ActWorkflowInstance.class, intent).setup().visible().get();
        View root = screen.getWindow().getDecorView();
        RecordsTest.settleUntil(() -> Ui.showsText(root, "Submit")); // the task's form

        // The header switches the screen to the tracked record, shown in the fragment tagged
        // FRAG_FORM.
        screen.findViewById(R.id.relative_layout_asset_header).performClick();
        // Loops until FRAG_FORM holds an AfoFormFragment whose view shows Fence damaged; like
        // every settleUntil, it fails after 400 steps.
        RecordsTest.settleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("FRAG_FORM") instanceof AfoFormFragment
                && Ui.showsText(screen.getSupportFragmentManager().findFragmentByTag("FRAG_FORM").getView(), "Fence damaged"));
        assertTrue(Ui.showsText(screen.getSupportFragmentManager().findFragmentByTag("FRAG_FORM").getView(), "North gate"));
        // Submit is gone from the whole window, so the task's form has been replaced by the
        // record.
        assertFalse(Ui.showsText(root, "Submit"));

        FormData.click(root, "Notes");
        Intent step = shadowOf(screen).getNextStartedActivity();
        // A field opened from the read-only record tells its step ACTION_DISPLAY.
        assertEquals("ACTION_DISPLAY", step.getStringExtra("ACTION"));
    }
}
