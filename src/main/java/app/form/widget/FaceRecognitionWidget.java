/*
 * Describes a face verification field. The constructor sets a FaceValidator and reads the capture
 * behaviour from the JSON definition into plain fields. getDisplayValue pulls a message out of the
 * nested result stored as the widget's value, and the remaining overrides return a fixed icon,
 * prompt string and widget type 23.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;
import app.validation.form.FaceValidator;

public class FaceRecognitionWidget extends BaseWidget implements Serializable {

    private String defaultCamera;
    private boolean autoDetect;
    private String onImageCapture;
    private boolean showImage;
    private String actionType;

    public FaceRecognitionWidget(JSONObject widgetObject) {
        super(widgetObject);
        formatter = new FaceValidator();

        this.setOnImageCapture(widgetObject.optString("on_image_capture"));
        // Both flags are true only for the string "1". A missing key defaults to "2", which, like
        // any other text, gives false.
        this.setShowImage(widgetObject.optString("show_image", "2" ).equals("1"));
        this.setActionType(widgetObject.optString("action_type"));
        this.setAutoDetect(widgetObject.optString("auto_detect", "2" ).equals("1"));
        // Unlike the snake_case keys above, this key is read as "defaultCamera", and it falls back
        // to "front" when absent.
        this.setDefaultCamera(widgetObject.optString("defaultCamera", "front"));
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_face_recognition;
    }

    public String getActionType() {
        return actionType;
    }

    public String getDefaultCamera() {
        return defaultCamera;
    }

    public String getOnImageCapture() {
        return onImageCapture;
    }

    public boolean getAutoDetect() {
        return autoDetect;
    }

    public boolean getShowImage() {
        return showImage;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setDefaultCamera(String defaultCamera) {
        this.defaultCamera = defaultCamera;
    }

    public void setAutoDetect(boolean autoDetect) {
        this.autoDetect = autoDetect;
    }

    public void setOnImageCapture(String onImageCapture) {
        this.onImageCapture = onImageCapture;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    @Override
    public String getDisplayValue(boolean getRaw) {
        String wValue = this.getValue();
        String result = wValue;
        // A blank value, null included, is returned unchanged. Otherwise the result starts empty,
        // so a parse failure yields the empty string.
        if (!CommonUtils.isBlank(wValue)) {
            result = "";
            try {
                JSONObject wVal = new JSONObject(wValue);
                JSONObject ux = null;

                if(wVal.has("ux")) {
                    // The "ux" entry is itself JSON text and is parsed a second time. For example,
                    // {"ux":"{\"msg\":\"Done\"}"} displays Done, while a value with no ux or no
                    // msg gives the empty string.
                    ux = new JSONObject(wVal.getString("ux"));
                }

                if (ux != null && ux.has("msg")) {
                    result = ux.optString("msg");
                } else {
                    result = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int getWidgetType(boolean isReadable) {
        return 23;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.face_recognition_default_text_tap_here_to_verify;
    }


}
