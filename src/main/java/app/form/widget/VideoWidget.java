/*
 * Models a video field whose display is a fixed "NA" placeholder; of its definition it keeps only
 * the path extracted from values.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

public class VideoWidget extends BaseWidget implements Serializable {

    private String values;

    public VideoWidget(JSONObject item) {
        super(item);

        try {
            if (item.has("max_recording_time")) {
                setMaxRecordingTime(item.getString("max_recording_time"));
            }

            if (item.has("capture_type")) {
                setCaptureType("capture_type");
            }

            // optString yields an empty string when values is absent, and that empty string is
            // what is passed to extractPath.
            values = CommonUtils.extractPath(item.optString("values"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getValues() {
        return values;
    }

    public void setCaptureType(String captureType) {

    }

    public void setMaxRecordingTime(String maxRecordingTime) {

    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvPromptWidgetCaptureGPS;
    }

    @Override
    public String getHtml() {
        return "NA";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_video_player;
    }

    @Override
    public int getWidgetType(boolean withHeader) {
        return 19;
    }
}
