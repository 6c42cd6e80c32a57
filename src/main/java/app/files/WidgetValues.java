/*
 * Holds the owner interface for media values and a helper that marks every image in an
 * image-capture value so it is copied rather than transferred again.
 */
package app.files;

import org.json.JSONArray;
import org.json.JSONException;

public class WidgetValues {

    /**
     * Owner of media values; see app.files.WidgetMarker.
     */
    public interface WidgetMarker {
    }

    /**
     * Copying an image value into another record: each image gets "make_media_copy", so the copy
     * refers to the source's file and the sync sends it as a copied file instead of uploading or
     * downloading it again. Other widget types, blank and non-array values are returned as they
     * are.
     */
    public static String applyMakeMediaCopy(String widgetType, String value) {
        if (!"imagecapture-widget".equals(widgetType) || value == null || value.trim().isEmpty()) {
            return value;
        }
        try {
            // If the text is not a JSON array, or any item is not an object, the original string
            // comes back unchanged, with no partial marks.
            JSONArray images = new JSONArray(value);
            for (int i = 0; i < images.length(); i++) {
                images.getJSONObject(i).put("make_media_copy", true);
            }
            return images.toString();
        } catch (JSONException e) {
            return value;
        }
    }
}
