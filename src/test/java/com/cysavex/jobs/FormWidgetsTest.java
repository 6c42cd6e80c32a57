package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** W33, W34, W35, W36: subform, child records, group header and button. */
@RunWith(RobolectricTestRunner.class)
public class FormWidgetsTest {

    @Test
    public void subformValuesAreSavedInTheRecord() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"subform-widget\",\"identifier\":\"crew\",\"prompt\":\"Crew\","
                + "\"required\":\"2\",\"value\":\"\",\"markup\":\"[{\\\"type\\\":\\\"textbox-widget\\\",\\\"identifier\\\":\\\"lead\\\","
                + "\\\"prompt\\\":\\\"Crew lead\\\",\\\"required\\\":\\\"1\\\",\\\"value\\\":\\\"\\\",\\\"input_type\\\":\\\"text\\\"}]\"}");
        ActTraverseWidgets step = forms.openStep("Crew");
        Intent nested = shadowOf(step).getNextStartedActivityForResult().intent;
        ActivityController<ActTraverseWidgets> inner = Robolectric.buildActivity(ActTraverseWidgets.class, nested).setup().visible();
        ((EditText) inner.get().findViewById(R.id.etTextWidgetTextFieldFrag)).setText("Ann");
        inner.get().findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(inner.get().isFinishing());
        shadowOf(step).receiveResult(nested, shadowOf(inner.get()).getResultCode(), shadowOf(inner.get()).getResultIntent());
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        forms.returnToForm();
        String crew = WidgetForms.storedValue(forms.savedRecord(), "crew");
        assertTrue(crew, crew.contains("\"lead\"") && crew.contains("Ann"));
    }
}
