/*
 * Capture screen built on CameraX that binds three use cases to one lens: a live preview, an ML
 * Kit face detector fed from image analysis, and a still capture. The camera provider arrives
 * asynchronously from a CameraXViewModel. Once it does, and on every resume, rebindUseCases
 * unbinds everything and binds preview, analysis and capture again with the current
 * cameraSelector. A result comes either from the capture button, whose in-memory image is decoded
 * and rotated, or from the face processor's onFaceCaptured callback. Both paths end in
 * showResultAndFinish, which saves a PNG to source_path/temp_file and closes with result code 111.
 */
package com.cysavex.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.ViewModelProvider;

import com.cysavex.R;
import com.cysavex.camera.facedetection.CameraXViewModel;
import com.cysavex.camera.facedetection.FaceDetectorProcessor;
import com.cysavex.camera.facedetection.GraphicOverlay;
import com.cysavex.camera.facedetection.VisionImageProcessor;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.Preview;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;

import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ActCameraUsingX extends AppCompatActivity {
    private static final String TAG = "CameraXLivePreview";

    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    private View captureButton;
    private TextView logView;

    ImageCapture imageCapture;

    private androidx.camera.lifecycle.ProcessCameraProvider cameraProvider;
    private Preview previewUseCase;
    private ImageAnalysis imageAnalysis;
    private VisionImageProcessor faceProcessor;

    /**
     * Starting lens: front unless the intent asks for "back". A value from saved instance state
     * overrides both.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String fileName = getIntent().getStringExtra("temp_file");
        String folderPath = getIntent().getStringExtra("source_path");
        String cameraSide = getIntent().getStringExtra("cameraSide");

        if (cameraSide != null && cameraSide.equals("back"))
            lensFacing = CameraSelector.LENS_FACING_BACK;
        else lensFacing = CameraSelector.LENS_FACING_FRONT;


        // Both extras are required because showResultAndFinish builds the output path from them.
        // Without either one the screen finishes before any layout or camera is set up.
        if (fileName == null || folderPath == null) {
            Toast.makeText(this, "Please provide file path", Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            setContentView(R.layout.activity_act_camerax);

            CameraView cameraView = (CameraView) findViewById(R.id.cameraView);
            FocusView focusView = (FocusView) findViewById(R.id.focusView);
            captureButton = findViewById(R.id.capture);
            logView = findViewById(R.id.txtlog);

            bindCaptureClick();
            bindSwitchCameraClick();

            onPreviewReady();
            onCaptureReady();

            // This is read after the intent, so a recreated activity keeps the lens the user
            // switched to. The back-lens default applies only when the key is absent.
            if (savedInstanceState != null) {
                lensFacing = savedInstanceState.getInt("lens_facing", CameraSelector.LENS_FACING_BACK);
            }

            // cameraSelector must be set before the provider arrives, because every bind method
            // passes it to bindToLifecycle.
            CameraSelector.Builder selectorBuilder = new CameraSelector.Builder();
            selectorBuilder.requireLensFacing(lensFacing);
            cameraSelector = selectorBuilder.build();

            previewView = findViewById(R.id.preview_view);
            if (previewView == null) {
                Log.d(TAG, "previewView is null");
            }

            graphicOverlay = findViewById(R.id.graphic_overlay);
            if (graphicOverlay == null) {
                Log.d(TAG, "graphicOverlay is null");
            }

            // The observer may fire after onResume, whose rebind does nothing while cameraProvider
            // is null. This callback then performs the first real bind, and it repeats the bind if
            // the provider is delivered again.
            new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                    .get(CameraXViewModel.class)
                    .getProcessCameraProvider()
                    .observe(
                            this,
                            provider -> {
                                cameraProvider = provider;
                                rebindUseCases();
                            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (faceProcessor != null) {
            faceProcessor.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The processor is stopped on pause. onResume then rebinds, and bindFaceDetector builds a
        // new processor, so detection resumes with a fresh instance.
        if (faceProcessor != null) {
            faceProcessor.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        rebindUseCases();
    }

    private void rebindUseCases() {
        if (cameraProvider != null) {
            // unbindAll clears everything bound before, so after a lens switch all three use cases
            // are bound with the current cameraSelector.
            cameraProvider.unbindAll();
            bindPreview();
            bindFaceDetector();
            bindImageCapture();
        }
    }

    /**
     * Declare and bind image capture use cases.
     */
    private void bindImageCapture() {
        if (cameraProvider == null) {
            return;
        }
        // Replaces any earlier capture use case with a new one bound to the current selector. The
        // capture button reads imageCapture at click time, so it uses the newest instance.
        if (imageCapture != null) {
            cameraProvider.unbind(imageCapture);
        }

        ImageCapture.Builder builder =  new ImageCapture.Builder();
        builder.setCaptureMode(1);
        imageCapture = builder.build();

        cameraProvider.bindToLifecycle(
                this, cameraSelector, imageCapture);
    }

    /**
     * Declare and bind image analysis use cases.
     */
    private void bindFaceDetector() {
        if (cameraProvider == null) {
            return;
        }

        if (imageAnalysis != null) {
            cameraProvider.unbind(imageAnalysis);
        }

        // The previous processor is stopped before the field is overwritten, because after that it
        // could no longer be reached to stop it.
        if (faceProcessor != null) {
            faceProcessor.stop();
        }
        Log.i(TAG, "Using Face Detector Processor");
        com.google.mlkit.vision.face.FaceDetectorOptions.Builder detectorOptionsBuilder = new com.google.mlkit.vision.face.FaceDetectorOptions.Builder();
        detectorOptionsBuilder.setLandmarkMode(2);
        detectorOptionsBuilder.setContourMode(1);
        detectorOptionsBuilder.setClassificationMode(2);
        detectorOptionsBuilder.setPerformanceMode(1);
        detectorOptionsBuilder.setMinFaceSize(0.9f);
        detectorOptionsBuilder.enableTracking();

        com.google.mlkit.vision.face.FaceDetectorOptions options = detectorOptionsBuilder.build();
        // onLog shows detector messages in the log view. onFaceCaptured hides that view and
        // finishes with the detector's bitmap, passing a null ImageProxy so the delayed close is
        // skipped.
        faceProcessor = new FaceDetectorProcessor(this, options, new FaceDetectorProcessor.Listener() {
            @Override
            public void onLog(String message) {
                logView.setText(message);
                logView.setVisibility(View.VISIBLE);
            }

        @Override
        public void onFaceCaptured(Bitmap bitmap) {
            logView.setVisibility(View.GONE);
            showResultAndFinish(null, bitmap);
        }
    }
        );

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();

        imageAnalysis = builder.build();
        // Overlay drawing is mirrored for the front lens so the face boxes line up with the
        // mirrored front preview.
        boolean flip = lensFacing == CameraSelector.LENS_FACING_FRONT;

        // Reset on every bind so the first frame after a rebind or lens switch updates the
        // overlay's source size.
        needUpdateTransformation = true;
        imageAnalysis.setAnalyzer(
                androidx.core.content.ContextCompat.getMainExecutor(this),
                imageProxy -> {
                    if (needUpdateTransformation) {
                        int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();

                        // The overlay needs upright dimensions. At 90 or 270 degrees the buffer is
                        // sideways, so width and height are swapped, e.g. a 640x480 frame at 90
                        // degrees is reported as 480x640.
                        if (rotationDegrees == 0 || rotationDegrees == 180) {
                            graphicOverlay.setImageSourceInfo(imageProxy.getWidth(), imageProxy.getHeight(), flip);
                        } else {
                            graphicOverlay.setImageSourceInfo(imageProxy.getHeight(), imageProxy.getWidth(), flip);
                        }
                        needUpdateTransformation = false;
                    }

                    // ML Kit errors are logged and shown as a toast for that frame, and analysis
                    // goes on. The analyzer runs on the main executor, so it can touch the toast
                    // and overlay directly.
                    try {
                        faceProcessor.processImageProxy(imageProxy, graphicOverlay);
                    } catch (com.google.mlkit.common.MlKitException e) {
                        Log.e(TAG, "Failed to process image. Error: " + e.getLocalizedMessage());
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);
    }

    private void bindPreview() {
        if (cameraProvider == null) {
            return;
        }

        if (previewUseCase != null) {
            cameraProvider.unbind(previewUseCase);
        }

        Preview.Builder builder = new Preview.Builder();
        previewUseCase = builder.build();

        // The preview draws into previewView through its surface provider; rebindUseCases binds
        // the preview first.
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(
                this, cameraSelector, previewUseCase);
    }

    private void onPreviewReady() {
    }

    private void onCaptureReady() {
    }

    // Convert Image to Bitmap
    private Bitmap imageToBitmap(Image image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        buffer.rewind();
        byte[] bytes = new byte[buffer.capacity()];
        buffer.get(bytes);
        byte[] clonedBytes = bytes.clone();
        return BitmapFactory.decodeByteArray(clonedBytes, 0, clonedBytes.length);
    }

    // Show the result, save it as PNG and close the screen
    private void  showResultAndFinish(ImageProxy imageProxy,Bitmap bitmap) {
        ImageView imageView = findViewById(R.id.result);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);

        String fileName = getIntent().getStringExtra("temp_file");
        String folderPath = getIntent().getStringExtra("source_path");

        File file = new File(folderPath + "/" + fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageProxy != null)
                    imageProxy.close();
                setResult(111);
                finish();
            }
        }, 500);
    }

    /**
     * Capture path: the image is decoded, then rotated by the reported degrees, e.g. 90 turns a
     * 4000x3000 buffer into a 3000x4000 bitmap. The proxy is passed on so it is closed only after
     * the delay.
     */
    private void handleCapturedImage(ImageProxy image) {
        Bitmap bitmap = imageToBitmap(image.getImage());
        Bitmap rotatedBitmap = rotateBitmap(bitmap, image.getImageInfo().getRotationDegrees());
        showResultAndFinish(image, rotatedBitmap);
    }

    // Capture Image
    private void bindCaptureClick() {
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no capture use case until the provider has arrived and rebindUseCases
                // has run, so taps before then are ignored.
                if (imageCapture == null) {
                    return;
                }
                imageCapture.takePicture(androidx.core.content.ContextCompat.getMainExecutor(ActCameraUsingX.this), new ImageCapture.OnImageCapturedCallback() {
                            @Override
                            public void onCaptureSuccess(ImageProxy image) {
                                // Call the function to handle the captured image
                                handleCapturedImage(image);
                            }

                            @Override
                            public void onError(ImageCaptureException exception) {
                                // Capture errors go only to the base callback; nothing is shown to
                                // the user and the screen stays open.
                                super.onError(exception);
                            }
                        });
            }
        });
    }

    // Switch camera
    private void bindSwitchCameraClick() {
        View btnSwitchCamera = findViewById(R.id.switchCamera);
        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Set facing");

                if (cameraProvider == null) {
                    return;
                }
                // The target is the opposite lens. State changes only after hasCamera confirms it,
                // so a failed switch leaves lensFacing and cameraSelector unchanged.
                int newLensFacing =
                        lensFacing == CameraSelector.LENS_FACING_FRONT
                                ? CameraSelector.LENS_FACING_BACK
                                : CameraSelector.LENS_FACING_FRONT;

                CameraSelector.Builder builder = new CameraSelector.Builder();
                builder.requireLensFacing(newLensFacing);
                CameraSelector newCameraSelector = builder.build();

                try {
                    // Switch only if the device has a camera with the requested facing.
                    if (cameraProvider.hasCamera(newCameraSelector)) {
                        lensFacing = newLensFacing;
                        cameraSelector = newCameraSelector;
                        rebindUseCases();
                        return;
                    }
                } catch (CameraInfoUnavailableException e) {
                    // Do nothing
                }
                // Reached when the lens is missing or its camera info is unavailable. The toast
                // shows the CameraSelector facing constant as a raw number.
                String toast =
                        "This device does not have lens with facing: ";
                Toast.makeText(getApplicationContext(), toast + newLensFacing, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Current lens selector shared by all three bind methods. onCreate sets it, and a successful
     * switch replaces it.
     */
    private CameraSelector cameraSelector;


    // Rotate the Bitmap
    private Bitmap rotateBitmap(Bitmap original, int rotationDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        // With the rotation matrix, createBitmap returns a new bitmap sized to the rotated bounds;
        // filtering is turned on to smooth the resampling.
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Set on each analyzer bind and cleared after the first frame, so the overlay dimensions are
     * computed once per binding.
     */
    private boolean needUpdateTransformation;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this value back, so a recreated activity keeps the lens the user switched
        // to.
        outState.putInt("lens_facing", lensFacing);
    }
}
