/*
 * Checks that validation refuses wrong input at two levels. Field rules refuse a value when Next
 * is tapped on a step screen, and form rules refuse Submit on the form screen. Each test stores
 * its forms through FormData.saveForm and opens ActForm for a new record, optionally prefilled
 * through PREPOPULATE_DATA. It then either walks the step screens or taps Submit. A refusal shows
 * as a message or a showing dialog, with the form screen not finishing.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.Ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A field's rules refuse a wrong value on Next, and a form's rules (child records, dates, draft references) refuse its submit. */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {
    /**
     * Runs before every test, so each test's forms are stored on top of the state
     * FormData.logInAndSync leaves.
     */
    @Before
    public void setUp() {
        FormData.logInAndSync();
    }

    @Test
    public void nextRefusesANumberOutOfRangeAndABadEmail() {
        // The widget order sets the step order: count, which accepts a number from 1 to 10, then
        // mail, then note.
        FormData.saveForm(53, "Meter", "{}", "",
                FormData.text("count", "Count", ",\"input_type\":\"number\",\"min_number\":\"1\",\"max_number\":\"10\""),
                FormData.text("mail", "Email", ",\"input_type\":\"email\""),
                FormData.text("note", "Note", ""));
        ActForm form = Robolectric.buildActivity(ActForm.class, FormData.newRecord(53)).setup().visible().get();
        // ActForm starts the first step itself on opening; that intent is taken to build the step
        // screen.
        Intent next = shadowOf(form).getNextStartedActivity();
        ActTraverseWidgets step = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible().get();
        View screen = step.getWindow().getDecorView();
        // 42 is over max_number 10, so Next stays on Count with the range message. 7 then passes
        // and the Email prompt shows.
        FormsTest.edit(screen).setText("42");
        FormsTest.tap(screen, R.id.btnNextActTraverseWidgets);
        assertTrue(Ui.showsText(screen, "Number must be greater than or equal to 1 and less than or equal to 10"));
        FormsTest.edit(screen).setText("7");
        FormsTest.tap(screen, R.id.btnNextActTraverseWidgets);
        assertTrue(Ui.showsText(screen, "Email"));

        // Text that is not an address is refused, while a well-formed one moves on to the Note
        // step.
        FormsTest.edit(screen).setText("not an address");
        FormsTest.tap(screen, R.id.btnNextActTraverseWidgets);
        assertTrue(Ui.showsText(screen, "You have entered invalid email."));
        FormsTest.edit(screen).setText("site@example.com");
        FormsTest.tap(screen, R.id.btnNextActTraverseWidgets);
        assertTrue(Ui.showsText(screen, "Note"));
    }

    @Test
    public void submitRefusesARequiredChildRecordsFieldWithoutRecords() {
        FormData.saveForm(51, "Defect", "{}", "", FormData.text("item", "Item", ""));
        // The child records field has "required" "1" and an empty "[]" value, so Submit must be
        // refused for having no child records.
        FormData.saveForm(50, "Audit", "{}", "", FormData.text("site", "Site", ""),
                "{\"type\":\"childrecords-widget\",\"identifier\":\"defects\",\"prompt\":\"Defects\",\"sub_type\":\"\",\"required\":\"1\",\"value\":\"[]\",\"child_form\":51}");
        ActForm form = Robolectric.buildActivity(ActForm.class, FormData.newRecord(50)).setup().visible().get();
        // The step screen ActForm starts is discarded, so the test works on the form screen
        // itself.
        shadowOf(form).getNextStartedActivity();
        FormsTest.tap(form.getWindow().getDecorView(), R.id.btnSubmitActForm);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertFalse(form.isFinishing());
    }

    /** Submits a new record of a form whose date range field holds the given value. */
    private static ActForm submitPeriod(String period) {
        // Form 54 has one date_range picker; its value is the from and to dates joined by a comma.
        FormData.saveForm(54, "Closure", "{}", "",
                "{\"type\":\"datepicker-widget\",\"identifier\":\"period\",\"prompt\":\"Period\",\"sub_type\":\"\",\"required\":\"2\",\"value\":\"\",\"date_picker_type\":\"date_range\",\"from_date_label\":\"From\",\"to_date_label\":\"To\"}");
        // PREPOPULATE_DATA maps a widget identifier to its starting value, so the range is set
        // without using the picker.
        Intent intent = FormData.newRecord(54).putExtra("com.cysavex.extras.PREPOPULATE_DATA", "{\"period\":\"" + period + "\"}");
        ActForm form = Robolectric.buildActivity(ActForm.class, intent).setup().visible().get();
        shadowOf(form).getNextStartedActivity();
        FormsTest.tap(form.getWindow().getDecorView(), R.id.btnSubmitActForm);
        return form;
    }

    @Test
    public void submitRefusesADateRangeEndingBeforeItStarts() {
        // The to date is earlier than the from date, so Submit shows the ordering message.
        ActForm form = submitPeriod("2024-05-10,2024-05-01");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(Ui.showsText(error.getWindow().getDecorView(), "From date should be less than To date"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void submitRefusesADateRangeWithOnlyOneDate() {
        // Nothing after the comma means only the from date is set, which the both-dates rule
        // refuses.
        ActForm form = submitPeriod("2024-05-10,");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(Ui.showsText(error.getWindow().getDecorView(), "Please set/clear both dates"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void submitRefusesAReferenceToADraft() throws JSONException {
        RecordsTest.fill("East gate", false);
        // The uid is taken from the first DRAFT root record of form 10, the form the reference
        // list below points at.
        String draft = FormData.data().getRootRecords(1, "DRAFT", 10, "").get(0).getUid();
        FormData.saveForm(55, "Repair", "{}", "",
                "{\"type\":\"choicelist-widget\",\"identifier\":\"gate\",\"prompt\":\"Gate\",\"sub_type\":\"reference_list\",\"required\":\"2\",\"value\":\"\",\"reference_form\":10}");
        // A reference value is a JSON array of objects holding the target's uid under "foid" and
        // its text under "fot", stored as a string.
        String value = new JSONArray().put(new JSONObject().put("foid", draft).put("fot", "East gate")).toString();
        Intent intent = FormData.newRecord(55).putExtra("com.cysavex.extras.PREPOPULATE_DATA", new JSONObject().put("gate", value).toString());
        ActForm form = Robolectric.buildActivity(ActForm.class, intent).setup().visible().get();
        shadowOf(form).getNextStartedActivity();
        FormsTest.tap(form.getWindow().getDecorView(), R.id.btnSubmitActForm);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(Ui.showsText(error.getWindow().getDecorView(), "Selected reference is a draft. Please submit it first."));
        assertFalse(form.isFinishing());
    }
}
