package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cysavex.Acts.ActForm;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** List mode: more inline rows (barcode typed entry, offset) on the form screen. */
@RunWith(RobolectricTestRunner.class)
public class InlineHoldersTest {

    @Test
    public void typedBarcodeRowIsSavedBesideAnOffset() {
        WidgetForms forms = WidgetForms.open("{\"form_entry_mode\":\"inline\"}",
                "{\"type\":\"barcodescanner-widget\",\"identifier\":\"code\",\"prompt\":\"Asset tag\",\"required\":\"1\",\"value\":\"\","
                + "\"text_editable\":1,\"widget_layout\":\"one_line\"}",
                "{\"type\":\"offset-widget\",\"identifier\":\"gap\",\"prompt\":\"Gap\",\"required\":\"2\",\"value\":\"\"}");
        ActForm form = forms.form.get();
        View list = form.findViewById(R.id.expandable_listview_act_form);
        assertTrue(Ui.showsText(list, "Asset tag"));
        // Row 0 is the form's (hidden) group header, which has a value text of its own.
        EditText code = ((ViewGroup) list).getChildAt(1).findViewById(R.id.textValueWidgetValue);
        code.requestFocus();
        code.setText("ASSET-0042");
        code.clearFocus();
        form.findViewById(R.id.btnSubmitActForm).performClick();
        assertTrue(form.isFinishing());
        assertEquals("ASSET-0042", WidgetForms.storedValue(forms.savedRecord(), "code"));
    }
}
