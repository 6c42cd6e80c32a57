/*
 * A capture field whose constructor extracts a path from the values markup key with
 * CommonUtils.extractPath and exposes it through getValues. The max_recording_time and
 * capture_type keys are passed to their setters only when present.
 */
package app.form.widget;

import app.util.CommonUtils;
import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCaptureWidget extends BaseWidget implements Serializable {

  private String values;


  public VideoCaptureWidget(JSONObject markup) {
    super(markup);
    try {
      // The has checks guard the getString calls, which would otherwise throw on missing keys.
      if (markup.has("max_recording_time")) {
        setMaxRecordingTime(markup.getString("max_recording_time"));
      }
      if (markup.has("capture_type")) {
        setCaptureType(markup.getString("capture_type"));
      }
      // optString gives "" for a missing values key, and that "" is what extractPath receives.
      values = CommonUtils.extractPath(markup.optString("values"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public String getValues() {
    return values;
  }

  @Override
  public int getWidgetType(boolean isSubForm) {
    // Returns the same constant whatever the argument.
    return 1;
  }

  @Override
  public String getHtml() {
    return "NA";
  }

  public void setMaxRecordingTime(String maxRecordingTime) {
  }

  public void setCaptureType(String captureType) {
  }

  @Override
  public int getIconRes() {
    return R.drawable.ic_audio_icon;
  }

  @Override
  public int getPromptStringRes() {
    return R.string.tvPromptMainWidgetVideoCapture;
  }

}
