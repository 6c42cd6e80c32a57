/*
 * Each test builds a form with one widget through WidgetForms and opens that widget's step screen.
 * It sets the widget through its own view and presses save, then returns to the form and reads the
 * stored value from the saved record by the widget's identifier. The save button finishes the step
 * only when the value is accepted, so isFinishing shows whether a save went through.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choice list, date, counter and yes/no switch on their step screens. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceWidgetsTest {

    @Test
    public void choiceIsSavedAndRequiredChoiceRefused() {
        // The choices are one string with the options separated by newlines; with required "1" an
        // empty answer is refused below.
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"choicelist-widget\",\"identifier\":\"state\",\"prompt\":\"Condition\","
                + "\"required\":\"1\",\"value\":\"\",\"sub_type\":\"fixed_list\",\"choices\":\"Good\\nFair\\nPoor\"}");
        ActTraverseWidgets step = forms.openStep("Condition");

        // No choice has been made yet, so this save must leave the step open.
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertFalse(step.isFinishing());

        // FormData.click finds the text "Fair" inside the list and clicks its nearest clickable
        // ancestor; it returns false if no such view exists.
        assertTrue(FormData.click(step.findViewById(R.id.choice_list), "Fair"));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        forms.returnToForm();
        // A choice list stores its selection as a JSON array of the picked texts, here with one
        // element.
        assertEquals("[\"Fair\"]", WidgetForms.storedValue(forms.savedRecord(), "state"));
    }

    @Test
    public void dateIsSaved() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"datepicker-widget\",\"identifier\":\"due\",\"prompt\":\"Due date\","
                + "\"required\":\"1\",\"value\":\"\",\"date_picker_type\":\"date\"}");
        ActTraverseWidgets step = forms.openStep("Due date");
        ((DatePicker) step.findViewById(R.id.cvDate)).updateDate(2024, 4, 2);
        // DatePicker counts months from zero, so month index 4 comes out as "05" in the
        // year-month-day value asserted below.
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        assertEquals("2024-05-02", WidgetForms.storedValue(forms.savedRecord(), "due"));
    }

    @Test
    public void counterCountsAndStaysAboveZero() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"counter-widget\",\"identifier\":\"visitors\",\"prompt\":\"Visitors\","
                + "\"required\":\"1\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Visitors");
        // A decrement on a fresh counter still shows 0, because the count is kept from going below
        // zero; the two increments that follow then give 2, stored as text.
        step.findViewById(R.id.btnDecrementWidgetCounterFrag).performClick();
        assertEquals("0", ((TextView) step.findViewById(R.id.tvPromptMainWidgetCounterFrag)).getText().toString());
        step.findViewById(R.id.btnIncrementWidgetCounterFrag).performClick();
        step.findViewById(R.id.btnIncrementWidgetCounterFrag).performClick();
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        assertEquals("2", WidgetForms.storedValue(forms.savedRecord(), "visitors"));
    }

    @Test
    public void switchIsSaved() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"yes_no-widget\",\"identifier\":\"safe\",\"prompt\":\"Site safe\","
                + "\"required\":\"1\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Site safe");
        ((Switch) step.findViewById(R.id.toggleSwitchWidgetSwitchFrag)).setChecked(true);
        // A checked switch is stored as "1".
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        assertEquals("1", WidgetForms.storedValue(forms.savedRecord(), "safe"));
    }
}
