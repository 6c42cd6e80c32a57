package geofence;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class FenceFactory {
    private JSONObject json;
    /**
     * Lazily created with no synchronization, so the singleton holds only if getInstance is called
     * from one thread.
     */
    private static FenceFactory instance;

    /**
     * Gets instance
     *
     * @return FenceFactory instance
     */
    public static FenceFactory getInstance() {
        if (instance == null) {
            instance = new FenceFactory();
        }
        return instance;
    }

    /**
     * Builds a Fence instance and injects data
     * to it and finally returns it.
     *
     * @return a Fence instance
     */
    public Fence buildFence() {
        CircleFence fence = null;
        if (json != null) {
            try {
                // A missing or non-integer radius throws and leaves the result null.
                int radius = json.getInt("radius");
                // A missing or non-object "centre_loc" throws and leaves the result null.
                JSONObject centreLoc = json.getJSONObject("centre_loc");
                // Missing lat or "long" keys default to 0.
                double lat = centreLoc.optDouble("lat", 0);
                double lng = centreLoc.optDouble("long", 0);
                fence = new CircleFence();
                fence.setRadius(radius);
                fence.setCenter(new LatLng(lat, lng));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null when no JSON is set or parsing failed.
        return fence;
    }

    /**
     * Returns this so a call to buildFence can be chained; the JSON stays set for later builds.
     */
    public FenceFactory setJson(JSONObject json) {
        this.json = json;
        return this;
    }
}
