/*
 * Builds a one-widget form through WidgetForms whose barcode widget lists two device profiles, a
 * camera and a serial handheld. It checks that the serial profile is refused with a toast before
 * any port opens. The camera profile's scan result, handed back by hand, then reaches the saved
 * record.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Device profiles: the barcode widget lists its scanner profiles; the built-in camera scans, a
 * serial profile is checked before the port is opened (the UART stand-in has no device).
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeProfilesTest {

    @Test
    public void cameraProfileScansAndBadSerialProfileRefused() {
        // Granted up front so the camera profile goes straight to the scanner without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"barcodescanner-widget\",\"identifier\":\"code\",\"prompt\":\"Asset tag\","
                + "\"required\":\"1\",\"value\":\"\",\"deviceProfiles\":[{\"id\":\"builtin_camera\",\"name\":\"Camera\","
                + "\"connectDisplayName\":\"Scan with camera\"},{\"id\":\"uart\",\"name\":\"Handheld\",\"connectDisplayName\":\"Connect handheld\","
                + "\"deviceProfileParams\":{\"portName\":\"COM9\",\"baudRate\":\"9600\",\"stopBits\":\"1\",\"parity\":\"none\",\"charLength\":\"8\"}}]}");
        ActTraverseWidgets step = forms.openStep("Asset tag");
        // FormData.click reports whether a view showing that text was found and clicked.
        assertTrue(FormData.click(step.findViewById(R.id.rvDeviceProfiles), "Connect handheld"));
        // The port is rejected before it is opened, so no connection is tried.
        assertEquals("Invalid Port Number", ShadowToast.getTextOfLatestToast());

        assertTrue(FormData.click(step.findViewById(R.id.rvDeviceProfiles), "Scan with camera"));
        // Robolectric only records the request; its intent is needed to send the result back to
        // that request.
        Intent scanner = shadowOf(step).getNextStartedActivityForResult().intent;
        // Delivers the scan as the scanner would, in the resultString extra.
        shadowOf(step).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("resultString", "ASSET-0042"));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        // Saving the step and going back to the form stores the record, which is then read back.
        forms.returnToForm();
        assertEquals("ASSET-0042", WidgetForms.storedValue(forms.savedRecord(), "code"));
    }
}
