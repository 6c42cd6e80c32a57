/*
 * Converts each CameraX frame into an upright bitmap and runs ML Kit face detection on it. It then
 * redraws the overlay with one box per face and either sends the Listener a hint or hands over the
 * frame. A pending detection gates new frames, and so do a capture or stop(). The detection task's
 * completion closes the frame and reopens the gate. Detection runs on the same bitmap that is
 * handed over, so box coordinates are in that bitmap's upright pixel space.
 */
package com.cysavex.camera.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs ML Kit face detection on the camera frames, outlines the faces on the overlay and, for the
 * first frame that shows exactly one face looking straight at the camera, hands that frame
 * (upright) to the listener. Until then the listener gets hints. Frames that arrive while one is
 * being processed are dropped.
 */
public class FaceDetectorProcessor implements VisionImageProcessor {

    /** Largest head turn or tilt, in degrees, that still counts as looking straight. */
    private static final float MAX_HEAD_ANGLE = 12f;

    public interface Listener {
        void onLog(String message);

        void onFaceCaptured(Bitmap bitmap);
    }

    private final FaceDetector detector;
    private final Listener listener;
    /**
     * True from the moment a converted frame is handed to the detector until the completion
     * listener runs; while it is true, new frames are closed unused.
     */
    private boolean processing;
    private boolean captured;
    private boolean stopped;

    public FaceDetectorProcessor(Context context, FaceDetectorOptions options, Listener listener) {
        this.detector = FaceDetection.getClient(options);
        this.listener = listener;
    }

    @Override
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException {
        // Every exit path closes the proxy, because an unclosed ImageProxy keeps its buffer and
        // can hold back later frames.
        if (stopped || processing || captured) {
            image.close();
            return;
        }
        // Conversion happens before processing is set, so a frame that cannot be converted leaves
        // the gate open for the next one.
        final Bitmap frame = toBitmap(image);
        if (frame == null) {
            image.close();
            // The proxy is closed before the throw, and processing stays false.
            throw new MlKitException("Unsupported frame", MlKitException.INVALID_ARGUMENT);
        }
        processing = true;
        // Rotation is 0 because toBitmap has already turned the frame upright.
        detector.process(InputImage.fromBitmap(frame, 0))
                .addOnSuccessListener(faces -> {
                    // Results that arrive after stop() are ignored, so a late answer neither
                    // redraws the overlay nor captures.
                    if (!stopped) onFaces(faces, frame, graphicOverlay);
                })
                .addOnFailureListener(e -> listener.onLog("Face detection failed: " + e.getMessage()))
                .addOnCompleteListener(task -> {
                    // Runs on success and failure alike, so the proxy is always closed and
                    // processing always reset.
                    image.close();
                    processing = false;
                });
    }

    private void onFaces(List<Face> faces, Bitmap frame, GraphicOverlay graphicOverlay) {
        // The overlay is rebuilt from scratch for each processed frame. add() does not redraw,
        // which is why postInvalidate follows the loop.
        graphicOverlay.clear();
        for (Face face : faces) {
            graphicOverlay.add(new FaceGraphic(graphicOverlay, face));
        }
        graphicOverlay.postInvalidate();

        if (faces.isEmpty()) {
            listener.onLog("No face found. Please look at the camera.");
        } else if (faces.size() > 1) {
            listener.onLog("More than one face found. Only one person may be in the picture.");
        } else {
            Face face = faces.get(0);
            // Y is the left–right turn and Z the sideways tilt. For example, Y = -8 with Z = 5
            // passes, while Y = 15 gives the hint whatever Z is.
            if (Math.abs(face.getHeadEulerAngleY()) > MAX_HEAD_ANGLE || Math.abs(face.getHeadEulerAngleZ()) > MAX_HEAD_ANGLE) {
                listener.onLog("Please look straight at the camera.");
            } else if (!captured) {
                captured = true;
                listener.onFaceCaptured(frame);
            }
        }
    }

    @Override
    public void stop() {
        // Set before the detector is closed, so a detection still in flight ignores its result.
        stopped = true;
        detector.close();
    }

    /**
     * The frame (YUV_420_888) as an upright bitmap; null when the proxy carries no image.
     */
    private static Bitmap toBitmap(ImageProxy imageProxy) {
        Image image = imageProxy.getImage();
        if (image == null) return null;
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        // Example: a 640x480 frame gives 460800 bytes. Y fills 0–307199, and the 320x240 V and U
        // samples, 76800 each, take every second byte from 307200 and 307201 respectively.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // NV21: all Y, then V and U interleaved at half resolution.
        copyPlane(planes[0], width, height, nv21, 0, 1);
        // In YUV_420_888, plane 2 is V and plane 1 is U. NV21 puts V at the even offsets after Y
        // and U at the odd ones.
        copyPlane(planes[2], width / 2, height / 2, nv21, width * height, 2);
        copyPlane(planes[1], width / 2, height / 2, nv21, width * height + 1, 2);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The NV21 data is compressed to JPEG at quality 90 and then decoded back, which yields an
        // ordinary Bitmap.
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int rotation = imageProxy.getImageInfo().getRotationDegrees();
        // decodeByteArray gives null for undecodable bytes, and processImageProxy treats that as
        // an unsupported frame. A rotation of 0 needs no copy.
        if (bitmap == null || rotation == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // At 90 or 270 degrees width and height swap, so 640x480 becomes 480x640.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static void copyPlane(Image.Plane plane, int width, int height, byte[] out, int offset, int outStep) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Reads by absolute index, so the buffer position is untouched. Row padding beyond
                // width*pixelStride is skipped, and a pixelStride of 2 in an interleaved chroma
                // plane takes every second byte.
                out[offset] = buffer.get(row * rowStride + col * pixelStride);
                offset += outStep;
            }
        }
    }

    /**
     * The outline of one detected face.
     */
    private static class FaceGraphic extends GraphicOverlay.Graphic {
        private final Face face;
        private final Paint paint = new Paint();

        FaceGraphic(GraphicOverlay overlay, Face face) {
            super(overlay);
            this.face = face;
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect box = face.getBoundingBox();
            float left = translateX(box.left);
            float right = translateX(box.right);
            // When the overlay is mirrored, translateX reverses order, so left can land to the
            // right of right. min and max keep the edges ordered.
            canvas.drawRect(Math.min(left, right), translateY(box.top), Math.max(left, right), translateY(box.bottom), paint);
        }
    }
}
