/*
 * Robolectric tests that open a one-widget form, work a device-backed step and check what the form
 * holds for that widget's identifier, mostly after saving. The camera and scanner are stood in for
 * by answering the step's started activity with a crafted result intent. The GPS fix is fed in
 * through LocationTest before capture. Permissions are granted before every test so no step waits
 * on a permission request.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature, picture, barcode and GPS step screens; the camera, scanner and
 * location answer as their screens and the fused location client do.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceWidgetsTest {

    @Before
    public void grant() {
        // Granted on the shadow application before each test, so the widgets find camera, location
        // and storage access already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void signatureIsSavedAsPng() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"wetsignaturecapture-widget\",\"identifier\":\"sign\",\"prompt\":\"Signature\","
                + "\"required\":\"1\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Signature");
        View pad = step.findViewById(R.id.signatureViewWidgetSignatureFrag);
        long t = SystemClock.uptimeMillis();
        // Down at (10,10), move to (60,40), up at (80,50), 10 ms apart, so the pad holds one
        // stroke before saving.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 50, 0));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        // The stored value is a file name relative to the app's storage directory; the next check
        // opens it there and needs a non-empty file.
        String file = WidgetForms.storedValue(forms.savedRecord(), "sign");
        assertTrue(file, file.endsWith(".png"));
        assertTrue(new File(com.cysavex.Utilities.audiorecorder.Cysavex.getStorageDirectory(), file).length() > 0);
    }

    @Test
    public void pictureFromCameraIsSaved() throws IOException {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"imagecapture-widget\",\"identifier\":\"photo\",\"prompt\":\"Photo\","
                + "\"required\":\"1\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Photo");
        // Saving before any picture is taken must leave the required step open.
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertFalse(step.isFinishing());

        step.findViewById(R.id.btnCaptureImageWidgetCaptureImageFrag).performClick();
        Intent camera = shadowOf(step).getNextStartedActivityForResult().intent;
        // The camera screen is given a directory in its source_path extra. The test writes the
        // shot there itself, as a 40 by 30 JPEG, before answering.
        File shot = new File(camera.getStringExtra("source_path"), "shot.jpg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The answer carries only the file name; the stored value is then checked to contain it.
        shadowOf(step).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_name", "shot.jpg"));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.isFinishing());
        forms.returnToForm();
        assertTrue(WidgetForms.storedValue(forms.savedRecord(), "photo").contains("shot.jpg"));
    }

    @Test
    public void barcodeScanIsSaved() {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"barcodescanner-widget\",\"identifier\":\"code\",\"prompt\":\"Asset tag\","
                + "\"required\":\"1\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Asset tag");
        step.findViewById(R.id.btnScanWidgetBarcodeScannerFrag).performClick();
        Intent scanner = shadowOf(step).getNextStartedActivityForResult().intent;
        // resultString is the extra the scanner screen answers with; its text must become the
        // stored value unchanged.
        shadowOf(step).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("resultString", "ASSET-0042"));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        assertEquals("ASSET-0042", WidgetForms.storedValue(forms.savedRecord(), "code"));
    }

    /** With several picks allowed, a scan replaces the checked choices: the form gets the scanned code at once. */
    @Test
    public void barcodeScanReplacesCheckedChoices() {
        // The choices are separated by a newline, giving Gate and Door, and multi_select allows
        // several checked at once.
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"barcodescanner-widget\",\"identifier\":\"code\",\"prompt\":\"Asset tag\","
                + "\"required\":\"1\",\"value\":\"\",\"multi_select\":\"1\",\"choices\":\"Gate\\nDoor\"}");
        ActTraverseWidgets step = forms.openStep("Asset tag");
        assertTrue(FormData.click(step.findViewById(R.id.choice_list), "Gate"));
        step.findViewById(R.id.btnScanWidgetBarcodeScannerFrag).performClick();
        Intent scanner = shadowOf(step).getNextStartedActivityForResult().intent;
        shadowOf(step).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("resultString", "ASSET-0042"));
        // Read from the step's page item without saving, so the scanned code must replace the
        // checked Gate as soon as the result arrives.
        assertEquals("ASSET-0042", step.getPageItems().get(0).getValue());
    }

    @Test
    public void gpsFixIsSaved() throws Exception {
        WidgetForms forms = WidgetForms.open("", "{\"type\":\"capturegpslocation-widget\",\"identifier\":\"where\",\"prompt\":\"Location\","
                + "\"required\":\"1\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Location");
        // The fix is delivered before the capture button is pressed. The stored value is only
        // checked to contain both numbers, not their format.
        LocationTest.deliverFix(step, 52.52, 13.405);

        step.findViewById(R.id.btnCaptureWidgetCaptureGps).performClick();
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        String value = WidgetForms.storedValue(forms.savedRecord(), "where");
        assertTrue(value, value.contains("52.52") && value.contains("13.405"));
    }
}
