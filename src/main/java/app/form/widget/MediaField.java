/*
 * Widget for static media content, configured by a media reference, a height and a content url,
 * all kept as strings. It reports widget type 12 and renders "NA" in HTML output.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaField extends BaseWidget implements Serializable {

    private String height;
    private String contentUrl;
    private String staticMedia;

    public MediaField(JSONObject object) {
        super(object);

        // All reads share one try block in this order. A missing "staticmedia" skips every later
        // setting, and a missing "height" skips show_prompt and the content url. show_prompt
        // itself falls back to 2 when absent.
        try {
            setStaticMedia(object.getString("staticmedia"));
            setHeight(object.getString("height"));
            setShowPrompt(object.optInt("show_prompt", 2));
            setContentUrl(object.getString("content_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getHeight() {
        return height;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getStaticMedia() {
        return staticMedia;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setStaticMedia(String staticMedia) {
        this.staticMedia = staticMedia;
    }

    @Override
    public String getHtml() {
        return "NA";
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvStaticMediaText;
    }

    @Override
    public int getWidgetType(boolean isMainForm) {
        return 12;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_video_player_placeholder;
    }
}
