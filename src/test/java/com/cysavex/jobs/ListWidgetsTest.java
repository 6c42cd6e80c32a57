package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** W5 grid choice list, W25 computed value. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    @Test
    public void gridRowIsSavedAndRequiredRowRefused() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"choicelist-widget\",\"identifier\":\"part\",\"prompt\":\"Part\","
                + "\"required\":\"1\",\"value\":\"\",\"sub_type\":\"grid_list\",\"display_value\":\"all_columns\","
                + "\"choices_grid\":\"[[\\\"P1\\\",\\\"Pump\\\"],[\\\"V2\\\",\\\"Valve\\\"]]\"}");
        ActTraverseWidgets step = forms.openStep("Part");
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertFalse(step.isFinishing());
        assertTrue(WidgetForms.click(step.findViewById(R.id.choice_list), "V2"));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        forms.returnToForm();
        assertEquals("[[\"V2\",\"Valve\"]]", WidgetForms.storedValue(forms.savedRecord(), "part"));
    }

    @Test
    public void computedValueFollowsItsInputs() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"counter-widget\",\"identifier\":\"qty\",\"prompt\":\"Quantity\","
                + "\"required\":\"1\",\"value\":\"\"}", "{\"type\":\"computedvalue-widget\",\"identifier\":\"total\","
                + "\"prompt\":\"Total\",\"required\":\"2\",\"value\":\"\",\"unit\":\"kg\",\"computation\":\"function compute(){ return qty * 2; }\"}");
        ActTraverseWidgets step = forms.openStep("Quantity");
        step.findViewById(R.id.btnIncrementWidgetCounterFrag).performClick();
        step.findViewById(R.id.btnIncrementWidgetCounterFrag).performClick();
        step.findViewById(R.id.btnIncrementWidgetCounterFrag).performClick();
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        assertEquals("6.0", WidgetForms.storedValue(forms.savedRecord(), "total"));
    }
}
