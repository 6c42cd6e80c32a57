/*
 * End-to-end checks that a user can fill form 10 on a new record, submit it as DONE and have a
 * data sync carry it to the test server. One test steps through the fields and the other works
 * from the form screen's list. Every test first logs in and syncs. Small helpers find the first
 * visible text field, tap a view and drain the main looper, and read the submitted record back
 * from the store.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Utilities.sync.SyncStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A user fills a form, step by step or in its list, submits it, and the data sync sends it to the server. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    @Before
    public void setUp() {
        FormData.logInAndSync();
    }

    /**
     * Depth-first search that returns the first shown EditText, so it finds whichever field the
     * step screen currently displays without knowing its id; returns null when none is shown.
     */
    static EditText edit(View v) {
        if (v instanceof EditText && v.isShown()) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    static void tap(View screen, int id) {
        screen.findViewById(id).performClick();
        // Lets anything the click posted to the main thread run before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AssetFormObject submitted(ActForm form) {
        // The result intent carries a serialized record; looking it up again by uid returns the
        // stored version, which is what status and value checks need.
        AssetFormObject record = (AssetFormObject) shadowOf(form).getResultIntent().getSerializableExtra("com.cysavex.DATA_ASSET_RECORD_VIEW_MODEL");
        return FormData.data().getAssetFormObjectByUid(record.getUid());
    }

    @Test
    public void fillsStepByStepSubmitsAndSyncs() {
        ActivityController<ActForm> form = Robolectric.buildActivity(ActForm.class, FormData.newRecord(10)).setup().visible();
        // The form opens its first field on the step screen.
        Intent next = shadowOf(form.get()).getNextStartedActivity();
        ActTraverseWidgets step = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible().get();
        View screen = step.getWindow().getDecorView();
        edit(screen).setText("South gate");
        tap(screen, R.id.btnNextActTraverseWidgets);
        edit(screen).setText("Hinge broken");
        // Two Next taps fill and pass the title and the notes; the third field, the photo, is left
        // empty and saved as is.
        tap(screen, R.id.btnNextActTraverseWidgets);
        assertTrue(Ui.showsText(screen, "Photo"));
        tap(screen, R.id.btnSaveTraverseWidgets);
        // Once the step's result reaches the form, the form ends with result code 2 and a DONE
        // record.
        shadowOf(form.get()).receiveResult(next, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());

        assertEquals(2, shadowOf(form.get()).getResultCode());
        AssetFormObject record = submitted(form.get());
        assertEquals("DONE", record.getStatus());
        assertEquals("Hinge broken", FormData.value(record, "notes"));

        new SyncStarter().startDataSync();
        Ui.runStartedServices();
        // The sync runs as services; the test waits until the server's state contains the first
        // field's text.
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("South gate"));
    }

    @Test
    public void submitsFromTheListAndRefusesAnEmptyMandatoryField() {
        ActForm form = Robolectric.buildActivity(ActForm.class, FormData.newRecord(10)).setup().visible().get();
        // The form starts the step screen at once here too; consuming that intent makes the later
        // getNextStartedActivity return the one opened by tapping Title.
        shadowOf(form).getNextStartedActivity();
        View screen = form.getWindow().getDecorView();
        tap(screen, R.id.btnSubmitActForm);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // Submitting with the mandatory title empty shows an error dialog and leaves the form
        // open.
        assertFalse(form.isFinishing());
        error.dismiss();

        FormData.click(screen, "Title");
        Intent next = shadowOf(form).getNextStartedActivity();
        ActTraverseWidgets step = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible().get();
        edit(step.getWindow().getDecorView()).setText("Gate locked");
        // Leaving with Back still returns the typed value to the form, as the title check below
        // confirms.
        step.onBackPressed();
        shadowOf(form).receiveResult(next, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        tap(screen, R.id.btnSubmitActForm);
        assertTrue(form.isFinishing());
        assertEquals("DONE", submitted(form).getStatus());
        assertEquals("Gate locked", FormData.value(submitted(form), "title"));
    }
}
