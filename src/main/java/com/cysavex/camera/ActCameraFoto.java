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

import h.a.r.f_2;
import h.a.t.b;
import h.a.t.h_2;
import h.a.t.i_2;
import h.a.t.j_2;
import h.a.t.k_2;

import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.io.File;

/**
 * Camera screen that takes one photo into the folder given by the "source_path" extra and returns
 * the file name with result code 111.
 */
public class ActCameraFoto extends AppCompatActivity {

    private h.a.i.a cameraConfiguration;
    private h.a.a fotoapparat;
    private CameraView cameraView;
    private View captureButton;
    private FocusView focusView;

    boolean useBackCamera = true;

    /**
     * The whole capture configuration is built once in the constructor and reused on every camera
     * switch, so changes here apply to both lenses.
     */
    public ActCameraFoto() {
        h.a.i.a.a_2 builder = h.a.i.a.i();
        builder.e(b.c(i_2.a()));
        builder.c(j_2.d(h.a.t.e_2.b(), h.a.t.e_2.a(), h.a.t.e_2.c()));
        builder.b(j_2.d(h.a.t.d_2.b(), h.a.t.d_2.a(), h.a.t.d_2.d(),h.a.t.d_2.c() ));
        builder.f(h_2.b());
        builder.g(k_2.a());
        builder.d(new EmptyCallback());
        cameraConfiguration = builder.a();
    }

    private void bindSwitchCameraClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                useBackCamera = !useBackCamera;
                // The shared configuration is passed again because switching lenses starts a new
                // camera session.
                fotoapparat.j(useBackCamera ? h.a.t.g_2.a() : h.a.t.g_2.c(), cameraConfiguration);
            }
        });
    }

    private void takePicture() {
        f_2 capture = fotoapparat.k();
        // When no "temp_file" extra is given, a generated name is used; that name is the one
        // returned in "file_name".
        String tempFileName = getIntent().getStringExtra("temp_file");
        if (tempFileName == null) {
            tempFileName = AppHelpers.buildExportFileName("PICTURE");
        }
        String folderPath = getIntent().getStringExtra("source_path");
        // The path is joined with "/" directly, so "source_path" must not end with a separator.
        capture.a(new File(folderPath + "/" + tempFileName));
        // Hiding the button stops a second capture from starting while this one is still running.
        captureButton.setVisibility(View.GONE);
        final String finalTempFileName = tempFileName;
        // The preview bitmap is scaled to a quarter of full size, so a 4000x3000 photo is shown as
        // 1000x750.
        capture.b(h.a.r.h.c.a(0.25f))
                .g(new h.a.r.g_2<h.a.r.a>() {
                    @Override public void a(h.a.r.a photo) {
                        if (photo == null) {
                            Log.e(ActCameraFoto.class.getSimpleName(), "Couldn't capture photo.");
                            return;
                        }
                        ImageView imageView = findViewById(R.id.result);
                        imageView.setImageBitmap(photo.a);
                        // The image is rotated back by the angle reported for the photo, so it
                        // shows upright without rotating the pixels.
                        imageView.setRotation(-photo.b);

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        // The half-second delay keeps the captured image on screen before the
                        // activity closes.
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
                h.a.a fotoapparat = ActCameraFoto.this.fotoapparat;
                h.a.i.c.a settings = h.a.i.c.i();
                settings.b(isChecked ? h.a.t.d_2.d() : h.a.t.d_2.c());
                fotoapparat.l(settings.a());
            }
        });
    }

    private void bindZoomSeekBar() {
        SeekBar zoomSeekBar = findViewById(R.id.zoomSeekBar);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is scaled to the 0 to 1 range; with a max of 100, progress 25 gives
                // 0.25.
                fotoapparat.g((float) progress / seekBar.getMax());
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private h.a.a createFotoapparat() {
        h.a.b builder = h.a.a.m(this);
        builder.e(cameraView);
        builder.d(focusView);
        builder.h(h.a.p.g_2.CenterCrop);
        // The lens is read here, so "cameraSide" must be applied before this builder runs.
        builder.f(useBackCamera ? h.a.t.g_2.a() : h.a.t.g_2.c());
        builder.g(h.a.o.g_2.d(h.a.o.g_2.c(), h.a.o.g_2.a(this)));
        builder.c(new h.a.k.a() {
            @Override public void a(h.a.l.e.a throwable) {
                Toast.makeText(ActCameraFoto.this, throwable.toString(), Toast.LENGTH_LONG).show();
            }
        });
        return builder.a();
    }

    private void setupSwitchCamera() {
        View btnSwitchCamera = findViewById(R.id.switchCamera);
        // The switch button is shown only when the other lens is reported as available.
        boolean supports = fotoapparat.f(h.a.t.g_2.c());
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
        captureButton = (View) findViewById(R.id.capture);

        String cameraSide = getIntent().getStringExtra("cameraSide");
        if (cameraSide != null && cameraSide.equals("front"))
            useBackCamera = false;

        // This runs before the "source_path" check, so the camera object exists even when the
        // activity is about to finish.
        fotoapparat = createFotoapparat();

        bindCaptureClick();
        setupSwitchCamera();
        bindTorchSwitch();
        bindZoomSeekBar();

        String folderPath = getIntent().getStringExtra("source_path");
        // A missing folder only ends the activity after setup; finish() does not stop onCreate,
        // and onStart still starts the camera.
        if (folderPath == null) {
            Toast.makeText(this, "Please provide file path", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override protected void onStart() {
        super.onStart();
        fotoapparat.h();
    }

    @Override protected void onStop() {
        super.onStop();
        fotoapparat.i();
    }

    /**
     * Callback that ignores its result, given to the configuration builder.
     */
    private class EmptyCallback implements h.a.q.b {
        @Override
        public void a(h.a.q.a pendingResult) {
        }
    }
}
