/*
 * Serializable latitude/longitude pair that can be built from a stored JSON string and written
 * back as a JSON object with "lat" and "long" keys.
 */
package app.form.widget;

import app.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoPoint implements Serializable {
    double latitude, longitude;

    /**
     * Accepts two shapes. One is an array such as [{"value":[{"lat":1.5,"long":2.5}]}], read from
     * the first "value" entry of the first element. The other is a plain object such as
     * {"lat":1.5,"long":2.5}. A parse failure or missing key is logged, and any coordinate not yet
     * set stays at 0.0.
     */
    public GeoPoint(String value) {
        JSONArray jsonCords = new JSONArray();
        JSONObject jsonLatLng;
        try {
            if (CommonUtils.isValidJsonArray(value)) {
                jsonCords = new JSONArray(value);
                jsonLatLng = jsonCords.getJSONObject(0).getJSONArray("value").getJSONObject(0);
            } else {
                jsonLatLng = new JSONObject(value);
            }
            setLatitude(jsonLatLng.getDouble("lat"));
            setLongitude(jsonLatLng.getDouble("long"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the plain-object shape, so its output can be passed back into the constructor.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("lat", getLatitude());
            object.put("long", getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Both coordinates stay 0.0 until set.
     */
    public GeoPoint() {
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
