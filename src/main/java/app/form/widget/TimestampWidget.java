/*
 * Represents a timestamp form field built from JSON markup, keeping its capture mode, display date
 * format, layout and a deprecated allow-changing flag. The stored value is a UTC time string,
 * which getDisplayValue formats with the configured pattern through
 * CommonUtils.convertUtcToPattern. getMode and getTimestampMode pass the raw mode string through
 * the TimestampMode enum, so an unknown string is reported as on-tap.
 */
package app.form.widget;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;
import com.cysavex.R;

public class TimestampWidget extends BaseWidget implements Serializable {
    private String captureMode;
    @Deprecated
    private String legacyAllowChanging;
    private String displayDateFormat;
    private String widgetLayout;

    public TimestampWidget(JSONObject markup) {
        super(markup);

        try {
            // "capture_Mode" takes priority over "mode", and "ontap" is used when neither key is
            // present, so captureMode is never null here.
            setCaptureMode(markup.optString("capture_Mode", markup.optString("mode", "ontap")));
            setDisplayDateFormat(markup.optString("display_date_format", ""));
            setWidgetLayout(markup.optString("widget_layout", ""));
            // This runs last, so when "allow_changing" is missing and getString throws, only
            // legacyAllowChanging is left null.
            setAllowChanging(markup.getString("allow_changing"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getHtml(){
        return getDisplayValue(false) != null && !getDisplayValue(false).equals("") ? getDisplayValue(false) : "-";
    }

    @Override
    public int getWidgetType(boolean previewMode) {
        // widgetLayout defaults to "", so only the exact value "one_line" selects 37 and every
        // other layout gives 17.
        if(getWidgetLayout().equals("one_line"))
            return 37;
        else
            return 17;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_timestamp;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.timestamp_default_text_tap_here_to_get_timestamp;
    }

    @Deprecated
    public String getLegacyAllowChanging() {
        return legacyAllowChanging;
    }

    @Override
    public String getMode() {
        return getTimestampMode().value;
    }

    public TimestampMode getTimestampMode() {
        return TimestampMode.fromValue(captureMode);
    }

    public String getDisplayDateFormat() {
        return displayDateFormat;
    }

    @Deprecated
    public void setAllowChanging(String allowChanging) {
        this.legacyAllowChanging = allowChanging;
    }

    public void setDisplayDateFormat(String displayDateFormat) {
        this.displayDateFormat = displayDateFormat;
    }

    public void setCaptureMode(String mode) {
        this.captureMode = mode;
    }

    public void setWidgetLayout(String widgetLayout) {
        this.widgetLayout = widgetLayout;
    }

    public String getWidgetLayout() {
        return widgetLayout;
    }

    @Override
    public String getDisplayValue(boolean previewMode) {

        // A blank value returns "" without calling the converter, so no date pattern is applied to
        // it.
        if (CommonUtils.isBlank(getValue())) {
            return "";
        }
        return CommonUtils.convertUtcToPattern(getValue(), getDisplayDateFormat());
    }

    public enum TimestampMode {
        ON_TAP("ontap"),
        ON_OPEN("onopen"),
        ON_SUBMIT("onsubmit");

        public String value;

        TimestampMode(String value) {
            this.value = value;
        }

        // Unknown modes fall back to ON_TAP
        public static TimestampMode fromValue(String mode) {
            TimestampMode result = ON_TAP;

            // A switch on a null String throws NullPointerException; the constructor always
            // supplies a non-null mode, but setCaptureMode(null) would make this throw.
            switch (mode) {
                case "ontap":
                    result = ON_TAP;
                    break;

                case "onopen":
                    result = ON_OPEN;
                    break;

                case "onsubmit":
                    result = ON_SUBMIT;
                    break;
            }

            return result;
        }
    }
}
