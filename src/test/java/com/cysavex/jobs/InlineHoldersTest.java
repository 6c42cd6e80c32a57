/*
 * Checks list-mode rows whose value is captured outside a plain text box: a typed barcode beside
 * an offset, a camera image, a signature, a GPS fix and a video. Camera, location and storage
 * permissions are granted before each test so that capture buttons start their activities. Most
 * tests open a one-widget inline form with open() and reach the widget's step screen through
 * forms.openStep. They then act as the camera app or location client by writing files or
 * delivering a fix and feeding back a result. Finally they save, return to the form, check that
 * the row shows the capture and that submit() stores it. Required rows are tried empty first, to
 * confirm submit refuses them.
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
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.Ui;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * List mode: more rows on the form screen (barcode typed entry, offset; camera image, signature, GPS
 * and video, whose rows open their step screen, answered as the camera or location client does).
 */
@RunWith(RobolectricTestRunner.class)
public class InlineHoldersTest {

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Set by open() and read by submit(), so submit() always acts on the form opened last.
     */
    private WidgetForms forms;

    /**
     * Builds the form in inline entry mode and returns its expandable list, the parent of every
     * row view.
     */
    private View open(String widget) {
        forms = WidgetForms.open("{\"form_entry_mode\":\"inline\"}", widget);
        return forms.form.get().findViewById(R.id.expandable_listview_act_form);
    }

    /** Taps submit on the form screen; true when the record was stored and the screen closed. */
    private boolean submit() {
        forms.form.get().findViewById(R.id.btnSubmitActForm).performClick();
        // A refused submit leaves the screen open, so isFinishing tells whether the record was
        // stored.
        return forms.form.get().isFinishing();
    }

    @Test
    public void typedBarcodeRowIsSavedBesideAnOffset() {
        // Builds its own local WidgetForms with two widgets, so the open and submit helpers and
        // the field are not used in this test.
        WidgetForms forms = WidgetForms.open("{\"form_entry_mode\":\"inline\"}",
                "{\"type\":\"barcodescanner-widget\",\"identifier\":\"code\",\"prompt\":\"Asset tag\",\"required\":\"1\",\"value\":\"\","
                + "\"text_editable\":1,\"widget_layout\":\"one_line\"}",
                "{\"type\":\"offset-widget\",\"identifier\":\"gap\",\"prompt\":\"Gap\",\"required\":\"2\",\"value\":\"\"}");
        ActForm form = forms.form.get();
        View list = form.findViewById(R.id.expandable_listview_act_form);
        assertTrue(Ui.showsText(list, "Asset tag"));
        // Row 0 is the form's (hidden) group header, which has a value text of its own.
        EditText code = ((ViewGroup) list).getChildAt(1).findViewById(R.id.textValueWidgetValue);
        // The text is set between gaining and losing focus, as a user's edit in the row would be.
        code.requestFocus();
        code.setText("ASSET-0042");
        code.clearFocus();
        form.findViewById(R.id.btnSubmitActForm).performClick();
        assertTrue(form.isFinishing());
        assertEquals("ASSET-0042", WidgetForms.storedValue(forms.savedRecord(), "code"));
    }

    @Test
    public void cameraImageRowIsSavedAndEmptyRequiredRefused() throws IOException {
        View list = open("{\"type\":\"imagecapture-widget\",\"identifier\":\"photo\",\"prompt\":\"Photo\",\"required\":\"1\",\"value\":\"\"}");
        // The required image is still empty, so this submit must be refused.
        assertFalse(submit());

        ActTraverseWidgets step = forms.openStep("Photo");
        step.findViewById(R.id.btnCaptureImageWidgetCaptureImageFrag).performClick();
        Intent camera = shadowOf(step).getNextStartedActivityForResult().intent;
        // The camera intent names the folder in source_path; a real 40×30 JPEG is written there
        // under the name then returned in file_name.
        File shot = new File(camera.getStringExtra("source_path"), "shot.jpg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(step).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_name", "shot.jpg"));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        // Runs pending main-thread work before the image pager's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.imageWidgetPager).getVisibility());
        assertTrue(submit());
        assertTrue(WidgetForms.storedValue(forms.savedRecord(), "photo").contains("shot.jpg"));
    }

    @Test
    public void signatureRowIsSaved() {
        View list = open("{\"type\":\"wetsignaturecapture-widget\",\"identifier\":\"sign\",\"prompt\":\"Signature\",\"required\":\"1\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Signature");
        View pad = step.findViewById(R.id.signatureViewWidgetSignatureFrag);
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence, 10 ms apart, draws one stroke so the pad has content to
        // save.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 50, 0));
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.signContainer).getVisibility());
        assertTrue(submit());
        // The signature is stored as an image file name ending in .png.
        assertTrue(WidgetForms.storedValue(forms.savedRecord(), "sign").endsWith(".png"));
    }

    @Test
    public void gpsRowIsSavedAndEmptyRequiredRefused() throws Exception {
        View list = open("{\"type\":\"capturegpslocation-widget\",\"identifier\":\"where\",\"prompt\":\"Location\",\"required\":\"1\",\"value\":\"\"}");
        assertFalse(submit());

        ActTraverseWidgets step = forms.openStep("Location");
        // The fix at 52.52, 13.405 arrives before Capture is pressed, so the captured value holds
        // those numbers and the row shows them as Latitude and Longitude lines.
        LocationTest.deliverFix(step, 52.52, 13.405);
        step.findViewById(R.id.btnCaptureWidgetCaptureGps).performClick();
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Ui.showsText(list, "Latitude:52.52\nLongitude:13.405"));
        assertTrue(submit());
        String value = WidgetForms.storedValue(forms.savedRecord(), "where");
        assertTrue(value, value.contains("52.52") && value.contains("13.405"));
    }

    @Test
    public void videoRowIsSaved() throws IOException {
        View list = open("{\"type\":\"videocapture-widget\",\"identifier\":\"clip\",\"prompt\":\"Walkthrough\",\"required\":\"1\",\"value\":\"\"}");
        ActTraverseWidgets step = forms.openStep("Walkthrough");
        step.findViewById(R.id.btnRecordWidgetVideoCapture).performClick();
        Intent camera = shadowOf(step).getNextStartedActivityForResult().intent;
        // The camera app writes the clip where it was asked to.
        try (OutputStream out = step.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[16]);
        }
        // RESULT_OK with an empty intent is enough, since the clip already sits at the output Uri.
        shadowOf(step).receiveResult(camera, Activity.RESULT_OK, new Intent());
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        forms.returnToForm();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.videoWidgetPlay).getVisibility());
        assertTrue(submit());
        String clip = WidgetForms.storedValue(forms.savedRecord(), "clip");
        // The stored name is ax_vid_ followed by an 8-digit group, a 6-digit group, another number
        // and .mp4; the file in the storage directory keeps the 16 bytes written.
        assertTrue(clip, clip.matches("ax_vid_\\d{8}_\\d{6}_\\d+\\.mp4"));
        assertEquals(16, new File(Cysavex.getStorageDirectory(), clip).length());
    }
}
