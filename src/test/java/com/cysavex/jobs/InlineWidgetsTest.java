/*
 * Checks the simplest list-mode rows: text, counter, switch and choice list, each edited in place
 * and then submitted and read back from the stored record. It also checks that a row found through
 * the search row opens its own widget's step screen. open() builds a one-widget inline form and
 * keeps it in the field that submitted() uses.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cysavex.Acts.ActForm;
import com.cysavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * List mode (form_entry_mode "inline"): each widget's row is edited on the form screen itself,
 * then the record is submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class InlineWidgetsTest {

    /**
     * Set by open(), or directly in the search test, and used by submitted().
     */
    private WidgetForms forms;

    private View open(String widget) {
        forms = WidgetForms.open("{\"form_entry_mode\":\"inline\"}", widget);
        return forms.form.get().findViewById(R.id.expandable_listview_act_form);
    }

    private String submitted(String identifier) {
        ActForm form = forms.form.get();
        form.findViewById(R.id.btnSubmitActForm).performClick();
        assertTrue(form.isFinishing());
        return WidgetForms.storedValue(forms.savedRecord(), identifier);
    }

    @Test
    public void textRowIsSavedAndEmptyRequiredRefused() {
        View list = open("{\"type\":\"textbox-widget\",\"identifier\":\"name\",\"prompt\":\"Name\",\"required\":\"1\",\"value\":\"\",\"input_type\":\"text\"}");
        forms.form.get().findViewById(R.id.btnSubmitActForm).performClick();
        // The required text row is empty, so the first submit is refused and the screen stays
        // open.
        assertFalse(forms.form.get().isFinishing());

        EditText name = list.findViewById(R.id.inlineEditText);
        // Focus is taken and dropped around setText, as a user's edit in the row would be.
        name.requestFocus();
        name.setText("North gate");
        name.clearFocus();
        assertEquals("North gate", submitted("name"));
    }

    @Test
    public void counterRowIsSaved() {
        View list = open("{\"type\":\"counter-widget\",\"identifier\":\"visitors\",\"prompt\":\"Visitors\",\"required\":\"1\",\"value\":\"\"}");
        list.findViewById(R.id.inlineCounterIncrement).performClick();
        list.findViewById(R.id.inlineCounterIncrement).performClick();
        // Two increments from an empty value store "2".
        assertEquals("2", submitted("visitors"));
    }

    @Test
    public void switchRowIsSaved() {
        View list = open("{\"type\":\"yes_no-widget\",\"identifier\":\"safe\",\"prompt\":\"Site safe\",\"required\":\"1\",\"value\":\"\"}");
        ((CompoundButton) list.findViewById(R.id.inlineSwitch)).setChecked(true);
        // A checked switch stores "1".
        assertEquals("1", submitted("safe"));
    }

    @Test
    public void choiceRowIsSaved() {
        // Choices are separated by newlines; the stored value is a JSON array of the picked
        // labels.
        View list = open("{\"type\":\"choicelist-widget\",\"identifier\":\"state\",\"prompt\":\"Condition\",\"required\":\"1\",\"value\":\"\","
                + "\"sub_type\":\"fixed_list\",\"choices\":\"Good\\nPoor\"}");
        assertTrue(FormData.click(list.findViewById(R.id.fixedChoicesRecyclerView), "Poor"));
        assertEquals("[\"Poor\"]", submitted("state"));
    }

    @Test
    public void rowLeftBySearchOpensItsOwnWidget() {
        // A sticky search row sits above two image rows, so the search can filter down to one of
        // them.
        forms = WidgetForms.open("{\"form_entry_mode\":\"inline\"}", "{\"type\":\"search-widget\",\"identifier\":\"find\",\"prompt\":\"Find\","
                + "\"required\":\"2\",\"value\":\"\",\"sticky\":1}",
                "{\"type\":\"imagecapture-widget\",\"identifier\":\"gate\",\"prompt\":\"Gate\",\"required\":\"2\",\"value\":\"\"}",
                "{\"type\":\"imagecapture-widget\",\"identifier\":\"fence\",\"prompt\":\"Fence\",\"required\":\"2\",\"value\":\"\"}");
        View screen = forms.form.get().getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.inlineSearchText)).setText("fen");
        // Advances the main looper by one second, so a search that runs after a delay can filter
        // the rows to Fence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(FormData.click(screen, "Fence"));
        // Tapping the filtered row starts the step screen for "fence", not for the search widget.
        assertEquals("fence", shadowOf(forms.form.get()).getNextStartedActivity().getStringExtra("com.cysavex.extras.WIDGET_IDENTIFIER"));
    }
}
