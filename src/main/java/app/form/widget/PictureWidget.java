/*
 * Models a photo field whose definition is read into camera and display options and whose value is
 * a JSON array of captured media. The constructor passes the recognized keys to setters. Of these,
 * only the annotation, camera, timestamp, browsing, iaa and compact-mode setters keep anything.
 * getHtml turns the first stored item into an HTML img tag.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureWidget extends BaseWidget implements Serializable {

    private String caption;
    private String annotation;
    private boolean iaa = false;
    private String defaultCamera;
    /**
     * Field initializers are the defaults used when a key is absent: compact mode and browsing on,
     * iaa off and, through the Java default, no timestamp.
     */
    private boolean compactMode = true;
    private boolean addTimeStamp;
    private boolean allowBrowsing = true;

    public PictureWidget(JSONObject item) {
        super(item);

        // A JSONException from any getString below stops the remaining reads, leaving the later
        // flags at their defaults and defaultCamera null instead of back.
        try {
            if (item.has("auto_resize")) {
                setAutoResize(item.getString("auto_resize"));
            }

            if (item.has("min_number")) {
                setMinNumber(item.getString("min_number"));
            }

            if (item.has("max_number")) {
                setMaxNumber(item.getString("max_number"));
            }

            if (item.has("keep_aspect_ratio")) {
                setKeepAspectRatio(item.getString("keep_aspect_ratio"));
            }

            if (item.has("allow_annotation")) {
                setAnnotation(item.getString("allow_annotation"));
            }

            if (item.has("allow_selection")) {
                setAllowSelection(item.getString("allow_selection"));
            }

            if (item.has("auto_width")) {
                setAutoWidth(item.getString("auto_width"));
            }

            if (item.has("auto_height")) {
                setAutoHeight(item.getString("auto_height"));
            }

            if (item.has("allow_capture")) {
                setAllowCapture(item.getString("allow_capture"));
            }

            if (item.has("allow_crop")) {
                setAllowCrop(item.getString("allow_crop"));
            }

            if (item.has("iaa")) {
                setIaa(item.optBoolean("iaa", false));
            }

            if (item.has("compact_mode")) {
                setCompactMode(item.optBoolean("compact_mode", true));
            }

            if (item.has("add_time_stamp_on_photo")) {
                // These are numeric switches: add_time_stamp_on_photo of 1 turns timestamps on,
                // and allow_browsing stays on only when it is 1, so a value of 2 turns it off.
                setAddTimeStamp(item.optInt("add_time_stamp_on_photo", 2) == 1);
            }

            if (item.has("allow_browsing")) {
                setAllowBrowsing(item.optInt("allow_browsing", 1) == 1);
            }

            // The camera key is read as defaultCamera, not in snake case, and defaults to back.
            setDefaultCamera(item.optString("defaultCamera", "back"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getAnnotation() {
        return annotation;
    }


    public String getDefaultCamera() {
        return defaultCamera;
    }

    public boolean getAddTimeStamp() {
        return addTimeStamp;
    }

    public boolean getAllowBrowsing() {
        return allowBrowsing;
    }

    public String getCaption() {
        return caption;
    }

    public boolean getIaa() {
        return iaa;
    }

    public boolean getCompactMode() {
        return compactMode;
    }

    public void setAddTimeStamp(boolean addTimeStamp) {
        this.addTimeStamp = addTimeStamp;
    }

    public void setAllowBrowsing(boolean allowBrowsing) {
        this.allowBrowsing = allowBrowsing;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public void setIaa(boolean iaa) {
        this.iaa = iaa;
    }

    public void setDefaultCamera(String defaultCamera) {
        this.defaultCamera = defaultCamera;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }


    public void setAutoResize(String autoResize) {

    }

    public void setMinNumber(String minNumber) {

    }

    public void setMaxNumber(String maxNumber) {

    }

    public void setKeepAspectRatio(String keepAspectRatio) {

    }

    public void setAllowSelection(String allowSelection) {

    }

    public void setAutoWidth(String autoWidth) {

    }

    public void setAutoHeight(String autoHeight) {

    }

    public void setAllowCapture(String allowCapture) {

    }

    public void setAllowCrop(String allowCrop) {

    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvPromptWidgetCaptureGPS;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_camera;
    }

    @Override
    public int getWidgetType(boolean withHeader) {
        return 4;
    }


    /**
     * Only the first media item is rendered, as an img element that fills its container and whose
     * src is that item's file path. A value that fails to parse, or holds no items, gives the
     * fixed message instead.
     */
    @Override
    public String getHtml() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null && jsonArray.length() > 0) {
            List<MediaItem> uriList = MediaItem.fromJsonArray(jsonArray);
            if (uriList != null && uriList.size() > 0) {
                String filePath = uriList.get(0).getFilePath();

                org.jsoup.nodes.Attributes imageTag = new org.jsoup.nodes.Attributes();
                imageTag.put("class", "img-reposnsive");
                imageTag.put("src", filePath);
                imageTag.put("onerror", "");
                imageTag.put("style", "width: 100%;height:100%");

                // jsoup builds the element from the attributes above with an empty base URI, and
                // toString writes it out as HTML.
                org.jsoup.nodes.Element element = new org.jsoup.nodes.Element(org.jsoup.parser.Tag.valueOf("img"), "", imageTag);
                return element.toString();
            }
        }
        return "No pictures captured!";
    }
}
