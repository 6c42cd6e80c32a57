/*
 * Checks list-mode rows that need more than typing: an interactive map, static HTML media, child
 * records with a limit, a scripted button, and the picture and face rows. Forms are built through
 * WidgetForms, in inline mode or with a script, and submitted() submits and reads back one stored
 * value. Some tests act as the page, the child form or the camera: they call the map's JavaScript
 * bridge by reflection, run a second ActForm and pass its result back, or use
 * MediaWidgetsTest.takePhoto. Face detection is set to one face for the face test and cleared
 * after every test.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.cysavex.Acts.ActForm;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Utilities.sync.SyncStarter;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;

/** List mode: the interactive map, static media, child records, button and face rows on the form screen. */
@RunWith(RobolectricTestRunner.class)
public class InlineRowsTest {
    /**
     * Form settings that switch the form to list mode; passed as the first argument to
     * WidgetForms.open.
     */
    private static final String INLINE = "{\"form_entry_mode\":\"inline\"}";

    /**
     * Submits, fails the test if the screen stays open, and returns the stored value for the
     * identifier.
     */
    private static String submitted(WidgetForms forms, String identifier) {
        ActForm form = forms.form.get();
        form.findViewById(R.id.btnSubmitActForm).performClick();
        assertTrue(form.isFinishing());
        return WidgetForms.storedValue(forms.savedRecord(), identifier);
    }

    @Test
    public void chairPickedOnTheMapRowIsSavedAndNoneRefused() throws Exception {
        // The script colours the clicked path red unless it is the widget's own id, and hands
        // changePathColor a JSON array of JSON strings, one per path.
        WidgetForms forms = WidgetForms.openInlineScripted("function chairClicked(ws, chair) { if (chair != 'seat') ws.changePathColor('seat', "
                        + "JSON.stringify([JSON.stringify({path_id: chair, color: 'red'})])); }",
                "{\"type\":\"interactive-widget\",\"identifier\":\"seat\",\"prompt\":\"Seat\",\"required\":\"1\",\"value\":\"\","
                + "\"interactive_map_path\":\"\",\"show_prompt\":1,\"on_value_change\":\"chairClicked\"}");
        forms.form.get().findViewById(R.id.btnSubmitActForm).performClick();
        // A required map with nothing picked: submit is refused.
        assertFalse(forms.form.get().isFinishing());
        View list = forms.form.get().findViewById(R.id.expandable_listview_act_form);
        // The map's WebView exposes an interface named "Android"; calling its onChairClicked by
        // reflection acts as the page reporting a click on path C7.
        Object page = shadowOf((WebView) list.findViewById(R.id.webview_interactive)).getJavascriptInterface("Android");
        Method clicked = page.getClass().getMethod("onChairClicked", String.class);
        clicked.setAccessible(true);
        clicked.invoke(page, "C7");
        shadowOf(Looper.getMainLooper()).idle();
        // Although the script passes entries as strings, the stored value is an array of objects:
        // C7 in red.
        assertEquals("[{\"path_id\":\"C7\",\"color\":\"red\"}]", submitted(forms, "seat"));
    }

    @Test
    public void staticMediaRowShowsItsHtml() {
        WidgetForms forms = WidgetForms.open(INLINE, "{\"type\":\"staticmedia-widget\",\"identifier\":\"notice\","
                + "\"prompt\":\"Safety notice\",\"required\":\"2\",\"value\":\"\",\"staticmedia\":\"<p>Wear a helmet</p>\",\"height\":\"40\","
                + "\"show_prompt\":1,\"content_url\":\"\"}");
        View list = forms.form.get().findViewById(R.id.expandable_listview_act_form);
        assertTrue(Ui.showsText(list, "Safety notice"));
        WebView media = list.findViewById(R.id.webview);
        assertEquals("<p>Wear a helmet</p>", shadowOf(media).getLastLoadDataWithBaseURL().data);
        // The HTML reaches the WebView unchanged through loadDataWithBaseURL, and the height
        // setting gives the view a positive height.
        assertTrue(media.getLayoutParams().height > 0);
    }

    @Test
    public void childRecordAddedFromTheRowIsCountedAndSavedUpToItsLimit() throws Exception {
        WidgetForms.store(60, "Defect", INLINE, "{\"type\":\"textbox-widget\",\"identifier\":\"what\",\"prompt\":\"Defect\","
                + "\"required\":\"1\",\"value\":\"\",\"input_type\":\"text\"}");
        // A fixed limit of one child record, so the add button should disappear once one exists.
        WidgetForms forms = WidgetForms.open(INLINE, "{\"type\":\"childrecords-widget\",\"identifier\":\"defects\",\"prompt\":\"Defects\","
                + "\"required\":\"1\",\"value\":\"\",\"child_form\":60,\"child_show_inline\":\"1\",\"record_limit_type\":\"fixed\","
                + "\"record_limit\":1,\"restriction_mode\":\"2\"}");
        ActForm form = forms.form.get();
        form.findViewById(R.id.btnSubmitActForm).performClick();
        assertFalse(form.isFinishing());

        View list = form.findViewById(R.id.expandable_listview_act_form);
        list.findViewById(R.id.btnAddChildRecord).performClick();
        Intent add = shadowOf(form).getNextStartedActivityForResult().intent;
        // The parent is paused while the child form is in front and resumed after the result, so
        // whatever the form does on resume runs before the count is checked.
        forms.form.pause();
        WidgetForms child = new WidgetForms();
        child.form = Robolectric.buildActivity(ActForm.class, add).setup().visible();
        // Form 60 is in list mode too, so its text is edited in the row's inline field.
        EditText what = child.form.get().findViewById(R.id.inlineEditText);
        what.requestFocus();
        what.setText("Cracked beam");
        what.clearFocus();
        child.form.get().findViewById(R.id.btnSubmitActForm).performClick();
        assertTrue(child.form.get().isFinishing());
        String uid = child.savedRecord().getUid();
        assertEquals("Cracked beam", WidgetForms.storedValue(child.savedRecord(), "what"));

        child.form.pause();
        shadowOf(form).receiveResult(add, shadowOf(child.form.get()).getResultCode(), shadowOf(child.form.get()).getResultIntent());
        forms.form.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Ui.showsText(list, "Defects: 1"));
        // The row shows a count of 1, and with the limit reached the add button is gone.
        assertEquals(View.GONE, list.findViewById(R.id.btnAddChildRecord).getVisibility());
        // The value is a JSON array holding only the child's uid.
        assertEquals("[\"" + uid + "\"]", submitted(forms, "defects"));
    }

    @Test
    public void buttonRowRunsItsScript() {
        WidgetForms forms = WidgetForms.openInlineScripted("function pressed(ws, id) { ws.setWidgetValue('note', 'Pressed ' + id); }",
                "{\"type\":\"button-widget\",\"identifier\":\"ping\",\"prompt\":\"Ping\",\"required\":\"2\",\"value\":\"\","
                + "\"on_value_change\":\"pressed\"}",
                "{\"type\":\"textbox-widget\",\"identifier\":\"note\",\"prompt\":\"Note\",\"required\":\"2\",\"value\":\"\","
                + "\"input_type\":\"text\"}");
        View list = forms.form.get().findViewById(R.id.expandable_listview_act_form);
        list.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Ui.showsText(list, "Pressed ping"));
        assertEquals("Pressed ping", submitted(forms, "note"));
    }

    @Test
    public void pictureRowsCameraButtonTakesAPhotoThatIsShownSavedAndUploaded() throws Exception {
        // Logs in and syncs so the photo can be uploaded later.
        FormData.logInAndSync();
        WidgetForms forms = WidgetForms.open(INLINE, "{\"type\":\"imagecapture-widget\",\"identifier\":\"photo\",\"prompt\":\"Photo\","
                + "\"required\":\"1\",\"value\":\"\"}");
        View list = forms.form.get().findViewById(R.id.expandable_listview_act_form);
        list.findViewById(R.id.captureImageButton).performClick();
        // takePhoto answers the camera started by the row button; the photo it delivers is named
        // face.jpg.
        MediaWidgetsTest.takePhoto(forms.form.get());
        assertEquals(1, ((ViewPager) list.findViewById(R.id.imageWidgetPager)).getAdapter().getCount());
        assertEquals("face.jpg", new JSONArray(submitted(forms, "photo")).getJSONObject(0).getString("name"));
        new SyncStarter().startDataSync();
        Ui.runStartedServices();
        // Waits until the server holds the uploaded file.
        Ui.waitUntil(() -> TestCysavex.server.file("face.jpg") != null);
    }

    @After
    public void noFaces() {
        // Clears the faces set by the face test so that other tests detect none.
        FaceDetection.setDetectedFaces(null);
    }

    @Test
    public void faceRowOpensTheCameraAndSavesAPhotoWithAFace() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WidgetForms forms = WidgetForms.open(INLINE, "{\"type\":\"verification-widget\",\"identifier\":\"face\",\"prompt\":\"Inspector\","
                + "\"required\":\"2\",\"value\":\"\",\"sub_type\":\"face\"}");
        // Detection is set to report one face, so the photo passes the face check.
        FaceDetection.setDetectedFaces(Collections.singletonList(new Face(new Rect(10, 5, 30, 25))));
        MediaWidgetsTest.takePhoto(forms.openStep("Inspector"));
        // saveStep returns the widget's value, a JSON object that names the photo.
        assertEquals("face.jpg", new JSONObject(forms.saveStep("face")).getString("name"));
    }
}
