/*
 * Robolectric tests for form scripts, run through the form screen and its step screen. Each test
 * saves a form whose script defines on_load or a change handler and opens a record of it. Results
 * are checked through the widget manager, the step's edit box or the latest dialog, and setUp logs
 * in and syncs before each test.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The form's script (Rhino) hides a field on load and computes a value when another changes; its errors are reported. */
@RunWith(RobolectricTestRunner.class)
public class FormScriptTest {
    @Before
    public void setUp() {
        FormData.logInAndSync();
    }

    @Test
    public void scriptHidesAFieldAndComputesAValue() {
        // Form 13 has three text fields. on_load hides reason, and qty_changed, named by qty's
        // on_value_change, sets total to twice qty as a string.
        FormData.saveForm(13, "Order", "{\"open_first_field\":false}",
                "function on_load(ws){ ws.setWidgetVisibility('reason', false); }"
                        + "function qty_changed(ws){ ws.setWidgetValue('total', String(ws.getWidgetValue('qty') * 2)); }",
                FormData.text("qty", "Quantity", ",\"on_value_change\":\"qty_changed\""),
                FormData.text("total", "Total", ""), FormData.text("reason", "Reason", ""));
        ActForm form = Robolectric.buildActivity(ActForm.class, FormData.newRecord(13)).setup().visible().get();
        View screen = form.getWindow().getDecorView();
        // on_load has run once setup() returns, so reason is hidden before any input.
        assertFalse(form.widgetManager.getWidgetIdentifierMap().get("reason").isVisible());

        FormData.click(screen, "Quantity");
        Intent next = shadowOf(form).getNextStartedActivity();
        ActTraverseWidgets step = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible().get();
        // Typing 4 and moving on fires qty_changed, and the next step, total, must show 8.
        FormsTest.edit(step.getWindow().getDecorView()).setText("4");
        FormsTest.tap(step.getWindow().getDecorView(), R.id.btnNextActTraverseWidgets);
        assertEquals("8", FormsTest.edit(step.getWindow().getDecorView()).getText().toString());
    }

    /** A value the script set, cleared by the user, stays cleared when a field its visibility reads changes. */
    @Test
    public void scriptValueClearedByTheUserStaysCleared() {
        WidgetForms forms = WidgetForms.openScripted("function qty_changed(ws){ ws.setWidgetValue('total', String(ws.getWidgetValue('qty') * 2)); }",
                FormData.text("qty", "Quantity", ",\"on_value_change\":\"qty_changed\""),
                FormData.text("total", "Total", ",\"conditions_js\":\"reason != 'none'\""), FormData.text("reason", "Reason", ""));
        View step = forms.openStep("Quantity").getWindow().getDecorView();
        FormsTest.edit(step).setText("4");
        FormsTest.tap(step, R.id.btnNextActTraverseWidgets);
        assertEquals("8", FormsTest.edit(step).getText().toString());
        // The user clears the script's 8, then moves to reason, which total's conditions_js reads;
        // entering Late re-evaluates that condition but must not bring the 8 back.
        FormsTest.edit(step).setText("");
        FormsTest.tap(step, R.id.btnNextActTraverseWidgets);
        FormsTest.edit(step).setText("Late");
        FormsTest.tap(step, R.id.btnSaveTraverseWidgets);
        assertEquals("", forms.form.get().widgetManager.getWidgetIdentifierMap().get("total").getValue());
    }

    @Test
    public void aScriptErrorIsReported() {
        // ws.noSuchCall() fails when on_load runs, and the form screen must show an alert dialog
        // for it.
        FormData.saveForm(14, "Broken", "{\"open_first_field\":false}",
                "function on_load(ws){ ws.noSuchCall(); }", FormData.text("qty", "Quantity", ""));
        Robolectric.buildActivity(ActForm.class, FormData.newRecord(14)).setup().visible();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
