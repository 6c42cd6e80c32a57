/*
 * Widget for scanning QR codes. For the "scan_with_location" subtype the value is a JSON array of
 * scan objects, and both the value string and the display text are built by joining each entry's
 * "data". Other subtypes use the raw value. HTML output shows the display text, or "-" when there
 * is none.
 */
package app.form.widget;

import app.logging.Logger;
import app.util.CommonUtils;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeField extends BaseWidget implements Serializable {

    public QrCodeField(JSONObject object) {
        super(object);
        try {
            // Both keys are optional; auto_scan defaults to 1 and capture_location to 0.
            if (object.has("scan_qrcodes")) {
                setScanQrcodes(object.getString("scan_qrcodes"));
            }

            if (object.has("qrcode_type")) {
                setQrcodeType(object.getString("qrcode_type"));
            }

            setAutoScan(object.optInt("auto_scan", 1));
            setCaptureLocation(object.optInt("capture_location", 0));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setScanQrcodes(String scanQrcodes) {
    }

    public void setQrcodeType(String qrcodeType) {
    }

    public void setAutoScan(int i) {

    }

    @Override
    public String getHtml() {
        return getDisplayValue(false) == null || getDisplayValue(false).equals("") ? "-" : getDisplayValue(false);
    }

    private int captureLocation;

    public int getCaptureLocation() {
        return captureLocation;
    }

    public void setCaptureLocation(int captureLocation) {
        this.captureLocation = captureLocation;
    }


    @Override
    public String getValueString() {
        String scannedValues = getValue();

        try {
            // getSubType must not return null here, since equals is called on its result.
            if (getSubType().equals("scan_with_location")) {
                // Blank or non-array values skip the join and are returned unchanged.
                if (!CommonUtils.isBlank(getValue()) && CommonUtils.isValidJsonArray(getValue())){
                    JSONArray array = new JSONArray(getValue());
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < array.length(); i++) {
                        // Joined with a bare comma, so [{"data":"A"},{"data":"B"}] becomes "A,B";
                        // an entry without "data" adds an empty string.
                        if (i > 0) builder.append(",");
                        builder.append(array.getJSONObject(i).optString("data"));
                    }
                    scannedValues = builder.toString();
                }
            }
        } catch (JSONException e) {
            // An entry that is not an object throws before scannedValues is reassigned, so the raw
            // value is returned.
            e.printStackTrace();
        }
        // Logs every computed value at debug level.
        Logger.debug("ListConfigTitle", "QRCode = " + scannedValues);
        return scannedValues;
    }

    @Override
    public String getDisplayValue(boolean isPrompt) {
        if (getSubType().equals("scan_with_location")) {
            StringBuilder builder = new StringBuilder();
            try {
                // Unlike getValueString, this has no blank or array check. A value that fails to
                // parse is logged and yields an empty string, and entries are joined with ", ",
                // giving "A, B".
                JSONArray array = new JSONArray(getValue());
                for (int i = 0; i < array.length(); i++) {
                    if (i > 0) builder.append(", ");
                    builder.append(array.optJSONObject(i).optString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return builder.toString();
        }
        return getValue();
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvActualTextWidgetBarcodeScanner;
    }

    @Override
    public int getWidgetType(boolean isMainForm) {
        return 10;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_qr_code_scanner;
    }
}
