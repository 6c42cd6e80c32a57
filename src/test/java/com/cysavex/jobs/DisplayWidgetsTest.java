package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** W21: the interactive map (HTML page) step screen. */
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
}
