/*
 * Drives form steps under Robolectric to check two widget kinds from input to stored value: a grid
 * choice list and a computed value. The first two tests build a local form with WidgetForms.open
 * from widget JSON, fill one step in ActTraverseWidgets, return to the form and read the widget's
 * value from the saved record. The third edits the server's state JSON, restarts the server and
 * syncs the app. It then fills the synced form step by step by tapping buttons on the decor view,
 * runs a data sync and polls the server until the computed value has arrived.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Utilities.sync.SyncStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Grid choice list and computed value. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    @Test
    public void gridRowIsSavedAndRequiredRowRefused() {
        // The grid rows are a JSON array written as a string inside the widget JSON, hence the
        // double escaping; the list has two rows, P1 and V2.
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"choicelist-widget\",\"identifier\":\"part\",\"prompt\":\"Part\","
                + "\"required\":\"1\",\"value\":\"\",\"sub_type\":\"grid_list\",\"display_value\":\"all_columns\","
                + "\"choices_grid\":\"[[\\\"P1\\\",\\\"Pump\\\"],[\\\"V2\\\",\\\"Valve\\\"]]\"}");
        ActTraverseWidgets step = forms.openStep("Part");
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        // With no row picked, the save is refused and the step stays open.
        assertFalse(step.isFinishing());
        // The click must find the V2 row in the list for the assertion to hold.
        assertTrue(FormData.click(step.findViewById(R.id.choice_list), "V2"));
        // With a row chosen, the same save now finishes the step.
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        forms.returnToForm();
        // Only the chosen row is stored, as a one-row grid array that keeps both of its columns.
        assertEquals("[[\"V2\",\"Valve\"]]", WidgetForms.storedValue(forms.savedRecord(), "part"));
    }

    @Test
    public void computedValueFollowsItsInputs() {
        // The computation reads the counter by its identifier, qty.
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"counter-widget\",\"identifier\":\"qty\",\"prompt\":\"Quantity\","
                + "\"required\":\"1\",\"value\":\"\"}", "{\"type\":\"computedvalue-widget\",\"identifier\":\"total\","
                + "\"prompt\":\"Total\",\"required\":\"2\",\"value\":\"\",\"unit\":\"kg\",\"computation\":\"function compute(){ return qty * 2; }\"}");
        ActTraverseWidgets step = forms.openStep("Quantity");
        // Three increments on an empty counter give qty = 3.
        step.findViewById(R.id.btnIncrementWidgetCounterFrag).performClick();
        step.findViewById(R.id.btnIncrementWidgetCounterFrag).performClick();
        step.findViewById(R.id.btnIncrementWidgetCounterFrag).performClick();
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        // 3 × 2 = 6, stored in decimal form as "6.0".
        assertEquals("6.0", WidgetForms.storedValue(forms.savedRecord(), "total"));
    }

    /**
     * The computed value on the server's data, whose user names no form caching: the app's default (on) caches the synced
     * form, so its computed value shows on its step and is sent with the record.
     */
    @Test
    public void computedValueOfASyncedFormIsShownAndSent() throws Exception {
        // The server is stopped so that it can come back with edited state.
        TestCysavex.server.stop();
        // The server's notes textbox is replaced, in the same place, by a bags counter followed by
        // a total computed from it.
        SyncTest.restartServer(TestCysavex.server.stateJson().replace("{\"type\":\"textbox-widget\",\"identifier\":\"notes\",\"prompt\":\"Notes\",\"sub_type\":\"\",\"required\":\"2\",\"value\":\"\"}",
                "{\"type\":\"counter-widget\",\"identifier\":\"bags\",\"prompt\":\"Bags\",\"required\":\"2\",\"value\":\"\"},{\"type\":\"computedvalue-widget\","
                        + "\"identifier\":\"total\",\"prompt\":\"Total\",\"required\":\"2\",\"value\":\"\",\"unit\":\"kg\",\"computation\":\"function compute(){ return bags * 25; }\"}"));
        AppsTest.syncedHome();
        // Sync work runs as started services, so each poll runs them before checking that stored
        // form 10 is locked.
        Ui.waitUntil(() -> {
            Ui.runStartedServices();
            return FormData.data().getStoredForm(10).isLocked();
        });
        // Opening a new record of form 10 starts its first step at once; that intent is captured
        // to build the step screen.
        ActivityController<ActForm> form = Robolectric.buildActivity(ActForm.class, FormData.newRecord(10)).setup().visible();
        Intent next = shadowOf(form.get()).getNextStartedActivity();
        ActTraverseWidgets step = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible().get();
        View screen = step.getWindow().getDecorView();
        // The text field on the first step is filled so that next can move on.
        FormsTest.edit(screen).setText("Gate 9");
        FormsTest.tap(screen, R.id.btnNextActTraverseWidgets);
        // Two increments give bags = 2, so the total is 2 × 25 = 50, shown with its unit as "50.0
        // kg".
        FormsTest.tap(screen, R.id.btnIncrementWidgetCounterFrag);
        FormsTest.tap(screen, R.id.btnIncrementWidgetCounterFrag);
        FormsTest.tap(screen, R.id.btnNextActTraverseWidgets);
        assertTrue(Ui.showsText(screen, "50.0 kg"));
        FormsTest.tap(screen, R.id.btnSaveTraverseWidgets);
        // The step's result is handed back to the form so that the record is saved before the
        // sync.
        shadowOf(form.get()).receiveResult(next, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        new SyncStarter().startDataSync();
        Ui.runStartedServices();
        // Passes only once the server state holds the total with the value "50.0".
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("\"identifier\":\"total\",\"sub_type\":\"\",\"value\":\"50.0\""));
    }
}
