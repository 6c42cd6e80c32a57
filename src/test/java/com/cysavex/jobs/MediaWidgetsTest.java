/*
 * Tests that open a step screen for one widget defined as JSON, drive its buttons and the results
 * of the camera, recorder or file chooser, and check the value the step saves. `open` stores the
 * form helper in `forms`, so the same object later gives `saveStep` and the form activity.
 * Permissions are granted before each test, and after each test the faces set on FaceDetection are
 * cleared so one test's faces do not reach the next. `takePhoto` is shared by the face test: it
 * writes a JPEG where the started camera intent says, returns its name and idles the main looper
 * so the face check runs.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Utilities.sync.SyncStarter;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.nio.file.Files;

/** Video, audio, static media, file upload and face recognition step screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaWidgetsTest {

    @Before
    public void grant() {
        // Granted up front because the tests read the capture and chooser intents right after a
        // single click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Set by `open` and read later for `saveStep` and, in the upload test, for the form activity
     * through `forms.form`.
     */
    private WidgetForms forms;

    /**
     * The first argument to `WidgetForms.open` is empty; each test passes the widget's own prompt
     * text so `openStep` reaches that step.
     */
    private ActTraverseWidgets open(String prompt, String widget) {
        forms = WidgetForms.open("", widget);
        return forms.openStep(prompt);
    }

    @Test
    public void recordedVideoIsSaved() {
        ActTraverseWidgets step = open("Walkthrough", "{\"type\":\"videocapture-widget\",\"identifier\":\"clip\",\"prompt\":\"Walkthrough\","
                + "\"required\":\"1\",\"value\":\"\"}");
        // The widget is required ("required":"1"), so saving with nothing recorded keeps the step
        // open.
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertFalse(step.isFinishing());
        step.findViewById(R.id.btnRecordWidgetVideoCapture).performClick();
        Intent camera = shadowOf(step).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.VIDEO_CAPTURE", camera.getAction());
        // An empty result Intent with RESULT_OK is enough; the saved value is a generated name of
        // eight digits, six digits and a number after "ax_vid_", ending ".mp4".
        shadowOf(step).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(forms.saveStep("clip").matches("ax_vid_\\d{8}_\\d{6}_\\d+\\.mp4"));
    }

    @Test
    public void recordedAudioIsSaved() {
        ActTraverseWidgets step = open("Voice note", "{\"type\":\"audiocapture-widget\",\"identifier\":\"note\",\"prompt\":\"Voice note\","
                + "\"required\":\"1\",\"value\":\"\"}");
        // Record then stop alone produces the file name; audio also ends in ".mp4", with the
        // prefix "ax_audio_".
        step.findViewById(R.id.btnRecordWidgetCaptureAudio).performClick();
        step.findViewById(R.id.btnStopWidgetCaptureAudio).performClick();
        assertTrue(forms.saveStep("note").matches("ax_audio_\\d{8}_\\d{6}_\\d+\\.mp4"));
    }

    @Test
    public void staticMediaShowsItsHtml() {
        ActTraverseWidgets step = open("Safety notice", "{\"type\":\"staticmedia-widget\",\"identifier\":\"notice\",\"prompt\":\"Safety notice\","
                + "\"required\":\"2\",\"value\":\"\",\"staticmedia\":\"<p>Wear a helmet</p>\",\"show_prompt\":1,\"content_url\":\"\"}");
        WebView web = step.findViewById(R.id.webview_static_media);
        // The WebView receives the widget's staticmedia HTML unchanged through
        // loadDataWithBaseURL.
        assertEquals("<p>Wear a helmet</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void pdfIsUploadedAndOtherFilesRefused() throws Exception {
        // allowed_file_types is a JSON array held as a string, here only "pdf".
        ActTraverseWidgets step = open("Permit", "{\"type\":\"fileupload-widget\",\"identifier\":\"permit\",\"prompt\":\"Permit\","
                + "\"required\":\"1\",\"value\":\"\",\"allowed_file_types\":\"[\\\"pdf\\\"]\",\"file_size_limit\":5}");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File text = new File(dir, "notes.txt");
        Files.write(text.toPath(), "notes".getBytes());
        File pdf = new File(dir, "permit.pdf");
        // "%PDF-1.4" is eight characters, so the file is 8 bytes; the final assertion checks that
        // length on the stored copy.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());

        step.findViewById(R.id.btnSelectImageFromGallery).performClick();
        Intent chooser = shadowOf(step).getNextStartedActivityForResult().intent;
        shadowOf(step).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // The picked ".txt" file is outside the allowed types, so a dialog is shown and the step
        // still will not save.
        assertNotNull(ShadowDialog.getLatestDialog());
        step.findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertFalse(step.isFinishing());

        step.findViewById(R.id.btnSelectImageFromGallery).performClick();
        chooser = shadowOf(step).getNextStartedActivityForResult().intent;
        shadowOf(step).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The saved value is a JSON array of file objects; the first entry's name keeps the ".pdf"
        // extension.
        String name = new JSONArray(forms.saveStep("permit")).getJSONObject(0).getString("name");
        assertTrue(name, name.endsWith(".pdf"));
        assertEquals(8, new File(com.cysavex.Utilities.audiorecorder.Cysavex.getStorageDirectory(), name).length());
    }

    /** A picked file of a type that has no MIME type goes up with the submitted record. */
    @Test
    public void fileOfAnUnknownTypeIsUploaded() throws Exception {
        // Logs in and syncs first, so the submitted record has a server to go up to.
        FormData.logInAndSync();
        ActTraverseWidgets step = open("Survey file", "{\"type\":\"fileupload-widget\",\"identifier\":\"survey\",\"prompt\":\"Survey file\","
                + "\"required\":\"1\",\"value\":\"\",\"allowed_file_types\":\"[\\\"svy\\\"]\",\"file_size_limit\":5}");
        File survey = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site.svy");
        Files.write(survey.toPath(), "points".getBytes());
        step.findViewById(R.id.btnSelectImageFromGallery).performClick();
        Intent chooser = shadowOf(step).getNextStartedActivityForResult().intent;
        shadowOf(step).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(survey)));
        String name = new JSONArray(forms.saveStep("survey")).getJSONObject(0).getString("name");
        forms.form.get().findViewById(R.id.btnSubmitActForm).performClick();
        // The data sync starts services that only run when `runStartedServices` is called; the
        // test then waits until the test server holds a file with the saved name.
        new SyncStarter().startDataSync();
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.file(name) != null);
    }

    @After
    public void noFaces() {
        FaceDetection.setDetectedFaces(null);
    }

    /** Takes a photo on the camera screen the face widget started and lets the face check run. */
    static void takePhoto(Activity step) throws Exception {
        // The face widget's camera intent carries "source_path", the directory the photo is read
        // from after the result.
        Intent camera = shadowOf(step).getNextStartedActivityForResult().intent;
        File shot = new File(camera.getStringExtra("source_path"), "face.jpg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // The same blank 40x30 image is used whether or not a face is expected, so the outcome
            // follows only the faces set on FaceDetection.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(step).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_name", "face.jpg"));
        // Idling lets the queued main-thread work, the face check, finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoWithOneFaceIsSavedAndWithoutFaceRefused() throws Exception {
        // A required face widget also wants the "found" flag of a face search run by the form's script.
        ActTraverseWidgets step = open("Inspector", "{\"type\":\"verification-widget\",\"identifier\":\"face\",\"prompt\":\"Inspector\","
                + "\"required\":\"2\",\"value\":\"\",\"sub_type\":\"face\"}");
        takePhoto(step);
        // No faces are set at this point, so the check refuses the photo with this dialog.
        assertTrue(Ui.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No face found in image, please capture again."));
        ShadowDialog.getLatestDialog().dismiss();

        // One face whose box (10,5)-(30,25) lies inside the 40x30 photo.
        FaceDetection.setDetectedFaces(Collections.singletonList(new Face(new Rect(10, 5, 30, 25))));
        // The retake button starts the camera again, giving `takePhoto` a new started intent to
        // read.
        step.findViewById(R.id.fr_capture_pic).performClick();
        takePhoto(step);
        assertEquals("face.jpg", new JSONObject(forms.saveStep("face")).getString("name"));
    }
}
