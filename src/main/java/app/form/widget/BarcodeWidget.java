/*
 * Builds a barcode or QR-scanner form field from JSON markup. The constructor reads the scan
 * settings, an optional newline-separated choice list and a list of device profiles, which it
 * parses into FieldInfo objects with FieldOption parameters. Rendering code then asks
 * getWidgetType for a layout code and gets the icon and prompt resources from getBarcodeType and
 * isTextEditable. A captured value is either plain text or, for the "scan_with_location" subtype,
 * a JSON array of scan objects whose "data" fields getValueString and getDisplayValue join.
 * setChoicesText keeps choicesText and the choices list in step, and setOptions sends translated
 * options back through it.
 */
package app.form.widget;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.locale.text.LocalizedField;
import app.locale.text.TranslatedChoicesSimple;
import app.logging.Logger;
import app.util.CommonUtils;
import com.cysavex.R;

/**
 * Implements OptionsReceiver so that the TranslatedChoicesSimple built in initPromptLabel can hand
 * translated choices back through setOptions.
 */
public class BarcodeWidget extends BaseWidget implements Serializable, LocalizedField.OptionsReceiver {
    private String barcodeType;
    private String multiSelect;
    private boolean textEditable;
    private String widgetLayout;
    private String choicesText;
    /**
     * Derived from choicesText; only setChoicesText rebuilds it, by clearing it and refilling it
     * from the text.
     */
    private List<String> choices = new ArrayList<>();
    /**
     * Stays null when the markup has no "deviceProfiles" key, so callers of getDeviceProfiles must
     * handle null.
     */
    private ArrayList<FieldInfo> deviceProfiles;
    private int captureLocation;
    private boolean scanQrCodes;
    /**
     * Points at one of the entries in deviceProfiles whose id matched defaultDeviceProfileId, or
     * stays null when none matched.
     */
    private FieldInfo defaultDeviceProfile;

    public BarcodeWidget(JSONObject markup) {
        super(markup);

        // A JSONException stops the remaining parsing but still lets the constructor return, so
        // any field not reached keeps its default value.
        try {
            if (markup.has("barcode_type")) {
                setBarcodeType(markup.getString("barcode_type"));
            }

            if (markup.has("scan_barcodes")) {
                setScanBarcodes(markup.getString("scan_barcodes"));
            }

            setAutoScan(markup.optInt("auto_scan", 1));
            // Only the value 1 makes the text editable; the default of 2 means a missing key gives
            // false.
            setTextEditable(markup.optInt("text_editable", 2) == 1);
            setWidgetLayout(markup.optString("widget_layout", ""));
            // Compared as a string, so only "1" turns QR scanning on; a missing key falls back to
            // "2", which gives false.
            setScanQrCodes(markup.optString("scan_qrcodes", "2").equals("1"));
            // The "" default produces an empty choice list, and an empty list makes
            // initPromptLabel fall back to the base prompt.
            setChoicesText(markup.optString("choices", ""));
            setCaptureLocation(markup.optInt("capture_location", 0));

            if (markup.has("multi_select")) {
                setMultiSelect(markup.getString("multi_select"));
            }
            if (markup.has("deviceProfiles")) {
                // The list is created before the array is read, so if getJSONArray throws for a
                // non-array value, deviceProfiles is left as an empty list rather than null.
                deviceProfiles = new ArrayList<>();

                if (markup.getJSONArray("deviceProfiles") != null) {
                    for (int counter = 0; counter < markup.getJSONArray("deviceProfiles").length(); counter++) {

                        FieldInfo fieldInfo = new FieldInfo();
                        // Entries that are not JSON objects are skipped, so deviceProfiles can end
                        // up shorter than the JSON array.
                        if (markup.getJSONArray("deviceProfiles").optJSONObject(counter) != null) {
                            // Profile keys map onto FieldInfo: label gets "id" (later compared
                            // with defaultDeviceProfileId), hint gets "name", key gets
                            // "connectDisplayName" and value gets "disconnectDisplayName".
                            fieldInfo.setLabel(markup.getJSONArray("deviceProfiles").getJSONObject(counter).optString("id"));
                            fieldInfo.setHint(markup.getJSONArray("deviceProfiles").getJSONObject(counter).optString("name"));
                            fieldInfo.setKey(markup.getJSONArray("deviceProfiles").getJSONObject(counter).optString("connectDisplayName"));
                            fieldInfo.setValue(markup.getJSONArray("deviceProfiles").getJSONObject(counter).optString("disconnectDisplayName"));
                            // A FieldOption is attached whenever the key exists; if
                            // deviceProfileParams is not an object, the attached option is left
                            // empty.
                            if (markup.getJSONArray("deviceProfiles").optJSONObject(counter).has("deviceProfileParams")) {
                                FieldOption fieldOption = new FieldOption();
                                if (markup.getJSONArray("deviceProfiles").optJSONObject(counter).optJSONObject("deviceProfileParams") != null) {
                                    // Serial parameters map as follows: code gets baudRate, label
                                    // gets stopBits, tag gets parity, group gets charLength and
                                    // description gets portName; keys that are missing become "".
                                    fieldOption.setCode(markup.getJSONArray("deviceProfiles").optJSONObject(counter).optJSONObject("deviceProfileParams").optString("baudRate"));
                                    fieldOption.setLabel(markup.getJSONArray("deviceProfiles").optJSONObject(counter).optJSONObject("deviceProfileParams").optString("stopBits"));
                                    fieldOption.setTag(markup.getJSONArray("deviceProfiles").optJSONObject(counter).optJSONObject("deviceProfileParams").optString("parity"));
                                    fieldOption.setGroup(markup.getJSONArray("deviceProfiles").optJSONObject(counter).optJSONObject("deviceProfileParams").optString("charLength"));
                                    fieldOption.setDescription(markup.getJSONArray("deviceProfiles").optJSONObject(counter).optJSONObject("deviceProfileParams").optString("portName"));
                                }
                                fieldInfo.setOption(fieldOption);
                            }
                            // This is checked for each profile and each match overwrites the
                            // previous one, so the last matching profile wins; for example, ids
                            // "a", "b", "a" with default "a" select the third profile.
                            if (markup.has("defaultDeviceProfileId")) {
                                if (markup.optString("defaultDeviceProfileId") != null) {
                                    if (fieldInfo.getLabel().equals(markup.optString("defaultDeviceProfileId")))
                                        setDefaultDeviceProfile(fieldInfo);
                                }
                            }
                            deviceProfiles.add(fieldInfo);
                        }
                    }
                    setDeviceProfiles(deviceProfiles);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getHtml() {
        // Shows "-" when the display value is null or empty; getDisplayValue may run up to three
        // times here, and each run re-parses a scan_with_location value.
        return getDisplayValue(false) != null && !getDisplayValue(false).equals("") ? getDisplayValue(false) : "-";
    }

    @Override
    public void initPromptLabel(JSONObject object){
        // The choice list decides the localization helper: a non-empty list uses
        // TranslatedChoicesSimple with "choices_ml", and an empty list uses the base class setup.
        if(getChoiceList().size() > 0) {
            localized = new TranslatedChoicesSimple(getPrompt(), object.optJSONObject("prompt_ml"),
                    object.optString("help_text"), object.optJSONObject("help_text_ml"),
                    getChoicesText(), object.optJSONObject("choices_ml"), this);
        } else {
            super.initPromptLabel(object);
        }
    }

    @Override
    public int getIconRes() {
        // The constant is compared first, so a null type is handled; null and unknown types get
        // the same barcode icon as "barcodescanner-widget".
        if ("barcodescanner-widget".equals(getBarcodeType())) {
            return R.drawable.ic_barcode;
        } else if ("qrcodescanner-widget".equals(getBarcodeType())) {
            return R.drawable.ic_qr_code_scanner;
        }
        return R.drawable.ic_barcode;
    }

    @Override
    public int getPromptStringRes() {
        if(isTextEditable()) {
            return R.string.enter_barcode_here;
        } else
            return R.string.tvPromptMainWidgetBarcodeScannerFrag;
    }

    @Override
    public int getWidgetType(boolean previewMode) {
        // Branches are tried in order; "barcodescanner-widget" returns 2 whatever the layout, and
        // the combined scanner type returns 36 only when the layout is "one_line".
        if ("barcodescanner-widget".equals(getBarcodeType())) {
            return 2;
        } else if ("barcodescanner-qrcode-scanner-widget".equals(getBarcodeType()) && getWidgetLayout().equals("one_line")) {
            return 36;
        } else if ("qrcodescanner-widget".equals(getBarcodeType())) {
            return 10;
        } else {
            // This is reached by unknown or null types, and by the combined type without a
            // "one_line" layout; for example, null type, not editable, "one_line" layout gives 31,
            // while editable plus "one_line" gives 36.
            if (isTextEditable() && getWidgetLayout().equals("one_line"))
                return 36;
            else
            if (getWidgetLayout().equals("one_line"))
                return 31;
            return 2;
        }
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public int getCaptureLocation(){
        return captureLocation;
    }

    /**
     * Returns the list itself, so a change made by the caller also changes what initPromptLabel
     * sees.
     */
    public List<String> getChoiceList() {
        return choices;
    }

    public String getChoicesText() {
        return choicesText;
    }

    public FieldInfo getDefaultDeviceProfile() {
        return defaultDeviceProfile;
    }

    public ArrayList<FieldInfo> getDeviceProfiles() {
        return deviceProfiles;
    }

    public Boolean getScanQrCodes() {
        return scanQrCodes;
    }

    public String getMultiSelect() {
        return multiSelect;
    }

    public String getWidgetLayout() {
        return widgetLayout;
    }

    public boolean isTextEditable() {
        return textEditable;
    }

    public void setAutoScan(int autoScan) {
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public void setCaptureLocation(int captureLocation) {
        this.captureLocation = captureLocation;
    }

    /**
     * Splits on "\n": "Red\nBlue\n" gives [Red, Blue] because String.split drops trailing empty
     * strings, while "Red\n\nBlue" keeps an empty middle entry.
     */
    public void setChoicesText(String choicesText) {
        this.choicesText = choicesText;
        // Clearing first means that repeated calls, such as those from setOptions, replace the
        // choices rather than adding to them.
        choices.clear();

        if (!CommonUtils.isBlank(choicesText)) {
            String[] text = choicesText.split("\n");
            choices.addAll(Arrays.asList(text));
        }
    }

    public void setDefaultDeviceProfile(FieldInfo defaultDeviceProfile) {
        this.defaultDeviceProfile = defaultDeviceProfile;
    }

    public void setDeviceProfiles(ArrayList<FieldInfo> deviceProfile) {
        this.deviceProfiles = deviceProfile;
    }

    public void setScanBarcodes(String scanBarcodes) {
    }

    public void setScanQrCodes(Boolean scanQrCodes) {
        this.scanQrCodes = scanQrCodes;
    }

    public void setMultiSelect(String multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public String getValueString() {
        String barcodeString = getValue();

        try {
            // Values captured with location are stored as a JSON array of scans; join their data fields
            if (getSubType().equals("scan_with_location") && !CommonUtils.isBlank(getValue())) {
                if (CommonUtils.isValidJsonArray(getValue())) {
                    JSONArray barcodeArr = new JSONArray(getValue());
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i < barcodeArr.length(); i++) {
                        if (i > 0)
                            sb.append(",");

                        // The entries are joined with a bare comma, so
                        // [{"data":"A1"},{"data":"B2"}] gives "A1,B2"; a non-object entry throws
                        // here, and the raw value is returned because barcodeString has not been
                        // reassigned yet.
                        sb.append(barcodeArr.getJSONObject(i).optString("data"));
                    }

                    barcodeString = sb.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("ListConfigTitle", "Barcode = " + barcodeString);
        return barcodeString;
    }

    public void setTextEditable(boolean textEditable) {
        this.textEditable = textEditable;
    }

    public void setWidgetLayout(String widgetLayout) {
        this.widgetLayout = widgetLayout;
    }

    @Override
    public void setOptions(List<String> options) {
        // The options are joined with newlines and split again by setChoicesText, so an option
        // that contains a newline becomes two choices.
        setChoicesText(TextUtils.join("\n", options));
    }

    @Override
    public String getDisplayValue(boolean previewMode) {

        // Unlike getValueString, this does not check for blank or invalid JSON: a value that is
        // not a JSON array prints the exception and gives "".
        if (getSubType().equals("scan_with_location")) {
            StringBuilder sb = new StringBuilder();
            try {
                JSONArray barcodeArr = new JSONArray(getValue());

                for (int i = 0; i < barcodeArr.length(); i++) {
                    if (i > 0)
                        sb.append(", ");

                    // The separator is a comma and a space: [{"data":"A1"},{"data":"B2"}] is shown
                    // as "A1, B2".
                    sb.append(barcodeArr.optJSONObject(i).optString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return sb.toString();
        } else {
            // Every other subtype returns the raw value unchanged, including null.
            return getValue();
        }
    }
}
