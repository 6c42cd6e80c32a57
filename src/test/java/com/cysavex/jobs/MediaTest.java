/*
 * Tests media and tool features under Robolectric with native graphics, so bitmaps are really
 * encoded and drawn. Picker plays the part of a widget screen: it forwards activity results to its
 * ImageSource and keeps the MediaItem that is delivered. The capture test walks camera, annotation
 * and return through it by feeding each result back by hand. Other tests draw on the annotation
 * view with synthetic touches, follow the scanner launch chain, check SerialController through a
 * recording listener, and track DownloadOverlay through the shadow DownloadManager.
 * TitledDownloadManager fills in the title that the shadow leaves empty.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavex.Acts.ActImageAnnotate;
import com.cysavex.Acts.CustomScannerActivity;
import com.cysavex.Acts.ScannerActivity;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadOverlay;
import com.cysavex.camera.ActCameraFoto;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.form.widget.MediaItem;
import app.imagesource.ImageSource;
import app.imagesource.PickerConfig;
import app.imagesource.PickerListener;
import app.scanner.ScannerLauncher;
import app.util.AppHelpers;
import app.serial.SerialController;
import app.serial.listener.SerialListener;

/** Media and tools: image capture with annotation, scanning, the serial scanner, media downloads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    /** A screen that picks an image, as the picture widgets do. */
    public static class Picker extends Activity implements PickerListener {
        /**
         * Must be set before a result arrives, since onActivityResult calls it without a null
         * check.
         */
        ImageSource source;
        /**
         * Stays null until onImageReady runs; the test reads it to see what was returned.
         */
        MediaItem ready;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Without this forwarding the image source would never see the camera or annotation
            // results.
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

    /** A camera photo is compressed into the media folder, annotated, and handed back. */
    @Test
    public void capturedPhotoIsAnnotatedAndReturned() throws IOException {
        Picker picker = Robolectric.buildActivity(Picker.class).setup().get();
        // The factory builds the image source from the config; it is kept on the picker so that
        // results reach it.
        picker.source = new PickerConfig.Factory(new PickerConfig(null, true, "C")).create();
        // Starting from the picker launches the camera screen, whose intent names the capture
        // folder.
        picker.source.startForActivity(picker);
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(ActCameraFoto.class.getName(), camera.getComponent().getClassName());

        // The camera screen leaves its shot in the capture file and answers OK.
        File shot = new File(camera.getStringExtra("source_path"), "temp_file_for_capture.png");
        // The capture folder may not exist yet in the test file system.
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A real 64 by 48 JPEG at quality 90, so the compression step has an image to decode.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent is sent; the shot exists only in the capture file.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        // An OK from the camera leads on to the annotation screen.
        Intent annotate = shadowOf(picker).getNextStartedActivity();
        assertEquals(ActImageAnnotate.class.getName(), annotate.getComponent().getClassName());
        ActImageAnnotate annotation = Robolectric.buildActivity(ActImageAnnotate.class, annotate).setup().get();
        // Done finishes the annotation screen with a result, which is then passed back to the
        // picker.
        annotation.findViewById(R.id.ivDoneActImageTraverser).performClick();
        assertTrue(annotation.isFinishing());
        shadowOf(picker).receiveResult(annotate, shadowOf(annotation).getResultCode(), shadowOf(annotation).getResultIntent());

        assertNotNull(picker.ready);
        // The returned file carries the ax_picture_ prefix and exists, non-empty, in the storage
        // directory.
        assertTrue(picker.ready.getFileName().startsWith("ax_picture_"));
        assertTrue(new File(Cysavex.getStorageDirectory(), picker.ready.getFileName()).length() > 0);
    }

    /** A circle drawn slowly, about two pixels a move, is kept as an annotation of the photo. */
    @Test
    public void slowlyDrawnLoopBecomesAnAnnotation() throws IOException {
        // This time the photo is written straight into the storage directory, with no camera step.
        File photo = new File(Cysavex.getStorageDirectory(), "slow.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaItem item = new MediaItem();
        item.setFilePath(photo.getPath());
        Intent annotate = new Intent(Intent.ACTION_VIEW).putExtra(ActImageAnnotate.EXTRA_IMAGE_OBJECT, item)
                .putExtra(ActImageAnnotate.EXTRA_ALLOW_INCLUDE_NOTE, "0");
        // The screen is built from the intent carrying the photo item.
        ActImageAnnotate screen = Robolectric.buildActivity(ActImageAnnotate.class, annotate).setup().get();
        View drawing = screen.findViewById(R.id.ivImage);
        // One draw pass onto an off-screen bitmap of the view's size runs its drawing code before
        // any touch.
        drawing.draw(new Canvas(Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888)));
        // The circle is centred on the view.
        float x = drawing.getWidth() / 2f, y = drawing.getHeight() / 2f;
        // The stroke starts 40 pixels to the right of centre, at angle 0.
        touch(drawing, MotionEvent.ACTION_DOWN, x + 40, y);
        // Steps of 3 degrees on a radius of 40 each move about 40 × 3π/180 ≈ 2.09 pixels; 120
        // moves end back at 360 degrees.
        for (int degree = 3; degree <= 360; degree += 3) {
            double angle = Math.toRadians(degree);
            touch(drawing, MotionEvent.ACTION_MOVE, x + 40 * (float) Math.cos(angle), y + 40 * (float) Math.sin(angle));
        }
        // Lifting at the start point closes the loop.
        touch(drawing, MotionEvent.ACTION_UP, x + 40, y);
        screen.findViewById(R.id.ivDoneActImageTraverser).performClick();
        // The done click leaves the annotated item in the screen's result intent.
        MediaItem annotated = (MediaItem) shadowOf(screen).getResultIntent().getSerializableExtra(ActImageAnnotate.EXTRA_IMAGE_OBJECT);
        // The whole slow loop must count as exactly one annotation.
        assertEquals(1, annotated.getAnnotations().size());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; each call dispatches a new event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A scan starts the ZXing capture screen for barcodes and QR codes, and its result returns as the scanned text. */
    @Test
    public void scanReturnsScannedText() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher starts ScannerActivity from the calling screen.
        ScannerLauncher.startBarcodeQrScannerFromActivity(home);
        Intent launch = shadowOf(home).getNextStartedActivity();
        // Setting it up with the launch intent makes it start the capture screen at once.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, launch).setup().get();

        Intent capture = shadowOf(scanner).getNextStartedActivity();
        assertEquals(CustomScannerActivity.class.getName(), capture.getComponent().getClassName());
        // The formats extra is a list that includes QR_CODE.
        assertTrue(capture.getStringExtra(Intents.Scan.FORMATS).contains("QR_CODE"));
        // One scan per launch: capture starts at once, without the scan and cancel controls.
        CustomScannerActivity camera = Robolectric.buildActivity(CustomScannerActivity.class, capture).setup().get();
        // The scan controls are hidden on the capture screen.
        assertEquals(View.GONE, camera.findViewById(R.id.linear_layout_scan_controller).getVisibility());

        // The camera decodes a code: the capture screen answers as ZXing does.
        shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "4006381333931").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"));
        // ScannerActivity answers its own caller with OK.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The decoded text is passed on under resultString.
        assertEquals("4006381333931", shadowOf(scanner).getResultIntent().getStringExtra("resultString"));
    }

    /** A serial scanner profile is checked, then the port is opened; with no device there the port is closed again. */
    @Test
    public void serialScannerProfileConnectsOnlyToADevice() {
        // Records every listener callback in order so the exact sequence can be checked.
        List<String> events = new ArrayList<>();
        // A shared instance, so the listener is cleared at the end.
        SerialController serial = SerialController.getInstance();
        serial.setListener(new SerialListener() {
            public void onError(String e) { events.add("error " + e); }
            public void onDataReceived(String data, int port) { events.add("data " + data); }
            public void onDisconnected(int port) { events.add("disconnected " + port); }
            public void onConnected(int port) { events.add("connected " + port); }
            public void onTick(long millisUntilFinished, int port) { }
        });

        // "fast" is not a number, so the baud rate is refused and only an error is reported.
        assertFalse(serial.connect("UART1", "fast", "8", "No Parity", "1 Bit", 2));
        // A valid profile on port 2 with no device there: connect returns false and reports port 2
        // disconnected.
        assertFalse(serial.connect("UART1", "9600", "8", "No Parity", "1 Bit", 2));
        // Exactly these two events in this order; no connected event and no data.
        assertEquals(Arrays.asList("error Invalid Baud Rate", "disconnected 2"), events);
        // Keeps the shared controller from calling this listener in later tests.
        serial.setListener(null);
    }

    /** Android titles an untitled download with its file name; Robolectric's shadow leaves it null. */
    @Implements(DownloadManager.class)
    public static class TitledDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // The shadow records the request and hands out the id.
            long id = super.enqueue(request);
            // The title falls back to the URI's last segment, so .../media/sign_7.png gets the
            // title sign_7.png.
            if (shadowOf(request).getTitle() == null) request.setTitle(shadowOf(request).getUri().getLastPathSegment());
            return id;
        }
    }

    /** A media file is fetched through the system DownloadManager with the session headers; progress shows until it completes. */
    @Test
    @Config(shadows = TitledDownloadManager.class)
    public void mediaDownloadShowsProgressUntilComplete() {
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        // The overlay is taken from the signature widget's row layout.
        DownloadOverlay overlay = LayoutInflater.from(form).inflate(R.layout.row_form_adapter_signature_widget, null).findViewById(R.id.downloadOverlay);
        // An array so that the lambda can set the flag.
        boolean[] complete = new boolean[1];
        // The completion listener only records that it was called.
        overlay.setDownloadCompletionListener(() -> complete[0] = true);

        // Starts a download of the media path under API_BASE, named after the file.
        overlay.startOrResumeDownload(AppHelpers.API_BASE + "/media/sign_7.png", "sign_7.png");
        DownloadManager system = (DownloadManager) form.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is looked up by the id the overlay recorded.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(system).getRequest(overlay.getDownloadId()));
        // The system notification is hidden, while the overlay itself is visible.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, request.getNotificationVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Marked running before subscribing, so the first progress check sees a running download.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        overlay.subscribeProgress();
        // Runs the progress check posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The progress page (Robolectric's download cursor gives sizes only through getLong, so the bar's value is not checked).
        assertEquals(1, ((ViewFlipper) overlay.findViewById(R.id.downloadStateFlipper)).getDisplayedChild());
        // Nothing has completed while the download is still running.
        assertFalse(complete[0]);

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Idling one second lets the progress checks run again and see the successful status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(complete[0]);

        // The system's completion broadcast is passed on inside the app.
        List<Intent> updates = new ArrayList<>();
        // Listens locally for the status update action.
        LocalBroadcastManager.getInstance(form).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("com.cysavex.actions.DOWNLOAD_STATUS_UPDATE"));
        // The system completion broadcast carries the overlay's download id.
        form.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, overlay.getDownloadId()));
        shadowOf(Looper.getMainLooper()).idle();
        // The relayed intent carries the same id; the default of 0 appears only when the extra is
        // missing.
        assertEquals(overlay.getDownloadId(), updates.get(0).getLongExtra("com.cysavex.extras.DOWNLOAD_ID", 0));
    }

    /** A file whose name ends another's (gate.jpg, north_gate.jpg) is fetched by its own download, not taken as already downloading. */
    @Test
    @Config(shadows = TitledDownloadManager.class)
    public void similarlyNamedMediaGetsItsOwnDownload() {
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        // Two overlays from separate inflations, so each keeps its own download id.
        DownloadOverlay north = LayoutInflater.from(form).inflate(R.layout.row_form_adapter_signature_widget, null).findViewById(R.id.downloadOverlay);
        DownloadOverlay gate = LayoutInflater.from(form).inflate(R.layout.row_form_adapter_signature_widget, null).findViewById(R.id.downloadOverlay);

        // The longer name is queued first; gate.jpg, which ends that name, must not be taken for
        // the same download.
        north.startOrResumeDownload(AppHelpers.API_BASE + "/media/north_gate.jpg", "north_gate.jpg");
        gate.startOrResumeDownload(AppHelpers.API_BASE + "/media/gate.jpg", "gate.jpg");
        DownloadManager system = (DownloadManager) form.getSystemService(Context.DOWNLOAD_SERVICE);
        // Each overlay's id maps to a request for its own URI.
        assertEquals(AppHelpers.API_BASE + "/media/north_gate.jpg", shadowOf(shadowOf(system).getRequest(north.getDownloadId())).getUri().toString());
        assertEquals(AppHelpers.API_BASE + "/media/gate.jpg", shadowOf(shadowOf(system).getRequest(gate.getDownloadId())).getUri().toString());
    }
}
