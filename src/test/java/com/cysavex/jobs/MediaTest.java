package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cysavex.Acts.ActImageAnnotate;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.camera.ActCameraFoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.form.widget.MediaItem;
import app.imagesource.ImageSource;
import app.imagesource.PickerConfig;
import app.imagesource.PickerListener;

/** I. Media and tools: image capture with annotation (J55). */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** A screen that picks an image, as the picture widgets do. */
    public static class Picker extends Activity implements PickerListener {
        ImageSource source;
        MediaItem ready;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            source.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onImageReady(MediaItem file, PickerConfig config) {
            ready = file;
        }

        @Override
        public void onCancelled(PickerConfig config) {
        }

        @Override
        public void onRetake(PickerConfig config) {
        }
    }

    /** J55: a camera photo is compressed into the media folder, annotated, and handed back. */
    @Test
    public void capturedPhotoIsAnnotatedAndReturned() throws IOException {
        Picker picker = Robolectric.buildActivity(Picker.class).setup().get();
        picker.source = new PickerConfig.Factory(new PickerConfig(null, true, "C")).create();
        picker.source.startForActivity(picker);
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(ActCameraFoto.class.getName(), camera.getComponent().getClassName());

        // The camera screen leaves its shot in the capture file and answers OK.
        File shot = new File(camera.getStringExtra("source_path"), "temp_file_for_capture.png");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        Intent annotate = shadowOf(picker).getNextStartedActivity();
        assertEquals(ActImageAnnotate.class.getName(), annotate.getComponent().getClassName());
        ActImageAnnotate annotation = Robolectric.buildActivity(ActImageAnnotate.class, annotate).setup().get();
        annotation.findViewById(R.id.ivDoneActImageTraverser).performClick();
        assertTrue(annotation.isFinishing());
        shadowOf(picker).receiveResult(annotate, shadowOf(annotation).getResultCode(), shadowOf(annotation).getResultIntent());

        assertNotNull(picker.ready);
        assertTrue(picker.ready.getFileName().startsWith("ax_picture_"));
        assertTrue(new File(Cysavex.getStorageDirectory(), picker.ready.getFileName()).length() > 0);
    }
}
