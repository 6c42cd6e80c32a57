package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** W2, W6, W7: widgets that ask the server. */
@RunWith(RobolectricTestRunner.class)
public class ServerWidgetsTest {

    @Test
    public void phoneIsVerifiedByOtpAndWrongOtpRefused() throws Exception {
        AppsTest.logIn();
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"textbox-widget\",\"identifier\":\"phone\",\"prompt\":\"Phone\","
                + "\"required\":\"1\",\"value\":\"\",\"input_type\":\"phone\",\"otp_verification_required\":\"1\"}");
        ActTraverseWidgets step = forms.openStep("Phone");
        ((EditText) step.findViewById(R.id.phone_number_edt)).setText("9876543210");
        step.findViewById(R.id.send_otp_button).performClick();
        Ui.waitUntil(() -> step.findViewById(R.id.otp_verification_container).getVisibility() == View.VISIBLE);
        JSONObject otps = new JSONObject(TestCysavex.server.stateJson()).getJSONObject("otps");
        String otp = otps.getString(otps.keys().next());

        ((EditText) step.findViewById(R.id.otp_verification_edt)).setText("x" + otp);
        step.findViewById(R.id.verify_otp_button).performClick();
        Ui.waitUntil(() -> step.findViewById(R.id.otp_verification_status_wrong).getVisibility() == View.VISIBLE);

        ((EditText) step.findViewById(R.id.otp_verification_edt)).setText(otp);
        step.findViewById(R.id.verify_otp_button).performClick();
        Ui.waitUntil(() -> step.findViewById(R.id.otp_status_verified).getVisibility() == View.VISIBLE);
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        forms.returnToForm();
        assertEquals("+1-9876543210", WidgetForms.storedValue(forms.savedRecord(), "phone"));
    }
}
