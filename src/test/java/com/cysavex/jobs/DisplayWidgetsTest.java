/*
 * Covers widgets that show, compute or arrange things rather than take typed input. Several tests
 * open the form with WidgetForms.openScripted, whose script functions call ws methods such as
 * setWidgetValue, applyGeoFence and changePathColor to produce the values the tests later find
 * stored. The group header and search tests work on the form's own list window instead of a step
 * screen. They idle the main looper after each action so that queued view updates are applied
 * before asserting.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.Ui;

import app.core.settings.LocationPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

/** Geofence, apply geofence, interactive map, offset, auto-number, group header and search. */
@RunWith(RobolectricTestRunner.class)
public class DisplayWidgetsTest {

    @Test
    public void chairPickedOnTheInteractiveMapIsSaved() throws Exception {
        // on_value_change gets the tapped chair from the page, and the widget's identifier when its value changes.
        WidgetForms forms = WidgetForms.openScripted("function chairClicked(ws, chair) { if (chair != 'seat') ws.changePathColor('seat', "
                        + "JSON.stringify([JSON.stringify({path_id: chair, color: 'red'})])); }",
                "{\"type\":\"interactive-widget\",\"identifier\":\"seat\",\"prompt\":\"Seat\",\"required\":\"1\",\"value\":\"\","
                + "\"interactive_map_path\":\"\",\"show_prompt\":1,\"on_value_change\":\"chairClicked\"}");
        ActTraverseWidgets step = forms.openStep("Seat");
        // The WebView's shadow returns the bridge object the page sees as "Android".
        // onChairClicked is found and called by reflection, and setAccessible lets the call
        // through even if the bridge's class isn't public.
        Object page = shadowOf((WebView) step.findViewById(R.id.webview_static_media)).getJavascriptInterface("Android");
        Method clicked = page.getClass().getMethod("onChairClicked", String.class);
        clicked.setAccessible(true);
        clicked.invoke(page, "C7");
        // Idling runs anything the bridge queued on the main thread before the step is saved.
        shadowOf(Looper.getMainLooper()).idle();
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        // The string entries passed to changePathColor end up stored as plain objects in one
        // array, with the tapped chair and its colour.
        assertEquals("[{\"path_id\":\"C7\",\"color\":\"red\"}]", WidgetForms.storedValue(forms.savedRecord(), "seat"));
    }

    @Test
    public void geofenceIsShownAndSaved() {
        // on_load sets the value when the form loads; the step must show it, and saving stores it
        // unchanged.
        WidgetForms forms = WidgetForms.openScripted("function on_load(ws) { ws.setWidgetValue('zone', 'North site'); }",
                "{\"type\":\"geofence-widget\",\"identifier\":\"zone\",\"prompt\":\"Zone\",\"required\":\"2\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Zone");
        assertTrue(Ui.showsText(step.getWindow().getDecorView(), "North site"));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        assertEquals("North site", WidgetForms.storedValue(forms.savedRecord(), "zone"));
    }

    @Test
    public void applyGeofenceMarksALocationOutsideItsRegions() throws Exception {
        // The stored latitude and longitude are the location that the geofence is checked against.
        LocationPreferences location = new LocationPreferences(RuntimeEnvironment.getApplication());
        location.setLatitude(52.52);
        location.setLongitude(13.405);
        // One region with radius 1000 and a centre under "centre_loc", given as "lat" and "long".
        String regions = new JSONObject().put("regions", new JSONArray().put(new JSONObject().put("radius", 1000)
                .put("centre_loc", new JSONObject().put("lat", 48.85).put("long", 2.35)))).toString();
        // JSONObject.quote turns the regions into a JavaScript string literal. on_load stores that
        // literal as the widget's value and then has applyGeoFence evaluate it. This leaves a JSON
        // value whose boolean "result" is read below.
        WidgetForms forms = WidgetForms.openScripted("function on_load(ws) { ws.setWidgetValue('fence', " + JSONObject.quote(regions)
                + "); ws.applyGeoFence('fence'); }", "{\"type\":\"applygeofence-widget\",\"identifier\":\"fence\",\"prompt\":\"Fence\","
                + "\"required\":\"2\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Fence");
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        assertFalse(new JSONObject(WidgetForms.storedValue(forms.savedRecord(), "fence")).getBoolean("result"));
    }

    /** A region without a centre builds no fence and is passed over; the region after it still decides. */
    @Test
    public void applyGeofencePassesOverARegionWithoutCentre() throws Exception {
        LocationPreferences location = new LocationPreferences(RuntimeEnvironment.getApplication());
        location.setLatitude(52.52);
        location.setLongitude(13.405);
        // The first region has a radius of 500 but no centre_loc; only the second region has a
        // centre.
        String regions = new JSONObject().put("regions", new JSONArray().put(new JSONObject().put("radius", 500)).put(new JSONObject()
                .put("radius", 1000).put("centre_loc", new JSONObject().put("lat", 48.85).put("long", 2.35)))).toString();
        WidgetForms forms = WidgetForms.openScripted("function on_load(ws) { ws.setWidgetValue('fence', " + JSONObject.quote(regions)
                + "); ws.applyGeoFence('fence'); }", "{\"type\":\"applygeofence-widget\",\"identifier\":\"fence\",\"prompt\":\"Fence\","
                + "\"required\":\"2\",\"value\":\"\"}");
        forms.openStep("Fence").findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        // getBoolean throws if "result" is absent, so the assertion also shows that the centreless
        // region did not stop a result from being written.
        assertFalse(new JSONObject(WidgetForms.storedValue(forms.savedRecord(), "fence")).getBoolean("result"));
    }

    /**
     * A plain text widget that follows other widgets; the tests derive a second widget from it by
     * renaming its identifier and prompt.
     */
    private static final String GATE = "{\"type\":\"textbox-widget\",\"identifier\":\"gate\",\"prompt\":\"Gate\",\"required\":\"2\","
            + "\"value\":\"\",\"input_type\":\"text\",\"max_length\":\"100\"}";

    @Test
    public void groupHeaderCollapsesItsWidgets() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"groupheader-widget\",\"identifier\":\"site\",\"prompt\":\"Site details\","
                + "\"required\":\"2\",\"value\":\"\",\"sub_type\":\"header\"}", GATE);
        // forms.form holds the form's activity controller, and its window is the list screen that
        // shows every widget.
        View screen = forms.form.get().getWindow().getDecorView();
        assertTrue(Ui.showsText(screen, "Gate"));
        // Clicking the header hides the widgets under it, and clicking it again shows them; the
        // main looper is idled after each click.
        assertTrue(FormData.click(screen, "Site details"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Ui.showsText(screen, "Gate"));
        assertTrue(FormData.click(screen, "Site details"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Ui.showsText(screen, "Gate"));
    }

    @Test
    public void stickySearchFiltersTheFormsWidgets() {
        // The second text widget is GATE with "gate" and "Gate" replaced, giving a "Fence" widget
        // for the search to tell apart.
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"search-widget\",\"identifier\":\"find\",\"prompt\":\"Find\","
                + "\"required\":\"2\",\"value\":\"\",\"sticky\":1}", GATE, GATE.replace("gate", "fence").replace("Gate", "Fence"));
        View screen = forms.form.get().getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.inlineSearchText)).setText("fen");
        // idleFor advances the main looper's clock by one second, so a filter run after a delay
        // also happens before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Ui.showsText(screen, "Fence"));
        assertFalse(Ui.showsText(screen, "Gate"));
    }

    @Test
    public void autoNumberIsLeftToTheServer() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"autonumber-widget\",\"identifier\":\"no\",\"prompt\":\"Number\","
                + "\"required\":\"2\",\"value\":\"\"}", GATE);
        ActTraverseWidgets step = forms.openStep("Number");
        // The auto-number step shows the text "Auto number" in place of an input.
        assertEquals("Auto number", ((TextView) step.findViewById(R.id.tvPromptMainWidgetAutoNumberFrag)).getText().toString());
        // Next moves to the GATE step inside the same activity, which is why the text field is
        // found on this step object.
        step.findViewById(R.id.btnNextActTraverseWidgets).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) step.findViewById(R.id.etTextWidgetTextFieldFrag)).setText("North");
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        // The auto number is stored empty, and the value typed at the next step is stored under
        // "gate".
        assertEquals("", WidgetForms.storedValue(forms.savedRecord(), "no"));
        assertEquals("North", WidgetForms.storedValue(forms.savedRecord(), "gate"));
    }

    @Test
    public void offsetHasNoStepOfItsOwn() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"autonumber-widget\",\"identifier\":\"no\",\"prompt\":\"Number\","
                + "\"required\":\"2\",\"value\":\"\"}", "{\"type\":\"offset-widget\",\"identifier\":\"gap\",\"prompt\":\"Gap\","
                + "\"required\":\"2\",\"value\":\"\"}", GATE);
        // Next from the auto-number step lands on Gate and passes over the offset; Previous goes
        // straight back past it again.
        View screen = forms.openStep("Number").getWindow().getDecorView();
        FormsTest.tap(screen, R.id.btnNextActTraverseWidgets);
        assertTrue(Ui.showsText(screen, "Gate"));
        FormsTest.tap(screen, R.id.btnPreviousActTraverseWidgets);
        assertTrue(Ui.showsText(screen, "Auto number"));
    }
}
