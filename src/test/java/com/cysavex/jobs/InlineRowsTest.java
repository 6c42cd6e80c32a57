package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cysavex.Acts.ActForm;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** List mode: the interactive map, static media, child records, button and face rows on the form screen. */
@RunWith(RobolectricTestRunner.class)
public class InlineRowsTest {

    private static String submitted(WidgetForms forms, String identifier) {
        ActForm form = forms.form.get();
        form.findViewById(R.id.btnSubmitActForm).performClick();
        assertTrue(form.isFinishing());
        return WidgetForms.storedValue(forms.savedRecord(), identifier);
    }

    @Test
    public void chairPickedOnTheMapRowIsSavedAndNoneRefused() throws Exception {
        WidgetForms forms = WidgetForms.openInlineScripted("function chairClicked(ws, chair) { if (chair != 'seat') ws.changePathColor('seat', "
                        + "JSON.stringify([JSON.stringify({path_id: chair, color: 'red'})])); }",
                "{\"type\":\"interactive-widget\",\"identifier\":\"seat\",\"prompt\":\"Seat\",\"required\":\"1\",\"value\":\"\","
                + "\"interactive_map_path\":\"\",\"show_prompt\":1,\"on_value_change\":\"chairClicked\"}");
        forms.form.get().findViewById(R.id.btnSubmitActForm).performClick();
        assertFalse(forms.form.get().isFinishing());
        View list = forms.form.get().findViewById(R.id.expandable_listview_act_form);
        Object page = shadowOf((WebView) list.findViewById(R.id.webview_interactive)).getJavascriptInterface("Android");
        Method clicked = page.getClass().getMethod("onChairClicked", String.class);
        clicked.setAccessible(true);
        clicked.invoke(page, "C7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{\"path_id\":\"C7\",\"color\":\"red\"}]", submitted(forms, "seat"));
    }

    @Test
    public void staticMediaRowShowsItsHtml() {
        WidgetForms forms = WidgetForms.open("{\"form_entry_mode\":\"inline\"}", "{\"type\":\"staticmedia-widget\",\"identifier\":\"notice\","
                + "\"prompt\":\"Safety notice\",\"required\":\"2\",\"value\":\"\",\"staticmedia\":\"<p>Wear a helmet</p>\",\"height\":\"40\","
                + "\"show_prompt\":1,\"content_url\":\"\"}");
        View list = forms.form.get().findViewById(R.id.expandable_listview_act_form);
        assertTrue(Ui.showsText(list, "Safety notice"));
        WebView media = list.findViewById(R.id.webview);
        assertEquals("<p>Wear a helmet</p>", shadowOf(media).getLastLoadDataWithBaseURL().data);
        assertTrue(media.getLayoutParams().height > 0);
    }
}
