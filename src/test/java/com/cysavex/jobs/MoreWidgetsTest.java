/*
 * Drives one step screen of ActTraverseWidgets per test and checks the value that step writes back
 * into the record. Each test builds a widget definition as a JSON string and opens it through
 * WidgetForms. It then acts on the step's views and reads the stored value with forms.saveStep,
 * using the widget's identifier. open must run first in every test, because it sets the forms
 * field that saveStep is later called on. Some tests also check validation: a Save click that
 * leaves the step open, with isFinishing still false, means the value was refused.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Email and mask, and more step screens saved into the record. */
@RunWith(RobolectricTestRunner.class)
public class MoreWidgetsTest {

    /**
     * Set by open for the current test; saveStep on it reads the value stored under an identifier,
     * so it is only usable after open.
     */
    private WidgetForms forms;

    /**
     * Builds a form holding only this widget and shows its step for this prompt; the empty first
     * argument is passed to WidgetForms as it stands.
     */
    private ActTraverseWidgets open(String prompt, String widget) {
        forms = WidgetForms.open("", widget);
        return forms.openStep(prompt);
    }

    @Test
    public void emailIsCheckedThenSaved() {
        // A required text box whose input_type is email, starting with an empty value.
        ActTraverseWidgets step = open("Email", "{\"type\":\"textbox-widget\",\"identifier\":\"mail\",\"prompt\":\"Email\","
                + "\"required\":\"1\",\"value\":\"\",\"input_type\":\"email\"}");
        EditText text = step.findViewById(R.id.etTextWidgetTextFieldFrag);
        // Not an address, so Save must refuse it and the step stays open, which isFinishing being
        // false confirms.
        text.setText("not an address");
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertFalse(step.isFinishing());
        // Once a valid address is typed, the value saved under mail is the text exactly as
        // entered.
        text.setText("ann@example.com");
        assertEquals("ann@example.com", forms.saveStep("mail"));
    }

    @Test
    public void maskedTextKeepsItsMask() {
        // The zip_code mask is added to a plain text input.
        ActTraverseWidgets step = open("Zip", "{\"type\":\"textbox-widget\",\"identifier\":\"zip\",\"prompt\":\"Zip\","
                + "\"required\":\"1\",\"value\":\"\",\"input_type\":\"text\",\"mask\":\"zip_code\"}");
        EditText text = step.findViewById(R.id.etTextWidgetTextFieldFrag);
        // Four digits do not fill the mask, so Save keeps the step open.
        text.setText("1234");
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertFalse(step.isFinishing());
        // Eight digits typed come out with the mask's hyphen after the fifth, so 12345678 becomes
        // 12345-678, and that formatted text is also what gets saved.
        text.setText("12345678");
        assertEquals("12345-678", text.getText().toString());
        assertEquals("12345-678", forms.saveStep("zip"));
    }

    @Test
    public void imageChoiceIsSaved() {
        // choices is itself a JSON array carried as a string, so its quotes are escaped twice;
        // each entry has val, txt and an empty img.
        ActTraverseWidgets step = open("Status", "{\"type\":\"choicelist-widget\",\"identifier\":\"status\",\"prompt\":\"Status\","
                + "\"required\":\"1\",\"value\":\"\",\"sub_type\":\"img_fixed_list\","
                + "\"choices\":\"[{\\\"val\\\":\\\"Open\\\",\\\"txt\\\":\\\"O\\\",\\\"img\\\":\\\"\\\"},{\\\"val\\\":\\\"Closed\\\",\\\"txt\\\":\\\"C\\\",\\\"img\\\":\\\"\\\"}]\"}");
        // click's result is asserted true, so a missing Closed entry fails here rather than at the
        // save.
        assertTrue(FormData.click(step.findViewById(R.id.choice_list), "Closed"));
        // Checked with contains, so the test does not depend on how the saved value wraps the
        // chosen val.
        assertTrue(forms.saveStep("status").contains("Closed"));
    }

    @Test
    public void imageChoiceTappedAgainIsDeselected() {
        // Same list as above with multi_select set to 1, so several entries can be picked.
        ActTraverseWidgets step = open("Status", "{\"type\":\"choicelist-widget\",\"identifier\":\"status\",\"prompt\":\"Status\","
                + "\"required\":\"1\",\"value\":\"\",\"sub_type\":\"img_fixed_list\",\"multi_select\":\"1\","
                + "\"choices\":\"[{\\\"val\\\":\\\"Open\\\",\\\"txt\\\":\\\"O\\\",\\\"img\\\":\\\"\\\"},{\\\"val\\\":\\\"Closed\\\",\\\"txt\\\":\\\"C\\\",\\\"img\\\":\\\"\\\"}]\"}");
        // Open, then Closed, then Open again: the second tap on Open removes it, leaving only
        // Closed, and the multi-select save is the JSON array ["Closed"].
        assertTrue(FormData.click(step.findViewById(R.id.choice_list), "Open"));
        assertTrue(FormData.click(step.findViewById(R.id.choice_list), "Closed"));
        assertTrue(FormData.click(step.findViewById(R.id.choice_list), "Open"));
        assertEquals("[\"Closed\"]", forms.saveStep("status"));
    }

    @Test
    public void languageIsSaved() throws Exception {
        // languages_source is a JSON array in a string, giving each language a display name and a
        // code.
        ActTraverseWidgets step = open("Language", "{\"type\":\"language-widget\",\"identifier\":\"lang\",\"prompt\":\"Language\","
                + "\"required\":\"1\",\"value\":\"\",\"languages_source\":\"[{\\\"name\\\":\\\"English\\\",\\\"code\\\":\\\"en\\\"},{\\\"name\\\":\\\"Deutsch\\\",\\\"code\\\":\\\"de\\\"}]\"}");
        // The language is picked by its shown name; the saved value is a JSON object whose code
        // field holds de.
        assertTrue(FormData.click(step.findViewById(R.id.choice_list), "Deutsch"));
        assertEquals("de", new JSONObject(forms.saveStep("lang")).getString("code"));
    }

    @Test
    public void timestampIsTakenOnTap() {
        // allow_changing is passed as 2 as it stands.
        ActTraverseWidgets step = open("Arrived", "{\"type\":\"timestamp-widget\",\"identifier\":\"at\",\"prompt\":\"Arrived\","
                + "\"required\":\"1\",\"value\":\"\",\"allow_changing\":\"2\"}");
        step.findViewById(R.id.btnGetTimestampWidgetTimeStampFrag).performClick();
        // The tap takes the current time, saved as four-digit year, month and day, then hours,
        // minutes and seconds, each in two digits.
        assertTrue(forms.saveStep("at").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void stopwatchTimeIsSaved() {
        ActTraverseWidgets step = open("Duration", "{\"type\":\"stopwatch-widget\",\"identifier\":\"took\",\"prompt\":\"Duration\","
                + "\"required\":\"1\",\"value\":\"\"}");
        // Start, then move the paused main looper's clock by exactly three seconds, then tap the
        // same button to stop.
        step.findViewById(R.id.btnStartWidgetStopwatchFrag).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        step.findViewById(R.id.btnStartWidgetStopwatchFrag).performClick();
        // Three seconds of looper time give a saved value beginning 00:00:03; startsWith allows
        // anything that follows the seconds.
        assertTrue(forms.saveStep("took").startsWith("00:00:03"));
    }

    @Test
    public void uniqueIdIsGenerated() {
        // url holds INS, which becomes the prefix of the generated id.
        ActTraverseWidgets step = open("Ref", "{\"type\":\"uniqueid-widget\",\"identifier\":\"ref\",\"prompt\":\"Ref\","
                + "\"required\":\"1\",\"value\":\"\",\"url\":\"INS\"}");
        step.findViewById(R.id.btnGetUniqueIdWidgetUniqueIDFrag).performClick();
        // The generated id is INS, an underscore and 32 lowercase hex digits.
        assertTrue(forms.saveStep("ref").matches("INS_[0-9a-f]{32}"));
    }

    @Test
    public void hyperlinkOpensInBrowserAndIsSaved() {
        // required is 2 and the url has no scheme.
        ActTraverseWidgets step = open("Manual", "{\"type\":\"hyperlink-widget\",\"identifier\":\"doc\",\"prompt\":\"Manual\","
                + "\"required\":\"2\",\"value\":\"\",\"url\":\"example.com/manual\"}");
        step.findViewById(R.id.open_link_button).performClick();
        Intent browser = shadowOf(step).getNextStartedActivity();
        assertEquals("http://example.com/manual", browser.getDataString());
        assertEquals("example.com/manual", forms.saveStep("doc"));
    }

    @Test
    public void qrScanIsSaved() {
        // Camera permission is granted before the step opens, since the scan button starts a
        // camera scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActTraverseWidgets step = open("QR", "{\"type\":\"qrcodescanner-widget\",\"identifier\":\"qr\",\"prompt\":\"QR\","
                + "\"required\":\"1\",\"value\":\"\"}");
        step.findViewById(R.id.btnScanWidgetQRcodeScannerFrag).performClick();
        // The scanner started for a result is answered by hand: the same intent comes back with
        // RESULT_OK and the text under resultString.
        Intent scanner = shadowOf(step).getNextStartedActivityForResult().intent;
        shadowOf(step).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("resultString", "https://example.com/a/1"));
        // The saved value only has to contain the scanned text.
        assertTrue(forms.saveStep("qr").contains("https://example.com/a/1"));
    }
}
