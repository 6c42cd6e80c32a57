/*
 * Barcode and QR scan screen built on the zxing-android-embedded CaptureManager and
 * DecoratedBarcodeView, with a flashlight toggle and scan and cancel buttons. onCreate reads a
 * ScannerConfig from the "scanner_config" entry of the "bundle_config" intent bundle. That config
 * sizes the framing rectangle and decides whether decoding starts at once or waits for the scan
 * button. Lifecycle, key and permission callbacks are forwarded to the capture manager or barcode
 * view.
 */
package com.cysavex.Acts;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.cysavex.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.journeyapps.barcodescanner.CameraPreview;

import app.util.AppHelpers;
import app.scanner.BarcodeQrScannerConfig;
import app.scanner.ScannerConfig;

public class CustomScannerActivity extends Activity implements DecoratedBarcodeView.TorchListener {

    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;
    private Button scanButton;
    private Button cancelButton;
    private ToggleButton flashlightToggle;
    private LinearLayout controllerLayout;

    /**
     * The flashlight toggle is hidden when the device reports no camera flash.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void setupListeners() {
        // Each tap on scan asks the capture manager to decode; cancel just closes the screen.
        scanButton.setOnClickListener(view -> captureManager.decode());
        cancelButton.setOnClickListener(view -> {
            finish();
        });
        // The toggle drives the torch, and the torch callbacks below set the toggle back, keeping
        // both in step.
        flashlightToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                barcodeView.setTorchOn();
            } else {
                barcodeView.setTorchOff();
            }
        });

    }

    /**
     * A null config falls back to BarcodeQrScannerConfig. The config's dp sizes are converted to
     * pixels for the framing rectangle.
     */
    private void applyScannerConfig(CameraPreview cameraPreview, ScannerConfig scannerConfig) {
        if(null == scannerConfig) {
            scannerConfig = new BarcodeQrScannerConfig();
        }
        Size size = new Size(AppHelpers.dpToPx(scannerConfig.getHeight()),
                AppHelpers.dpToPx(scannerConfig.getWidth()));
        cameraPreview.setFramingRectSize(size);
        // A scan count of 1 starts decoding immediately and hides the controls; any other count
        // shows them so the user starts the decode.
        if(1 == scannerConfig.getScanCount()) {
            captureManager.decode();
            controllerLayout.setVisibility(View.GONE);
        } else {
            controllerLayout.setVisibility(View.VISIBLE);
        }
        if(1 == scannerConfig.getRetryCount()) {
            setTorchEnabled(true);
        }
    }

    public void setTorchEnabled(boolean enabled) { }

    @Override
    public void onTorchOff() {
        flashlightToggle.setChecked(false);
    }

    @Override
    public void onTorchOn() {
        flashlightToggle.setChecked(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeView.setTorchListener(this);
        flashlightToggle = findViewById(R.id.switch_flashlight);
        scanButton = findViewById(R.id.button_barcode_scan);
        cancelButton = findViewById(R.id.button_barcode_cancel);
        ViewfinderView viewfinderView = findViewById(R.id.zxing_viewfinder_view);
        controllerLayout = findViewById(R.id.linear_layout_scan_controller);
        CameraPreview cameraPreview = barcodeView.findViewById(R.id.zxing_barcode_surface);
        captureManager = new CaptureManager(this, barcodeView);
        // The manager is initialised from the intent before applyScannerConfig, because that
        // method may call decode right away.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        applyScannerConfig(cameraPreview, (ScannerConfig) getIntent().getExtras().getBundle("bundle_config").getSerializable("scanner_config"));
        if (!hasFlash()) {
            flashlightToggle.setVisibility(View.GONE);
        }
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the first chance at each key, and only unhandled keys reach the
        // default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Forwarded so the capture manager can react to the camera permission result.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the capture manager store its own state alongside the activity's.
        captureManager.onSaveInstanceState(outState);
    }
}
