/*
 * Full-screen photo capture screen built on the Fotoapparat library. The constructor builds one
 * CameraConfiguration that is reused whenever the lens is switched. onCreate finds the views and
 * picks the first lens from the "cameraSide" extra, then builds the Fotoapparat instance and wires
 * the capture, lens-switch, torch and zoom controls, all of which act on the shared fotoapparat
 * field. The camera runs between onStart and onStop. A capture writes the full photo to
 * source_path/temp_file, or to a generated name, then shows a quarter-scale copy and half a second
 * later returns the file name with result code 111.
 */
package com.cysavex.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavex.R;

import app.util.AppHelpers;

import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.AspectRatioSelectorsKt;
import io.fotoapparat.selector.PreviewFpsRangeSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.selector.SensorSensitivitySelectorsKt;

import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.io.File;

public class ActCameraFoto extends AppCompatActivity {

    private io.fotoapparat.configuration.CameraConfiguration cameraConfiguration;
    private io.fotoapparat.Fotoapparat fotoapparat;
    private CameraView cameraView;
    private View captureButton;
    private FocusView focusView;

    /**
     * Chosen lens, where true means back. createFotoapparat reads it for the first lens and the
     * switch button flips it, so onCreate must set it from the intent before calling
     * createFotoapparat.
     */
    boolean useBackCamera = true;

    public ActCameraFoto() {
        io.fotoapparat.configuration.CameraConfiguration.Builder builder = io.fotoapparat.configuration.CameraConfiguration.builder();
        // Photo resolution is the highest size among those with a standard aspect ratio.
        builder.photoResolution(AspectRatioSelectorsKt.standardRatio(ResolutionSelectorsKt.highestResolution()));
        // Each firstAvailable list is tried in order and the first mode the device supports wins.
        // For example, a camera without continuous-picture focus falls back to autofocus and then
        // fixed, and flash prefers auto red-eye and ends at off.
        builder.focusMode(SelectorsKt.firstAvailable(io.fotoapparat.selector.FocusModeSelectorsKt.continuousFocusPicture(), io.fotoapparat.selector.FocusModeSelectorsKt.autoFocus(), io.fotoapparat.selector.FocusModeSelectorsKt.fixed()));
        builder.flash(SelectorsKt.firstAvailable(io.fotoapparat.selector.FlashSelectorsKt.autoRedEye(), io.fotoapparat.selector.FlashSelectorsKt.autoFlash(), io.fotoapparat.selector.FlashSelectorsKt.torch(),io.fotoapparat.selector.FlashSelectorsKt.off() ));
        builder.previewFpsRange(PreviewFpsRangeSelectorsKt.highestFps());
        builder.sensorSensitivity(SensorSensitivitySelectorsKt.highestSensorSensitivity());
        // Preview frames are handed to a processor that ignores them.
        builder.frameProcessor(new EmptyCallback());
        cameraConfiguration = builder.build();
    }

    /**
     * Toggles the lens and passes the same configuration to switchTo, so the new lens gets the
     * constructor's selectors. setupSwitchCamera binds this only when a front lens exists.
     */
    private void bindSwitchCameraClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                useBackCamera = !useBackCamera;
                fotoapparat.switchTo(useBackCamera ? io.fotoapparat.selector.LensPositionSelectorsKt.back() : io.fotoapparat.selector.LensPositionSelectorsKt.front(), cameraConfiguration);
            }
        });
    }

    private void takePicture() {
        PhotoResult capture = fotoapparat.takePicture();
        // The file name is the temp_file extra or, when that is absent, a generated export name
        // built from "PICTURE".
        String tempFileName = getIntent().getStringExtra("temp_file");
        if (tempFileName == null) {
            tempFileName = AppHelpers.buildExportFileName("PICTURE");
        }
        String folderPath = getIntent().getStringExtra("source_path");
        capture.saveToFile(new File(folderPath + "/" + tempFileName));
        // Hiding the capture button stops a second shot while the first is still being decoded and
        // returned.
        captureButton.setVisibility(View.GONE);
        final String finalTempFileName = tempFileName;
        // A quarter-scale bitmap is decoded asynchronously for display only; the full-resolution
        // file was already requested above.
        capture.toBitmap(io.fotoapparat.result.transformer.ResolutionTransformersKt.scaled(0.25f))
                .whenDone(new io.fotoapparat.result.WhenDoneListener<io.fotoapparat.result.BitmapPhoto>() {
                    @Override public void whenDone(io.fotoapparat.result.BitmapPhoto photo) {
                        // A null photo is logged and handling stops, so no result is set and the
                        // screen stays open with the capture button hidden.
                        if (photo == null) {
                            Log.e(ActCameraFoto.class.getSimpleName(), "Couldn't capture photo.");
                            return;
                        }
                        ImageView imageView = findViewById(R.id.result);
                        imageView.setImageBitmap(photo.bitmap);
                        // The view is turned back by the reported rotation so the photo appears
                        // upright, e.g. rotationDegrees 90 gives a rotation of -90.
                        imageView.setRotation(-photo.rotationDegrees);

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        // The 500 ms delay leaves the preview on screen briefly. The caller then
                        // receives code 111 with the name under "file_name", relative to the
                        // folder it supplied.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("file_name", finalTempFileName);
                                setResult(111, returnIntent);
                                finish();
                            }
                        }, 500);
                    }
                });
    }

    private void bindCaptureClick() {
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();

            }
        });
    }

    private void bindTorchSwitch() {
        ToggleButton torchSwitch = findViewById(R.id.torchSwitch);
        torchSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the current instance at click time, so it always acts on the camera
                // created in onCreate.
                io.fotoapparat.Fotoapparat fotoapparat = ActCameraFoto.this.fotoapparat;
                io.fotoapparat.configuration.UpdateConfiguration.Builder settings = io.fotoapparat.configuration.UpdateConfiguration.builder();
                // The checked state maps directly to torch or off. updateConfiguration changes
                // only the flash on the running camera.
                settings.flash(isChecked ? io.fotoapparat.selector.FlashSelectorsKt.torch() : io.fotoapparat.selector.FlashSelectorsKt.off());
                fotoapparat.updateConfiguration(settings.build());
            }
        });
    }

    private void bindZoomSeekBar() {
        SeekBar zoomSeekBar = findViewById(R.id.zoomSeekBar);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is scaled to 0..1 by the bar's maximum, e.g. 30 of 100 sets zoom to
                // 0.3. Every change is applied, whether or not it came from the user.
                fotoapparat.setZoom((float) progress / seekBar.getMax());
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The lens comes from useBackCamera at build time. Logs go to logcat and to a file logger, and
     * camera errors are shown as long toasts.
     */
    private io.fotoapparat.Fotoapparat createFotoapparat() {
        io.fotoapparat.FotoapparatBuilder builder = io.fotoapparat.Fotoapparat.with(this);
        builder.into(cameraView);
        builder.focusView(focusView);
        builder.previewScaleType(io.fotoapparat.parameter.ScaleType.CenterCrop);
        builder.lensPosition(useBackCamera ? io.fotoapparat.selector.LensPositionSelectorsKt.back() : io.fotoapparat.selector.LensPositionSelectorsKt.front());
        builder.logger(io.fotoapparat.log.LoggersKt.loggers(io.fotoapparat.log.LoggersKt.logcat(), io.fotoapparat.log.LoggersKt.fileLogger(this)));
        builder.cameraErrorCallback(new io.fotoapparat.error.CameraErrorListener() {
            @Override public void onError(io.fotoapparat.exception.camera.CameraException throwable) {
                Toast.makeText(ActCameraFoto.this, throwable.toString(), Toast.LENGTH_LONG).show();
            }
        });
        return builder.build();
    }

    private void setupSwitchCamera() {
        View btnSwitchCamera = findViewById(R.id.switchCamera);
        // The switch button is shown and wired only when a front lens exists.
        boolean supports = fotoapparat.isAvailable(io.fotoapparat.selector.LensPositionSelectorsKt.front());
        btnSwitchCamera.setVisibility(supports ? View.VISIBLE : View.GONE);

        if (supports) {
            bindSwitchCameraClick(btnSwitchCamera);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_act_camera_foto);

        cameraView = (CameraView) findViewById(R.id.cameraView);
        focusView = (FocusView) findViewById(R.id.focusView);
        captureButton = findViewById(R.id.capture);

        // Only the exact value "front" selects the front lens; any other value, or no extra, keeps
        // the back lens.
        String cameraSide = getIntent().getStringExtra("cameraSide");
        if (cameraSide != null && cameraSide.equals("front"))
            useBackCamera = false;

        fotoapparat = createFotoapparat();

        bindCaptureClick();
        setupSwitchCamera();
        bindTorchSwitch();
        bindZoomSeekBar();

        String folderPath = getIntent().getStringExtra("source_path");
        // Without source_path there is no folder to save into, so the screen shows a toast and
        // finishes.
        if (folderPath == null) {
            Toast.makeText(this, "Please provide file path", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * The camera runs only while the activity is visible: it starts here and is stopped in onStop.
     */
    @Override protected void onStart() {
        super.onStart();
        fotoapparat.start();
    }

    @Override protected void onStop() {
        super.onStop();
        fotoapparat.stop();
    }

    /**
     * Frame processor that does nothing; it is passed to the configuration builder in the
     * constructor.
     */
    private class EmptyCallback implements io.fotoapparat.preview.FrameProcessor {
        @Override
        public void process(io.fotoapparat.preview.Frame pendingResult) {
        }
    }
}
