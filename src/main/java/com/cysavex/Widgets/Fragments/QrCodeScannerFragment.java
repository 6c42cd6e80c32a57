/*
 * Captures a QR code value through ScannerLauncher, optionally paired with a stored location, and
 * writes it to the form. In "scan_with_location" mode the value is a JSON array of objects holding
 * "data" and "location"; otherwise it is the raw scanned string. requestScan puts the scanner
 * behind camera permission and, when location capture is on, a location-settings check. Results
 * return through onActivityResult, onRequestPermissionsResult and the LocationClient listener
 * callbacks. onResume and onPause register and remove the broadcast receiver and the settings
 * listener as a pair.
 */
package com.cysavex.Widgets.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.location.LocationClient;
import com.google.android.gms.common.api.ResolvableApiException;

import app.core.settings.LocationPreferences;
import app.form.widget.GeoPoint;
import app.form.widget.QrCodeField;
import app.form.widget.TextSizeUtils;
import app.logging.Logger;
import app.permission.snackbar.CameraPermissionRequester;
import app.scanner.ScannerLauncher;
import app.util.AppHelpers;
import app.util.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeScannerFragment
        extends WidgetFragment<QrCodeField>
        implements LocationClient.LocationSettingsCheckResultListener {


    /**
     * Runs the location-settings check and location updates. This fragment is its settings
     * listener only while resumed.
     */
    protected LocationClient locationClient = new LocationClient(true);

    private TextView promptView;

    /**
     * Holds at most one object, because onActivityResult replaces the array before each put.
     * bindWidget can also restore it from the stored value.
     */
    private JSONArray scanResults = new JSONArray();

    private Button scanButton;

    /**
     * The saved value outside location mode. It stays "" in location mode.
     */
    private String plainScanValue = "";

    private CameraPermissionRequester permissionRequester;
    /**
     * The latitude and longitude saved with a scan are read from here, not from the broadcast
     * receiver.
     */
    private LocationPreferences locationProvider = new LocationPreferences(Cysavex.getContext());

    /**
     * The receiver only logs the location it receives for the update action. It does not change
     * any stored coordinates.
     */
    private BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            String action = intent.getAction();
            Parcelable locationData = null;
            switch (action) {
                case "com.cysavex.actions.SEND_LOCATION_UPDATE":
                    locationData = intent.getParcelableExtra(LocationClient.EXTRA_LOCATION_DATA);
                    Logger.error("QRCode", "Location data = " + locationData);
            }
        }
    };

    /**
     * Joins each entry's "data" with ", ". For example, [{"data":"A"},{"data":"B"}] gives "A, B".
     * If an entry is not an object, the exception is caught and the text built so far is returned.
     */
    private String buildDisplayText(JSONArray scanResult) {
        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0; i < scanResult.length(); i++) {
                if (i > 0) builder.append(", ");
                builder.append(scanResult.optJSONObject(i).optString("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * From KitKat on, any location mode other than off counts as enabled, and a missing setting
     * counts as disabled. Older versions check only the GPS provider.
     */
    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
                enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                enabled = false;
            }
        } else {
            enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return enabled;
    }

    /**
     * A null subtype counts as plain scan mode.
     */
    private boolean isLocationScanMode() {
        return widget.getSubType() != null && widget.getSubType().equals("scan_with_location");
    }

    private void registerReceiver() {
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.cysavex.actions.SEND_LOCATION_UPDATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationUpdateReceiver, filters);
    }

    /**
     * Permission comes first. The settings check is started only when location mode and location
     * capture are on, location is off, and the client has not asked yet. Once it has asked, the
     * scanner opens even with location off.
     */
    private void requestScan() {
        if (!permissionRequester.hasPermissions()) {
            permissionRequester.checkAndRequest();
        } else {
            if (isLocationScanMode() && widget.getCaptureLocation() == 1 && !isLocationEnabled() && !locationClient.isAsked()) {
                locationClient.checkLocationSettings();
                locationClient.startLocationUpdates();
            } else {
                ScannerLauncher.startQrScanner(this);
            }
        }
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationUpdateReceiver);
    }

    /**
     * The permission snackbars are dismissed before the value is written.
     */
    @Override
    public void saveValue() {
        super.saveValue();
        permissionRequester.dismissSnackbars();
        saveScanResult();
        enableValidation();
    }

    /**
     * In location mode with no scans, this falls through and saves plainScanValue, which is "" in
     * that mode.
     */
    public void saveScanResult() {
        if (isLocationScanMode() && scanResults != null && scanResults.length() > 0) {
            formHost.applyWidgetValue(scanResults.toString(), widgetIndex);
        } else {
            formHost.applyWidgetValue(plainScanValue, widgetIndex);
        }
    }


    @Override
    protected void setListeners() {

    }

    /**
     * Code 12 is the settings-resolution request from onResolutionRequired. Every other code is
     * treated as a scanner result, with the scanned text read from "resultString".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.error("LocationInQR", "onActivityResult for location");
                locationClient.startLocationUpdates();
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                String scannResult = data.getStringExtra("resultString");
                if (isLocationScanMode()) {
                    scanResults = new JSONArray();
                    JSONObject scanObject = new JSONObject();
                    try {
                        scanObject.put("data", scannResult);

                        GeoPoint location = new GeoPoint();

                        // A capture location of 0 stores JSON null. Otherwise the coordinates are
                        // saved, or 0.0, 0.0 when location is off.
                        if (widget.getCaptureLocation() == 0) {
                            scanObject.put("location", JSONObject.NULL);
                        } else {
                            if (!isLocationEnabled()) {
                                location.setLatitude(0.0);
                                location.setLongitude(0.0);
                            } else {
                                location.setLatitude(locationProvider.getLatitude());
                                location.setLongitude(locationProvider.getLongitude());
                            }
                            Logger.error("QRFrag", location.toJson().toString());
                            scanObject.put("location", location.toJson());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The object is added after the try block, so it is kept even if one of the
                    // puts failed.
                    scanResults.put(scanObject);
                    promptView.setText(buildDisplayText(scanResults));
                } else {
                    plainScanValue = scannResult;
                    promptView.setText(scannResult);
                }
                Logger.error("QRFrag", "Current value = " + scanResults.toString());
            } else {
                AppHelpers.showToast(context, "No scan data received!");
            }
        }
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (null == root) return;

        promptView = (TextView) root.findViewById(R.id.tvPromptMainWidgetQRcodeScannerFrag);
        scanButton = (Button) root.findViewById(R.id.btnScanWidgetQRcodeScannerFrag);
    }

    /**
     * The stored value is restored first. If parsing fails, the previous array is kept. Only
     * "ACTION_MODIFY" enables the scan button; any other action greys the text or shows a no-data
     * hint. permissionRequester is created last, and requestScan and saveValue need it, so this
     * must run before either.
     */
    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(promptView, widget);

        if (widget.getValue() != null && widget.getValue().length() > 0) {
            if (isLocationScanMode()) {
                try {
                    scanResults = new JSONArray(widget.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                promptView.setText(buildDisplayText(scanResults));
            } else {
                promptView.setText(plainScanValue = widget.getValue());
            }
        }
        if (action.equals("ACTION_MODIFY")) {
            scanButton.setOnClickListener(view -> requestScan());
        } else {
            if (!TextUtils.isEmpty(widget.getValue())) {
                promptView.setTextColor(getResources().getColor(R.color.TextGray));
            } else {
                promptView.setHint(R.string.widget_no_data_available_text);
                promptView.setHintTextColor(getResources().getColor(R.color.TextGray));
            }

            scanButton.setOnClickListener(null);
            scanButton.setVisibility(View.GONE);
        }
        TextSizeUtils.applyHintSize(promptView, widget);
        permissionRequester = new CameraPermissionRequester(getActivity(), promptText, 121);
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_qr_code_scanner;
    }

    /**
     * Stops updates and removes both the receiver and the listener, matching what onResume adds.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
        locationClient.stopLocationUpdates();
        locationClient.removeSettingsCheckListener();
    }

    /**
     * Code 121 matches the requester built in bindWidget. Once permission is granted, the scan
     * request is retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 121:
                if (permissionRequester.hasPermissions()) {
                    requestScan();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        locationClient.setSettingsCheckListener(this);
    }

    /**
     * The settings dialog uses request code 12, the code that onActivityResult treats as the
     * settings result.
     */
    @Override
    public void onResolutionRequired(ResolvableApiException rae) {
        try {
            // Show the dialog by calling startResolutionForResult(), and check the
            // result in onActivityResult().
            rae.startResolutionForResult(getActivity(), 12);
        } catch (IntentSender.SendIntentException sendEx) {
            sendEx.printStackTrace();
            new ToastHelper(getActivity()).showShortMessage("Can't open settings");
        }
    }

    /**
     * When location settings are already satisfied, only location updates start. The scanner is
     * not opened here.
     */
    @Override
    public void onSuccess() {
        locationClient.startLocationUpdates();
    }
}
