/*
 * Serializable record of one captured image: file name and local path, annotations, date,
 * coordinates, optional dimensions and a copy flag. It is built from stored JSON, either one item
 * at a time or a whole array at once, and written back with toJson. Each instance gets a random
 * UUID, and equality compares only those ids.
 */
package app.form.widget;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.custom.imageannotation.Annotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItem implements Serializable {
    private String imageUrl;
    String fileName;
    List<Annotation> annotations;
    String date;
    String filePath;
    double latitude;
    double longitude;
    /**
     * Each instance gets a fresh random id, including items rebuilt from JSON, so two items parsed
     * from the same JSON are not equal.
     */
    String uuid = UUID.randomUUID().toString();
    /**
     * Null until setDimensions is called.
     */
    private Size dimensions;
    private boolean makeMediaCopy;

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return uuid;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean equals(Object obj) {
        // Also false for null, because instanceof fails on null.
        if (!(obj instanceof MediaItem)) return false;
        MediaItem item = (MediaItem) obj;
        return item.getId().equals(uuid);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // mediaType is always written as 0.
            json.put("mediaType", 0);
            json.put("annotations", Annotation.listToJson(getAnnotations()));
            // The file name goes under both "image" and "name". imageUrl is not written, so an
            // item rebuilt from this JSON gets the file name as its imageUrl.
            json.put("image", getFileName());
            json.put("name", getFileName());
            json.put("date", getDate());
            json.put("lat", getLatitude());
            json.put("long", getLongitude());
            json.put("make_media_copy", isMakeMediaCopy());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getFileName() {
        return fileName;
    }

    public Size getDimensions() {
        return dimensions;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isMakeMediaCopy() {
        return makeMediaCopy;
    }

    public void updateDimensions(float width, float height) {

    }

    public void setAnnotations(List<Annotation> annotations) {
        this.annotations = annotations;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDimensions(float width, float height) {
        dimensions = new Size(width, height);
    }

    public void setMakeMediaCopy(boolean makeMediaCopy) {
        this.makeMediaCopy = makeMediaCopy;
    }

    public MediaItem() {

    }

    public MediaItem(JSONObject object) {
        try {
            // A missing "name", "annotations", "lat" or "long" throws and is logged, leaving that
            // field and every later one unset.
            setFileName(object.getString("name"));
            // The path is derived from the storage directory and the name, not read from the JSON.
            setFilePath(Cysavex.getStorageDirectory() + "/" + getFileName());
            setAnnotations(Annotation.listFromJson(object.getJSONArray("annotations")));
            setLatitude(object.getDouble("lat"));
            setLongitude(object.getDouble("long"));
            imageUrl = object.optString("image");
            // Without this key the flag stays false.
            if (object.has("make_media_copy")) {
                setMakeMediaCopy(object.optBoolean("make_media_copy"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<MediaItem> fromJsonArray(JSONArray jsonArray) {
        List<MediaItem> items = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry's own missing keys are handled inside the MediaItem constructor. An
                // entry that is not an object throws here and ends the loop, so the list holds
                // only the items before it.
                items.add(new MediaItem(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Inner, non-static class, so each Size keeps a reference to its MediaItem, which is
     * serialized along with it.
     */
    public class Size implements Serializable {
        public float width;
        public float height;

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
