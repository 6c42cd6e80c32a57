/*
 * Robolectric tests that build a form with one textbox widget through WidgetForms, open its step
 * screen and drive its EditText and save button. The number test types an out-of-range value,
 * expects a refusal, then types a valid one and reads it back from the saved record; the multiline
 * test checks the text field's input type flags.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text widgets (number, email, masked) on their step screen, saved into the record. */
@RunWith(RobolectricTestRunner.class)
public class TextWidgetsTest {

    @Test
    public void numberIsSavedAndOutOfRangeRefused() {
        // min_number 1 and max_number 10 bound the accepted range, so 42 is refused and 7 is kept.
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"textbox-widget\",\"identifier\":\"qty\",\"prompt\":\"Quantity\","
                + "\"required\":\"1\",\"value\":\"\",\"input_type\":\"numeric\",\"min_number\":\"1\",\"max_number\":\"10\"}");
        ActTraverseWidgets step = forms.openStep("Quantity");
        EditText text = step.findViewById(R.id.etTextWidgetTextFieldFrag);

        text.setText("42");
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        // A refused save leaves the step screen open.
        assertFalse(step.isFinishing());
        assertTrue(Ui.showsText(step.getWindow().getDecorView(),
                "Number must be greater than or equal to 1 and less than or equal to 10"));

        text.setText("7");
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        // The record is read only after the finished step has returned to its form.
        forms.returnToForm();
        assertEquals("7", WidgetForms.storedValue(forms.savedRecord(), "qty"));
    }

    @Test
    public void multilineTextBoxKeepsItsLinesAfterItsInputType() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"textbox-widget\",\"identifier\":\"note\",\"prompt\":\"Note\","
                + "\"required\":\"2\",\"value\":\"\",\"input_type\":\"text\",\"allow_multiline\":\"1\"}");
        EditText text = forms.openStep("Note").findViewById(R.id.etTextWidgetTextFieldFrag);
        // The AND isolates the multi-line flag, since the input type also carries other bits.
        assertTrue((text.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
    }
}
