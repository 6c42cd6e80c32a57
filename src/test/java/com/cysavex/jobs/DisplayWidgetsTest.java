package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

/** W19, W20, W21: geofence, apply geofence and interactive map (HTML page) step screens. */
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
        Object page = shadowOf((WebView) step.findViewById(R.id.webview_static_media)).getJavascriptInterface("Android");
        Method clicked = page.getClass().getMethod("onChairClicked", String.class);
        clicked.setAccessible(true);
        clicked.invoke(page, "C7");
        shadowOf(Looper.getMainLooper()).idle();
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        assertEquals("[{\"path_id\":\"C7\",\"color\":\"red\"}]", WidgetForms.storedValue(forms.savedRecord(), "seat"));
    }

    @Test
    public void geofenceIsShownAndSaved() {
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
        LocationPreferences location = new LocationPreferences(RuntimeEnvironment.getApplication());
        location.setLatitude(52.52);
        location.setLongitude(13.405);
        String regions = new JSONObject().put("regions", new JSONArray().put(new JSONObject().put("radius", 1000)
                .put("centre_loc", new JSONObject().put("lat", 48.85).put("long", 2.35)))).toString();
        WidgetForms forms = WidgetForms.openScripted("function on_load(ws) { ws.setWidgetValue('fence', " + JSONObject.quote(regions)
                + "); ws.applyGeoFence('fence'); }", "{\"type\":\"applygeofence-widget\",\"identifier\":\"fence\",\"prompt\":\"Fence\","
                + "\"required\":\"2\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Fence");
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        assertFalse(new JSONObject(WidgetForms.storedValue(forms.savedRecord(), "fence")).getBoolean("result"));
    }
}
