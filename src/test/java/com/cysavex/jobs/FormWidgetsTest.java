/*
 * Drives three widget types through the step-by-step screen and checks what ends up in the saved
 * record: a subform, a child-records widget and a button with a script. Each test opens a form
 * through WidgetForms and reaches a step screen with openStep. It then passes results from each
 * started Robolectric activity back to its caller with receiveResult, because Robolectric does not
 * chain activities on its own. After the step screen saves, returnToForm completes the round trip
 * and savedRecord exposes what was stored.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Subform, child records and button. */
@RunWith(RobolectricTestRunner.class)
public class FormWidgetsTest {

    @Test
    public void subformValuesAreSavedInTheRecord() {
        // The subform's markup is itself a JSON array of widgets, escaped as a string inside the
        // outer widget; its single textbox is what the nested step screen shows.
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"subform-widget\",\"identifier\":\"crew\",\"prompt\":\"Crew\","
                + "\"required\":\"2\",\"value\":\"\",\"markup\":\"[{\\\"type\\\":\\\"textbox-widget\\\",\\\"identifier\\\":\\\"lead\\\","
                + "\\\"prompt\\\":\\\"Crew lead\\\",\\\"required\\\":\\\"1\\\",\\\"value\\\":\\\"\\\",\\\"input_type\\\":\\\"text\\\"}]\"}");
        ActTraverseWidgets step = forms.openStep("Crew");
        // Opening the subform starts a nested ActTraverseWidgets for result; its intent is kept so
        // the result can be fed back against it.
        Intent nested = shadowOf(step).getNextStartedActivityForResult().intent;
        ActivityController<ActTraverseWidgets> inner = Robolectric.buildActivity(ActTraverseWidgets.class, nested).setup().visible();
        ((EditText) inner.get().findViewById(R.id.etTextWidgetTextFieldFrag)).setText("Ann");
        inner.get().findViewById(R.id.btnSaveTraverseWidgets).performClick();
        // Saving must finish the nested screen, otherwise it has no result to hand back.
        assertTrue(inner.get().isFinishing());
        // The nested result is passed back by hand; without it the outer step would save no
        // subform values.
        shadowOf(step).receiveResult(nested, shadowOf(inner.get()).getResultCode(), shadowOf(inner.get()).getResultIntent());
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        forms.returnToForm();
        // The subform value is JSON text that holds both the nested identifier and its answer, so
        // the check looks for both pieces.
        String crew = WidgetForms.storedValue(forms.savedRecord(), "crew");
        assertTrue(crew, crew.contains("\"lead\"") && crew.contains("Ann"));
    }

    @Test
    public void childRecordIsAddedAndSaved() throws Exception {
        // Form 60 is stored first so that the widget's child_form reference resolves when Add is
        // tapped.
        WidgetForms.store(60, "Defect", "", "{\"type\":\"textbox-widget\",\"identifier\":\"what\",\"prompt\":\"Defect\","
                + "\"required\":\"1\",\"value\":\"\",\"input_type\":\"text\",\"max_length\":\"100\"}");
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"childrecords-widget\",\"identifier\":\"defects\",\"prompt\":\"Defects\","
                + "\"required\":\"1\",\"value\":\"\",\"child_form\":60}");
        ActTraverseWidgets step = forms.openStep("Defects");
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        // With no child record yet, the required widget blocks saving, so the step screen stays
        // open.
        assertFalse(step.isFinishing());

        step.findViewById(R.id.btnAddChildRecord).performClick();
        Intent add = shadowOf(step).getNextStartedActivityForResult().intent;
        // A bare WidgetForms wraps the child ActForm so the same openStep, returnToForm and
        // savedRecord helpers work on it.
        WidgetForms child = new WidgetForms();
        child.form = Robolectric.buildActivity(ActForm.class, add).setup().visible();
        ((EditText) child.openStep("Defect").findViewById(R.id.etTextWidgetTextFieldFrag)).setText("Cracked beam");
        child.step.get().findViewById(R.id.btnSaveTraverseWidgets).performClick();
        child.returnToForm();
        assertTrue(child.form.get().isFinishing());
        String uid = child.savedRecord().getUid();
        assertEquals("Cracked beam", WidgetForms.storedValue(child.savedRecord(), "what"));

        shadowOf(step).receiveResult(add, shadowOf(child.form.get()).getResultCode(), shadowOf(child.form.get()).getResultIntent());
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        forms.returnToForm();
        // The parent stores a JSON array of child uids, and here it holds only the record just
        // created.
        assertEquals(uid, new JSONArray(WidgetForms.storedValue(forms.savedRecord(), "defects")).getString(0));
    }

    @Test
    public void buttonRunsItsScript() {
        // The function name matches on_value_change and receives the widget identifier, so
        // pressing "ping" writes "Pressed ping" into "note".
        WidgetForms forms = WidgetForms.openScripted("function pressed(ws, id) { ws.setWidgetValue('note', 'Pressed ' + id); }",
                "{\"type\":\"button-widget\",\"identifier\":\"ping\",\"prompt\":\"Ping\",\"required\":\"2\",\"value\":\"\","
                + "\"on_value_change\":\"pressed\"}",
                "{\"type\":\"textbox-widget\",\"identifier\":\"note\",\"prompt\":\"Note\",\"required\":\"2\",\"value\":\"\","
                + "\"input_type\":\"text\",\"max_length\":\"100\"}");
        ActTraverseWidgets step = forms.openStep("Ping");
        step.findViewById(R.id.button).performClick();
        step.findViewById(R.id.btnNextActTraverseWidgets).performClick();
        // Runs queued main-thread work so the note field shows the scripted value before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pressed ping", ((EditText) step.findViewById(R.id.etTextWidgetTextFieldFrag)).getText().toString());
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        assertEquals("Pressed ping", WidgetForms.storedValue(forms.savedRecord(), "note"));
    }
}
