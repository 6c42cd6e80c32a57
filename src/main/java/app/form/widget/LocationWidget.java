/*
 * Holds a location-capture form field whose value is a JSON array of map entries or a point
 * string, read according to the capture mode taken from "capture_type". getHtml looks for marker
 * entries and builds an HTML img tag that requests a static map image centred on one.
 * getDisplayValue reports a shape count in manual mode and latitude and longitude otherwise, while
 * isEmpty checks the array length in on-tap mode and pointCount in the others. Outside code sets
 * pointCount and the status, accuracy, address and note texts, and getDisplayValue also fills
 * pointCount from the value in manual mode.
 */
package app.form.widget;

import com.cysavex.R;
import com.cysavex.location.LocationUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

import app.validation.form.RequiredFieldValidator;

public class LocationWidget extends BaseWidget implements Serializable {
    /**
     * Overwritten from the current value on every getLocation call, so it is only up to date right
     * after that call.
     */
    private GeoPoint location;
    private String captureMode;
    private String statusText;
    private String accuracyText;
    private String addressText;
    private String noteText;
    /**
     * Starts at 0; in the non-on-tap modes, isEmpty depends on it having been set through
     * setPointCount or by getDisplayValue in manual mode.
     */
    private int pointCount;

    public LocationWidget(JSONObject markup) {
        super(markup);
        // captureMode is read from capture_type; a missing key yields an empty string.
        setCaptureMode(markup.optString("capture_type"));
        formatter = new RequiredFieldValidator();
        // The initial point is parsed from the markup's "value", which is "" when the key is
        // missing.
        setLocation(new GeoPoint(markup.optString("value")));
    }

    @Override
    public String getHtml() {
        GeoPoint geoPoint = new GeoPoint();
        JSONArray jsonArray = null;
        // An unparsable value prints the exception and leaves jsonArray null, which leads to the
        // "No location data entered!" text.
        try {
            jsonArray = new JSONArray(getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null && jsonArray.length() > 0) {
            // The last marker entry determines the map centre
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject entry = jsonArray.getJSONObject(i);
                    if (entry.getString("type").equals("marker")) {
                        // Only the first object in the marker's "value" array is used, read from
                        // its "lat" and "long" keys.
                        geoPoint.setLatitude(entry.getJSONArray("value").getJSONObject(0).getDouble("lat"));
                        geoPoint.setLongitude(entry.getJSONArray("value").getJSONObject(0).getDouble("long"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            return "No location data entered!";
        }

        // The same coordinates are used twice, as the map centre and as the single red marker; %7C
        // is the URL-encoded "|" that separates the marker style from its position.
        String imageUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" + geoPoint.getLatitude() + "," + geoPoint.getLongitude()
                + "&zoom=13&size=800x200&markers=color:red%7C" + geoPoint.getLatitude() + "," + geoPoint.getLongitude()
                + "&key=YOUR_GOOGLE_MAPS_API_KEY&scale=2";

        Attributes attributes = new Attributes();
        attributes.put("class", "img-reposnsive");
        attributes.put("src", imageUrl);
        attributes.put("width", "100%");
        attributes.put("height", "100%");
        Element img = new Element(Tag.valueOf("img"), "", attributes);
        return img.toString();

    }

    @Override
    public String getMode() {
        // The mode goes through the enum, so an unknown capture_type string is reported as
        // "manual".
        return getCaptureMode().value;
    }

    @Override
    public int getWidgetType(boolean previewMode) {
        return 3;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_location;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvPromptWidgetCaptureGPS;
    }

    public GeoPoint getLocation() {
        // Re-parses getValue on each call, so the returned point reflects the value at that
        // moment.
        setLocation(new GeoPoint(getValue()));
        return location;
    }

    public LocationCaptureMode getCaptureMode() {
        return LocationCaptureMode.fromValue(captureMode);
    }

    public String getStatusText() {
        return statusText;
    }

    public String getAccuracyText() {
        return accuracyText;
    }

    public String getAddressText() {
        return addressText;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public void setCaptureMode(String captureMode) {
        this.captureMode = captureMode;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setAccuracyText(String accuracyText) {
        this.accuracyText = accuracyText;
    }

    public void setAddressText(String addressText) {
        this.addressText = addressText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    @Override
    public boolean isEmpty() {
        // In on-tap mode, the field is empty only when the value is an empty array, and an
        // unparsable value also counts as empty; the other modes count as empty while pointCount
        // is 0 or less.
        if (getCaptureMode().equals(LocationCaptureMode.ON_TAP)) {
            try {
                JSONArray arr = new JSONArray(getValue());
                return arr.length() == 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else
            return pointCount <= 0;
    }

    @Override
    public String getDisplayValue(boolean previewMode) {

        // This compares the raw captureMode string, so an unknown mode, which getCaptureMode maps
        // to MANUAL, takes the latitude and longitude branch here.
        if (LocationCaptureMode.MANUAL.value.equals(captureMode)) {
            // Counts the array entries only while pointCount is 0; once the count is non-zero,
            // later changes to the value do not refresh it.
            if (pointCount == 0) {
                try {
                    setPointCount(new JSONArray(getValue()).length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Examples: 1 entry gives "1 shape captured", 3 entries give "3 shapes captured", and
            // 0 entries give "".
            if (pointCount == 1) {
                return "1 shape captured";
            } else if (pointCount >= 2) {
                return pointCount + " shapes captured";
            } else
                return "";
        } else {
            GeoPoint location = LocationUtils.getPoint(getValue());

            if (location == null) {
                // A null from LocationUtils.getPoint, meaning no point could be parsed, shows the
                // tap prompt.
                return "Tap here";
            } else {
                return "Latitude:" + location.getLatitude() + "\n" + "Longitude:" + location.getLongitude();
            }
        }
    }

    public enum LocationCaptureMode {
        MANUAL("manual"),
        ON_TAP("ontap"),
        ON_SUBMIT("onsubmit");

        public String value;

        LocationCaptureMode(String value) {
            this.value = value;
        }

        // Unknown modes fall back to MANUAL
        public static LocationCaptureMode fromValue(String mode) {
            LocationCaptureMode result = MANUAL;

            // A switch on a null String throws NullPointerException; the constructor's optString
            // never passes null, but setCaptureMode(null) followed by getCaptureMode would throw.
            switch (mode) {
                case "manual":
                    result = MANUAL;
                    break;

                case "ontap":
                    result = ON_TAP;
                    break;

                case "onsubmit":
                    result = ON_SUBMIT;
                    break;
            }

            return result;
        }
    }
}
