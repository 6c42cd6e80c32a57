/*
 * Writes asset form objects to JSON under the fot, fost, foid and pic keys. Latitude and longitude
 * are nested under loc with full key names, the style LocationJsonParser reads first. A null list
 * gives an empty array, and the others are written in list order.
 */
package app.mapper;

import com.cysavex.Models.AssetFormObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceJsonWriter {
    public JSONArray toJsonArray(List<AssetFormObject> List) {
        JSONArray array = new JSONArray();

        if (List == null) {
            return array;
        }

        for (AssetFormObject place : List) {
            JSONObject object = toJson(place);
            if (object == null) {
                continue;
            }
            array.put(object);
        }

        return array;
    }

    public JSONObject toJson(AssetFormObject place) {
        JSONObject object = new JSONObject();
        try {
            // putOpt leaves out null values, so a place with no title has no fot key.
            object.putOpt("fot", place.getTitle());
            object.putOpt("fost", place.getSubtitle());
            object.putOpt("foid", place.getUid());
            object.putOpt("pic", place.getThumbnail());

            JSONObject location = new JSONObject();

            location.putOpt("latitude", place.getLatitude());
            location.putOpt("longitude", place.getLongitude());

            object.putOpt("loc", location);
        } catch (JSONException e) {
            // A JSON error, such as a NaN coordinate, is only logged, and the partly filled object
            // is still returned.
            e.printStackTrace();
        }
        return object;
    }
}
