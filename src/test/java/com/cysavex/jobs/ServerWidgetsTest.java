/*
 * Drives one-widget forms whose values depend on the server, through the widget's step screen: a
 * phone box checked by OTP, a choice list filled from the server's records, a reference list
 * filled from another form's records, and a reference list shown on a map. Each test builds a form
 * around one widget JSON with WidgetForms.open and opens that widget's step by its prompt. The
 * test then works the step, saves it, returns to the form and reads back the value stored under
 * the widget's identifier. Some tests replace the shared TestCysavex.server, so resetServer
 * restores it after every test.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Widgets.Fragments.ChoiceReferenceMapFragment;
import com.cysavex.custom.WorkaroundMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;

/** Widgets that ask the server. */
@RunWith(RobolectricTestRunner.class)
public class ServerWidgetsTest {

    @Test
    public void phoneIsVerifiedByOtpAndWrongOtpRefused() throws Exception {
        AppsTest.logIn();
        // The widget is a phone text box with otp_verification_required set to "1", so the step
        // asks for a code before the number can be saved.
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"textbox-widget\",\"identifier\":\"phone\",\"prompt\":\"Phone\","
                + "\"required\":\"1\",\"value\":\"\",\"input_type\":\"phone\",\"otp_verification_required\":\"1\"}");
        ActTraverseWidgets step = forms.openStep("Phone");
        ((EditText) step.findViewById(R.id.phone_number_edt)).setText("9876543210");
        step.findViewById(R.id.send_otp_button).performClick();
        // Polls because the verification box appears only after the server has answered the send
        // request and stored a code.
        Ui.waitUntil(() -> step.findViewById(R.id.otp_verification_container).getVisibility() == View.VISIBLE);
        // Takes the code from the server's own state and not from the app. Only the first key
        // under "otps" is read, so the test relies on the reset server holding just this one code.
        JSONObject otps = new JSONObject(TestCysavex.server.stateJson()).getJSONObject("otps");
        String otp = otps.getString(otps.keys().next());

        ((EditText) step.findViewById(R.id.otp_verification_edt)).setText("x" + otp);
        step.findViewById(R.id.verify_otp_button).performClick();
        Ui.waitUntil(() -> step.findViewById(R.id.otp_verification_status_wrong).getVisibility() == View.VISIBLE);

        ((EditText) step.findViewById(R.id.otp_verification_edt)).setText(otp);
        step.findViewById(R.id.verify_otp_button).performClick();
        Ui.waitUntil(() -> step.findViewById(R.id.otp_status_verified).getVisibility() == View.VISIBLE);
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        // isFinishing after the save click shows that the step accepted the verified number and
        // closed.
        assertTrue(step.isFinishing());
        forms.returnToForm();
        // The stored value is not the raw input: "+1-" is put in front of the ten typed digits.
        assertEquals("+1-9876543210", WidgetForms.storedValue(forms.savedRecord(), "phone"));
    }

    /** Restarts the server from its seed plus the widgets' form 50 and its saved record "R2" ("Pump house"). */
    private static void serverHoldsRecordOfWidgetForm() throws Exception {
        // Starts from the seed file on disk rather than from the running server's state, so
        // nothing an earlier test changed carries over.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        JSONArray ff = new JSONArray().put(new JSONObject().put("type", "textbox-widget").put("identifier", "name").put("value", "Pump house"));
        // Form 50 gets an empty "ff" array. Record R2 below carries the "name" field valued "Pump
        // house", which is the text the api_list choice list must show.
        seed.getJSONArray("forms").put(new JSONObject().put("fid", 50).put("fn", "Widgets").put("ft", "A").put("faid", 1).put("lvt", "name").put("ff", new JSONArray()));
        seed.getJSONObject("records").put("R2", new JSONObject().put("afoid", "R2").put("fid", 50).put("owner", 7).put("status", "S")
                .put("ud", 1714550400000L).put("ff", ff));
        // The edited seed is written to a temp file because StubServer.start takes a path.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The port is read before stop so the new server listens where the app already sends its
        // requests.
        int port = TestCysavex.server.port();
        TestCysavex.server.stop();
        TestCysavex.server = StubServer.start(port, file);
    }

    @After
    public void resetServer() throws Exception {
        // Also undoes the server swap made by serverHoldsRecordOfWidgetForm, which would otherwise
        // leak into the next test.
        TestCysavex.resetServer();
    }

    @Test
    public void serverChoiceIsSaved() throws Exception {
        // Runs before logIn so that both the login and the list request reach the server that
        // holds R2.
        serverHoldsRecordOfWidgetForm();
        AppsTest.logIn();
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"choicelist-widget\",\"identifier\":\"site\",\"prompt\":\"Site\","
                + "\"required\":\"1\",\"value\":\"\",\"sub_type\":\"api_list\",\"multi_select\":\"2\"}");
        ActTraverseWidgets step = forms.openStep("Site");
        Ui.waitUntil(() -> Ui.showsText(step.getWindow().getDecorView(), "Pump house"));
        // FormData.click returns a boolean, and asserting it makes a missing entry fail here
        // rather than at the final check.
        assertTrue(FormData.click(step.getWindow().getDecorView(), "Pump house"));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        forms.returnToForm();
        // The stored value is a JSON array of the chosen records. The first element's "foid" must
        // be the record id R2, not the name shown on screen.
        assertEquals("R2", new JSONArray(WidgetForms.storedValue(forms.savedRecord(), "site")).getJSONObject(0).getString("foid"));
    }

    @Test
    public void referenceRecordIsSaved() throws Exception {
        AppsTest.logIn();
        // Puts form 10 "Inspection", with a single title box, on the device; reference_form 10
        // below points the list at it.
        WidgetForms.store(10, "Inspection", "", "{\"type\":\"textbox-widget\",\"identifier\":\"title\",\"prompt\":\"Title\",\"value\":\"\"}");
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"choicelist-widget\",\"identifier\":\"site\",\"prompt\":\"Site\","
                + "\"required\":\"1\",\"value\":\"\",\"sub_type\":\"reference_list\",\"reference_form\":10,\"multi_select\":\"2\"}");
        ActTraverseWidgets step = forms.openStep("Site");
        // The entry shown is the form 10 record with the title "North gate". The last assertion
        // checks that its id, R1, is what gets stored.
        Ui.waitUntil(() -> Ui.showsText(step.getWindow().getDecorView(), "North gate"));
        assertTrue(FormData.click(step.getWindow().getDecorView(), "North gate"));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        forms.returnToForm();
        assertEquals("R1", new JSONArray(WidgetForms.storedValue(forms.savedRecord(), "site")).getJSONObject(0).getString("foid"));
    }

    /** Without Google Play services the map never becomes ready, so its records (loaded in onMapReady) never show. */
    @Test
    public void referenceListOnAMapAsksForItsMap() {
        // No login is done here, because the test only checks which fragments get built.
        // show_location "1" selects the map-backed list.
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"choicelist-widget\",\"identifier\":\"site\",\"prompt\":\"Site\","
                + "\"required\":\"1\",\"value\":\"\",\"sub_type\":\"reference_list\",\"reference_form\":10,\"show_location\":\"1\"}");
        ActTraverseWidgets step = forms.openStep("Site");
        // "FRAG_TAG" is the tag under which the step screen adds its widget fragment.
        Fragment widget = step.getSupportFragmentManager().findFragmentByTag("FRAG_TAG");
        assertTrue(widget instanceof ChoiceReferenceMapFragment);
        // The map is a child fragment of the widget fragment, found by R.id.googleMap.
        assertTrue(widget.getChildFragmentManager().findFragmentById(R.id.googleMap) instanceof WorkaroundMapFragment);
    }
}
