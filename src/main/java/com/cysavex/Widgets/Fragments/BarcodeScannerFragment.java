/*
 * Form widget fragment that captures a barcode value from a camera scan, a serial device profile,
 * typed text or a configured choice list, and writes it to the form through
 * formHost.applyWidgetValue. bindWidget restores the stored value and, in modify mode, may start a
 * capture at once. onActivityResult, onDataReceived and onItemClicked then update the input field
 * and selection state, and saveValue turns that state into the stored string. In the
 * "scan_with_location" subtype the value is a JSON array of objects holding "data" and "location",
 * kept in scannedData, while the field shows only the joined data strings. The location receiver
 * and settings listener live between onResume and onPause, and the serial listener between
 * setListeners and onDestroy.
 */
package com.cysavex.Widgets.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.LabeledOption;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.custom.AxListWithEmptyView;
import com.cysavex.location.LocationClient;
import com.google.android.gms.common.api.ResolvableApiException;

import app.adapters.CheckableItemAdapter;
import app.adapters.CheckableItemViewHolder;
import app.adapters.DeviceProfileAdapter;
import app.adapters.SelectedTagAdapter;
import app.core.settings.LocationPreferences;
import app.form.widget.BarcodeWidget;
import app.form.widget.FieldInfo;
import app.form.widget.GeoPoint;
import app.form.widget.TextSizeUtils;
import app.logging.Logger;
import app.permission.snackbar.CameraPermissionRequester;
import app.scanner.ScannerLauncher;
import app.serial.SerialController;
import app.serial.listener.SerialListener;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for choice check changes, device profile clicks, serial controller events
 * and location settings check results, so all of these callbacks land on this fragment.
 */
public class BarcodeScannerFragment extends WidgetFragment<BarcodeWidget>
        implements CheckableItemViewHolder.CheckedItemListener, DeviceProfileAdapter.OnItemClickListener, SerialListener, LocationClient.LocationSettingsCheckResultListener {
    EditText inputText;
    Button scanButton;
    RecyclerView deviceProfilesList;
    DeviceProfileAdapter profileAdapter;
    private CheckableItemAdapter choiceAdapter;
    private SelectedTagAdapter selectedAdapter;
    private AxListWithEmptyView choiceList, selectedList;

    private final String logTag = BarcodeScannerFragment.class.getSimpleName();
    /**
     * Options currently chosen from the choice list, shown by the SelectedTagAdapter. It is
     * created in bindWidget before buildChoiceList fills it, and after a single-select click it
     * holds exactly the clicked item.
     */
    private List<LabeledOption> selectedItems;
    private CameraPermissionRequester permissionHelper;
    /**
     * Used only in the scan_with_location subtype. It is parsed from the stored value in
     * bindWidget and replaced by a one-element array on each scan, so only the latest scan is
     * kept.
     */
    private JSONArray scannedData = new JSONArray();
    /**
     * Source of the last stored latitude and longitude that are attached to a scan when location
     * capture is on.
     */
    private LocationPreferences locationHelper = new LocationPreferences(Cysavex.getContext());
    protected LocationClient locationClient = new LocationClient(true);

    /**
     * Blocks touch focus and the long-press menu so the user cannot type into the field. Code can
     * still set its text.
     */
    private void makeInputReadOnly() {
        inputText.setFocusableInTouchMode(false);
        inputText.setLongClickable(false);
    }

    /**
     * Finds the widget's default device profile in the adapter and simulates a tap on it, which
     * starts the camera or a serial connection. indexOfDevice yields -1 when the profile is
     * absent, and then nothing happens.
     */
    private void selectSavedChoice() {
        if (widget.getDefaultDeviceProfile() != null) {
            FieldInfo df = widget.getDefaultDeviceProfile();
            int index = profileAdapter.indexOfDevice(df);
            if (index > -1) {
                onItemClick(df, index);
            }
        }
    }

    /**
     * Splits the choices text on newlines and marks an option selected when its label exactly
     * matches one of the stored values; matches are also added to selectedItems. Example: choices
     * "A\nB\nC" with value "B, C" gives B and C selected, selectedItems [B, C], and a disabled
     * input field.
     */
    private List<LabeledOption> buildChoiceList() {
        String[] choices = widget.getChoicesText().split("\n");

        List<LabeledOption> result = new ArrayList<>();
        boolean autoSelected = false;

        String[] currentValues = getCurrentValues();

        for (String c : choices) {
            LabeledOption option = new LabeledOption(c);
            boolean chosen = false;
            for (String cv : currentValues) {
                if (option.getLabel().equals(cv)) {
                    chosen = true;
                    break;
                }
            }
            option.setSelected(chosen);

            result.add(option);

            autoSelected = autoSelected || chosen;

            if (chosen) {
                selectedItems.add(option);
            }
        }

        // A preselected choice supplies the value, so the free-text field is locked. Otherwise it
        // is re-enabled only when the widget allows typing.
        if (autoSelected) {
            inputText.setEnabled(false);
        } else if (widget.isTextEditable()) {
            inputText.setEnabled(true);
        }

        return result;
    }

    /**
     * Joins the "data" field of each scan object with ", "; a missing field adds an empty string.
     * Example: [{"data":"A1"},{"data":"B2"}] gives "A1, B2". For an entry that is not an object,
     * scan is null, the exception is caught, and the text built so far is returned.
     */
    private String joinScannedValues(JSONArray jarray) {
        StringBuilder result = new StringBuilder();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if(i > 0) result.append(", ");
                JSONObject scan = jarray.optJSONObject(i);
                String data = scan.optString("data");
                result.append(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }



    /**
     * In the location subtype it returns the whole JSON array string, not the shown text, so
     * location data is stored with the scans. Otherwise it returns the field text. A blank result
     * in either mode becomes "".
     */
    private String getInputValue() {

        if(isScanWithLocation()) {
            if (scannedData != null && scannedData.length() > 0) {
                return scannedData.toString();
            }

        }
        else {
            if (!CommonUtils.isBlank(inputText.getText().toString())) {
                return inputText.getText().toString();
            }
        }
        return "";
    }

    /**
     * Splits the checked names on ", " and joins them back with the same separator, which is the
     * separator getCurrentValues splits on when the value is read back. When there are no choices
     * or nothing is checked, it falls back to getInputValue.
     */
    private String getMultiValue() {
        StringBuilder multiValue = new StringBuilder();
        if (widget.getChoiceList().size() > 0) {
            String[] checkedItems = choiceAdapter.getCheckedNames().split(", ");
            for (int i = 0; i < checkedItems.length; i++) {
                if(i > 0) {
                    multiValue.append(", ");
                    multiValue.append(checkedItems[i]);
                }
                else multiValue.append(checkedItems[i]);
            }
        }

        if(CommonUtils.isBlank(multiValue.toString())) {
            multiValue.append(getInputValue());
        }
        return multiValue.toString();
    }

    /**
     * From KitKat on, it reads the secure LOCATION_MODE setting and treats any mode other than off
     * as enabled; if the setting is missing, location counts as disabled. On older versions only
     * the GPS provider is checked.
     */
    private boolean isLocationEnabled() {
        boolean result = true;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                result = Settings.Secure.getInt(
                        getActivity().getContentResolver(),
                        Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                result = false;
            }

        } else {
            result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return result;
    }

    private boolean isMultiSelect() {
        // Only the exact string "1" means multi-select; null or any other flag value means
        // single-select.
        return "1".equals(widget.getMultiSelect());
    }

    private boolean isScanWithLocation() { return (widget.getSubType() != null && widget.getSubType().equals("scan_with_location")); }

    /**
     * Splits the stored value on ", ", the separator getMultiValue writes. Example: "X, Y" gives
     * ["X", "Y"]. An empty value gives an empty array, so no choice is preselected.
     */
    private String[] getCurrentValues() {
        String[] choosen;
        if (!widget.getValue().equals("")) {
            try {
                choosen = widget.getValue().split(", ");
                return choosen;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        choosen = new String[0];
        return choosen;
    }


    /**
     * Handles only the location-update action, and only logs the location extra; it changes no
     * fragment state.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();

                switch (action) {

                    case "com.cysavex.actions.SEND_LOCATION_UPDATE":
                        Logger.error("QRCode", "Location data = " + intent.getParcelableExtra(LocationClient.EXTRA_LOCATION_DATA));
                        break;
                }
            }
        }
    };

    /**
     * Registered with the local broadcast manager in onResume and removed in onPause, so
     * broadcasts are received only while the fragment is resumed.
     */
    private void registerLocationReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.cysavex.actions.SEND_LOCATION_UPDATE");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceiver, iFilter);
    }


    /**
     * Sums the heights of the children the layout manager currently holds, meaning the laid-out
     * rows rather than every adapter item.
     */
    private int totalItemHeight(RecyclerView recyclerView){
        int childrenTotalHeight = 0;
        int numOfChilds = recyclerView.getLayoutManager().getChildCount();
        for (int i = 0; i < numOfChilds; i++) {
            View child = recyclerView.getLayoutManager().getChildAt(i);
            childrenTotalHeight += child.getHeight();
        }
        return childrenTotalHeight;
    }

    private int totalListHeight(AxListWithEmptyView listWithEmptyView){
        int childrenTotalHeight = 0;
        int numOfChilds = listWithEmptyView.getRecyclerView().getLayoutManager().getChildCount();
        for (int i = 0; i < numOfChilds; i++) {
            View child = listWithEmptyView.getRecyclerView().getLayoutManager().getChildAt(i);
            childrenTotalHeight += child.getHeight();
        }
        return childrenTotalHeight;
    }

    /**
     * Posted so it runs after layout, when the rows have real heights. Content taller than
     * getMaxListHeight is capped; otherwise the list wraps its content. Example: a 2000 px screen
     * caps at 400 px, so 600 px of rows gives a 400 px scrolling list and 300 px of rows gives
     * WRAP_CONTENT.
     */
    private void adjustListHeight(RecyclerView recyclerView) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int childrenHeights = totalItemHeight(recyclerView);
                boolean layOutSizeRestricted = (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0 && childrenHeights > getMaxListHeight());

                ViewGroup.LayoutParams params;

                if (layOutSizeRestricted) {
                    params = recyclerView.getLayoutParams();
                    params.height = getMaxListHeight();
                    recyclerView.setLayoutParams(params);
                } else {
                    params = recyclerView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    recyclerView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Same capping rule as adjustListHeight, but it measures the inner RecyclerView and sets the
     * height on the wrapping view.
     */
    private void adjustEmptyViewHeight(AxListWithEmptyView listView) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                int childrenHeights = totalListHeight(listView);
                boolean layOutSizeRestricted = (listView.getRecyclerView().getAdapter() != null && listView.getRecyclerView().getAdapter().getItemCount() > 0 && childrenHeights > getMaxListHeight());

                ViewGroup.LayoutParams params;

                if (layOutSizeRestricted) {
                    params = listView.getLayoutParams();
                    params.height = getMaxListHeight();
                    listView.setLayoutParams(params);
                } else {
                    params = listView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    listView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * In multi-select, the tag list replaces the text field once anything is selected; with
     * nothing selected, the field shows the raw stored value instead. In single-select the tag
     * list is always hidden.
     */
    private void setupSelectedList() {
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        selectedList.setLayoutManager(lm);

        selectedAdapter = new SelectedTagAdapter(selectedItems, widget);
        selectedList.setShouldConsiderToEmptyView(false);
        selectedList.setAdapter(selectedAdapter);

        if ("1".equals(widget.getMultiSelect())) {
            if (selectedItems.size() == 0) {
                inputText.setText(widget.getValue());

                focusInputIfAllowed();

                inputText.setVisibility(View.VISIBLE);
                selectedList.setVisibility(View.GONE);
            } else {
                inputText.setVisibility(View.GONE);
                selectedList.setVisibility(View.VISIBLE);
            }
        } else {
            focusInputIfAllowed();
            selectedList.setVisibility(View.GONE);
        }
    }

    /**
     * Focus and the keyboard toggle happen only when typing is allowed, so a read-only field never
     * raises the keyboard.
     */
    private void focusInputIfAllowed() {
        if (widget.isTextEditable()) {
            inputText.requestFocus();
            AppHelpers.toggleKeyboard(getActivity());
        }
    }

    /**
     * With camera permission, it launches the QR-capable or the barcode-only scanner, and the
     * result comes back through onActivityResult. Without permission it asks for it, and
     * onRequestPermissionsResult retries the scan once permission is granted.
     */
    private void requestScan() {
        if (permissionHelper.hasPermissions()) {
            if (widget.getScanQrCodes()) {
                ScannerLauncher.startBarcodeQrScanner(this);
            } else {
                ScannerLauncher.startBarcodeScanner(this);
            }
        } else {
            permissionHelper.checkAndRequest();
        }
    }

    private void unregisterLocationReceiver() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
    }

    /**
     * Serial data may arrive off the UI thread, so the field update is posted to it. Blank data is
     * ignored. The text reaches the form only when saveValue next runs.
     */
    @Override
    public void onDataReceived(final String data, int port) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!CommonUtils.isBlank(data)) {
                    inputText.setText(data);
                    inputText.setSelection(inputText.getText().length());
                }
            }
        });

    }

    @Override
    public void onItemClicked(LabeledOption item) {
        if (!isMultiSelect()) {
            selectedItems.clear();
            selectedItems.add(item);
            selectedAdapter.notifyDataSetChanged();
            if (item.isSelected()) {
                inputText.setText(item.getLabel());
                inputText.setEnabled(false);
            } else {
                inputText.setText("");
                if (widget.isTextEditable()) {
                    inputText.setEnabled(true);
                }
            }
        } else {
            if (!selectedItems.contains(item) && item.isSelected()) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
            selectedAdapter.notifyDataSetChanged();
            if (selectedItems.size() > 0) {
                inputText.setEnabled(false);
                inputText.setVisibility(View.GONE);

                selectedList.setVisibility(View.VISIBLE);
            } else {
                inputText.setEnabled(true);
                inputText.setVisibility(View.VISIBLE);

                selectedList.setVisibility(View.GONE);
            }
        }

        adjustEmptyViewHeight(selectedList);

        inputText.setSelection(inputText.getText().length());

        saveValue();
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Caps lists at 20% of screen height using integer math. Example: 1920 px * 20 / 100 = 384 px.
     */
    public int getMaxListHeight() {
        int allowedPercent = 20;
        return getScreenHeight() * allowedPercent / 100;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        if (resultCode == Activity.RESULT_OK) {
            // get String data from Intent
            String resultString = resultIntent.getStringExtra("resultString");
            // Each scan starts a fresh array, so an earlier scan is replaced rather than appended.
            // A captureLocation of 0 stores a JSON null location. Otherwise the stored coordinates
            // are used, or 0,0 when location services are off.
            if(isScanWithLocation()) {
                scannedData = new JSONArray();
                JSONObject scannedObject = new JSONObject();
                try {
                    scannedObject.put("data", resultString);
                    GeoPoint location = new GeoPoint();
                    if (widget.getCaptureLocation() == 0) {
                        scannedObject.put("location", JSONObject.NULL);

                    } else {
                        double lat, lng;

                        if (!isLocationEnabled()) {
                            location.setLatitude(0);
                            location.setLongitude(0);

                        } else {
                            lat = locationHelper.getLatitude();
                            lng = locationHelper.getLongitude();
                            location.setLatitude(lat);
                            location.setLongitude(lng);

                        }
                        Logger.error("BarcodeFrag", location.toJson().toString());
                        scannedObject.put("location", location.toJson());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so the array gets the object with whatever
                // fields were set before the failure.
                scannedData.put(scannedObject);
                Logger.error("BarcodeFrag", scannedData.toString());

                inputText.setText(joinScannedValues(scannedData));

            }

            else {
                inputText.setText(resultString);
                inputText.setSelection(inputText.getText().length());
            }
            // The scan button comes back only when there are no device profiles; when profiles
            // exist, the profile list stays the capture control.
            if(profileAdapter != null){
                if(profileAdapter.getItemCount() <= 0){
                    scanButton.setVisibility(View.VISIBLE);
                }
            }
            else {
                scanButton.setVisibility(View.VISIBLE);
            }
            // A scanned value replaces any checked choice, so all checks are cleared before the
            // list is refreshed and the value saved.
            if (choiceAdapter != null) {
                List<LabeledOption> checkedOptions = choiceAdapter.getAllChecked();
                for (LabeledOption option : checkedOptions) {
                    option.setSelected(false);
                }
                choiceAdapter.notifyDataSetChanged();
                adjustListHeight(deviceProfilesList);
            }
            saveValue();

        } else {
            // if no data return from Intent
            AppHelpers.showToast(context, "No scan data received!");
        }
    }

    /**
     * The serial controller is a shared singleton, so its listener is cleared here to stop
     * callbacks reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SerialController.getInstance().setListener(null);
    }

    @Override
    public void onError(final String error) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!CommonUtils.isBlank(error)) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A connected device is marked by setting its required flag, which onItemClick reads to choose
     * between connect and disconnect.
     */
    @Override
    public void onConnected(final int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    profileAdapter.devices.get(position).setRequired(true);
                    profileAdapter.notifyItemChanged(position);
                Toast.makeText(getActivity(), "Connnected", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Location updates stop here, but onResume does not restart them; they resume through
     * onSuccess after a settings check.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterLocationReceiver();
        locationClient.stopLocationUpdates();
        locationClient.removeSettingsCheckListener();
    }

    @Override
    public void onDisconnected(final int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the row's timestamp and connected flag, so the next tap connects again.
                profileAdapter.devices.get(position).setTimestamp(0);
                profileAdapter.devices.get(position).setRequired(false);
                profileAdapter.notifyItemChanged(position);
                Toast.makeText(getActivity(), "Disconnected", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 119 is the request code given to CameraPermissionRequester in bindWidget, so a grant
        // from that prompt resumes the scan without another tap.
        if (requestCode == 119) {
            if (permissionHelper.hasPermissions()) {
                requestScan();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerLocationReceiver();
        locationClient.setSettingsCheckListener(this);
    }

    @Override
    public void onResolutionRequired(ResolvableApiException resolutionRequired) {
        try {
            resolutionRequired.startResolutionForResult(getActivity(), 12);
        } catch (IntentSender.SendIntentException sendEx) {
            sendEx.printStackTrace();
            new ToastHelper(getActivity()).showShortMessage("Can't open settings");
        }
    }

    @Override
    public void onSuccess() {
        locationClient.startLocationUpdates();
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(inputText, widget);
        // selectedItems must exist before buildChoiceList and setupSelectedList run below.
        selectedItems = new ArrayList<>();
        permissionHelper = new CameraPermissionRequester(getActivity(), promptText, 119);
        if (!TextUtils.isEmpty(widget.getValue())) {
            Logger.debug(logTag, "currentValue in Frag:" + widget.getValue());
            // Only single-select restores the value into the field here; a multi-select value is
            // restored through buildChoiceList and setupSelectedList.
            if (!isMultiSelect() && !CommonUtils.isBlank(widget.getValue())) {
                if (isScanWithLocation()) {
                    try {
                        // If the stored value is not valid JSON, scannedData keeps its previous
                        // array, initially empty, so the field shows nothing.
                        scannedData = new JSONArray(widget.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    inputText.setText(joinScannedValues(scannedData));
                } else {
                    try {
                        inputText.setText(widget.getValue());
                        inputText.setSelection(inputText.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (allowInlineEditing && action.equals("ACTION_MODIFY")) {
            if (CommonUtils.isBlank(widget.getHelpText())) {
                if (profileAdapter != null) {
                    if (profileAdapter.getItemCount() == 0) {
                        requestScan();
                    } else {
                        selectSavedChoice();
                    }
                } else {
                    requestScan();
                }
            }
        }

        // Modify mode builds the choice list and wires the scan button. View mode hides scanning,
        // locks the field and shows the value or a no-data placeholder.
        if (action.equals("ACTION_MODIFY")) {
            if (widget.getChoiceList().size() > 0) {
                List<LabeledOption> options = buildChoiceList();

                LinearLayoutManager lm = new LinearLayoutManager(getContext());
                choiceList.setLayoutManager(lm);

                choiceAdapter = new CheckableItemAdapter(this, options, isMultiSelect());
                choiceList.setAdapter(choiceAdapter);

                choiceList.showEmptyView(R.string.empty_screen_no_choice, R.drawable.form_empty_page);

                choiceList.setVisibility(View.VISIBLE);
            } else {
                choiceList.setVisibility(View.GONE);
            }

            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user choose barcode or qr scan
                    requestScan();
                }
            });
        } else {
            // NON edit
            scanButton.setVisibility(View.GONE);
            makeInputReadOnly();
            if(!TextUtils.isEmpty(widget.getValue())) {
                inputText.setText(widget.getValue());
                inputText.setSelection(inputText.getText().length());
                inputText.setTextColor(Color.BLACK);
                inputText.setHintTextColor(getResources().getColor(R.color.TextLightGray));
            }
            else {
                inputText.setText(R.string.widget_no_data_available_text);
                inputText.setSelection(inputText.getText().length());
                inputText.setTextColor(getResources().getColor(R.color.TextGray));
                inputText.setHintTextColor(getResources().getColor(R.color.TextLightGray));

            }
        }

        // Runs last, so selectedItems already reflects the stored choices when the tag list is set
        // up.
        setupSelectedList();

    }

    @Override
    protected void initAdapters() {

    }

    @Override
    public void onItemClick(FieldInfo profile, int position) {
        // location is needed for this scan but not yet available: ask once for the settings
        if (isScanWithLocation() && widget.getCaptureLocation() == 1 && !isLocationEnabled() && !locationClient.isAsked()) {
            // isAsked stops repeated prompts. The tap is consumed here, so the user taps again
            // after location is enabled.
            locationClient.checkLocationSettings();
            locationClient.startLocationUpdates();
            return;
        }
        // The "builtin_camera" profile scans with the camera. Any other profile toggles a serial
        // connection: it connects when not yet marked connected and, if that succeeds at once,
        // starts reading with a fixed command and the row position; a connected profile is
        // disconnected.
        if (profile.getLabel().equals("builtin_camera")) {
            requestScan();
        } else if (!profile.isRequired()) {
            if (profile.getOption() != null) {
                SerialController.getInstance().connect(profile.getOption().getDescription(), profile.getOption().getCode(), profile.getOption().getGroup(), profile.getOption().getTag(), profile.getOption().getLabel(), position);
                if (SerialController.getInstance().isConnected()) {
                    SerialController.getInstance().startReading(new String(new byte[]{27, 90, 13}), position);
                }
            }
        } else {
            SerialController.getInstance().disconnect(position);
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // Multi-select stores the checked choices, or the field value when none are checked;
        // single-select stores the field value or JSON array. Validation is enabled only after the
        // value is applied.
        String resultString = isMultiSelect() ? getMultiValue() : getInputValue();

        if (resultString.length() == 0) {
            formHost.applyWidgetValue("", widgetIndex);
        } else {
            formHost.applyWidgetValue(resultString, widgetIndex);
        }

        enableValidation();
    }

    /**
     * Routes serial data, connection and tick callbacks to this fragment until onDestroy clears
     * the listener.
     */
    @Override
    protected void setListeners() {
        if (profileAdapter != null) {
            profileAdapter.setOnItemClickListener(this);
        }
        SerialController.getInstance().setListener(this);
    }

    @Override
    protected void findViews() {
        View parent = getView();
        if (parent == null) return;
        inputText = parent.findViewById(R.id.tvPromptMainWidgetBarcodeScannerFrag);
        scanButton = parent.findViewById(R.id.btnScanWidgetBarcodeScannerFrag);
        deviceProfilesList = parent.findViewById(R.id.rvDeviceProfiles);
        choiceList = parent.findViewById(R.id.choice_list);
        selectedList = parent.findViewById(R.id.recycler_view_selected_choices);

        // EditText filters also apply to setText, so a scanned or serial value longer than 64
        // characters is shown truncated. In the location subtype, scannedData still keeps the full
        // data.
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

        // With no pending changes, scanning is hidden and the field is read-only. Otherwise, when
        // device profiles exist, their list replaces the scan button.
        if(!hasPendingChanges()) {
            scanButton.setVisibility(View.GONE);
            makeInputReadOnly();
        }
        else {
            if(widget.getDeviceProfiles() != null) {
                profileAdapter = new DeviceProfileAdapter(widget.getDeviceProfiles());
                deviceProfilesList.setLayoutManager(new LinearLayoutManager(getActivity()));
                deviceProfilesList.setAdapter(profileAdapter);
                adjustListHeight(deviceProfilesList);
                scanButton.setVisibility(View.GONE);
            }
        }

        // The hint invites typing only when the widget allows text entry; otherwise the field is
        // also made read-only.
        if (widget.isTextEditable()) {
            inputText.setHint(getString(R.string.tap_here_to_enter_text));
        } else {
            inputText.setHint(getString(R.string.tvPromptMainWidgetBarcodeScannerFrag));
            makeInputReadOnly();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_barcode_scanner;
    }
    @Override
    public void onTick(long timestamp, int position) {
        profileAdapter.devices.get(position).setTimestamp(timestamp);
        profileAdapter.notifyItemChanged(position);
    }
}
