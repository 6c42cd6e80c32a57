/*
 * bindWidget creates the permission helper and shows the capture button only when changes are
 * pending and the capture mode is not ON_SUBMIT. A tap checks the location permission, reads the
 * stored fix, saves it through the form host and redraws. Without permission the tap only starts a
 * request, and onRequestPermissionsResult retries the capture when this fragment's request code
 * comes back granted. saveValue reports a value only when a capture happened in this session.
 */
package com.cysavex.Widgets.Fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cysavex.R;
import com.cysavex.location.LocationUtils;

import app.core.settings.LocationPreferences;
import app.form.widget.LocationWidget;
import app.form.widget.TextSizeUtils;
import app.permission.location.GpsWidgetLocationPermission;
import app.util.CommonUtils;

/**
 * GPS widget: takes the current fix that the location client keeps in LocationPreferences and
 * stores it as the one-marker JSON array of LocationUtils.getPoint. The value is shown as text and
 * as the static map image of LocationWidget.getHtml(). A widget captured on submit only shows its
 * value here.
 */
public class CaptureGpsFragment extends WidgetFragment<LocationWidget> {

    /**
     * Given to the permission helper and matched in onRequestPermissionsResult; a result with any
     * other code never triggers a capture.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 116;

    private TextView locationText;
    private WebView mapView;
    private Button captureButton;
    private GpsWidgetLocationPermission permissionHelper;
    // Set once a fix is captured in this session; saveValue reports only that.
    private String capturedValue;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_capture_gps;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        locationText = root.findViewById(R.id.tvLocationWidgetCaptureGps);
        mapView = root.findViewById(R.id.webviewMapWidgetCaptureGps);
        captureButton = root.findViewById(R.id.btnCaptureWidgetCaptureGps);
    }

    @Override
    protected void setListeners() {
        captureButton.setOnClickListener(v -> captureLocation());
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(locationText, widget);
        // Built during bind, so bindWidget must run before captureLocation or saveValue, which
        // both use the helper.
        permissionHelper = new GpsWidgetLocationPermission(requireActivity(), locationText, LOCATION_PERMISSION_REQUEST);
        // Nothing in this class hides the button, so in other cases it keeps whatever visibility
        // it already has.
        if (hasPendingChanges() && !LocationWidget.LocationCaptureMode.ON_SUBMIT.equals(widget.getCaptureMode())) {
            captureButton.setVisibility(View.VISIBLE);
        }
        showValue();
    }

    private void showValue() {
        // Read through LocationUtils, as isEmpty() in manual mode only counts points set at load.
        if (CommonUtils.isBlank(widget.getValue()) || LocationUtils.getPoint(widget.getValue()) == null) {
            // With no usable point, an editable widget prompts for a capture, while one without
            // pending changes says there is no data.
            locationText.setText(hasPendingChanges() ? R.string.tvPromptWidgetCaptureGPS : R.string.widget_no_data_available_text);
            mapView.setVisibility(View.GONE);
        } else {
            locationText.setText(widget.getDisplayValue(false));
            mapView.setVisibility(View.VISIBLE);
            // The map is rendered from the widget's HTML string, with no base URL.
            mapView.loadDataWithBaseURL(null, widget.getHtml(), "text/html", "utf-8", null);
        }
    }

    private void captureLocation() {
        // A missing permission only starts the request and returns; the capture itself reruns from
        // onRequestPermissionsResult once it is granted.
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.checkAndRequest();
            return;
        }
        LocationPreferences locationPreferences = new LocationPreferences(context);
        // No new fix is requested here: the point is built from the latitude and longitude last
        // stored in LocationPreferences.
        capturedValue = LocationUtils.getPoint(locationPreferences.getLatitude(), locationPreferences.getLongitude()).toString();
        // The value is handed to the form host first, and then the text and map are redrawn.
        saveValue();
        showValue();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results for other request codes, or still-denied ones, go only to the base
        // class.
        if (requestCode == LOCATION_PERMISSION_REQUEST && permissionHelper.hasPermissions()) {
            captureLocation();
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        permissionHelper.dismissSnackbars();
        // A null capturedValue means nothing was captured in this session, so saving an untouched
        // widget sends no value and leaves the stored one as it was.
        if (capturedValue != null) {
            // A captured value is one marker; the count keeps isEmpty() in manual mode in step.
            widget.setPointCount(1);
            formHost.applyWidgetValue(capturedValue, widgetIndex);
        }
        // Validation is enabled whether or not a value was sent.
        enableValidation();
    }
}
