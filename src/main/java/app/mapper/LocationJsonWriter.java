/*
 * Writes Location objects to JSON under the fot, fost, foid and pic keys. Coordinates are nested
 * under loc as latitude and longitude, the style LocationJsonParser checks for first. A null list
 * gives an empty array, and the other locations are written in list order.
 */
package app.mapper;

import app.model.Location;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationJsonWriter {
    public JSONArray toJsonArray(List<Location> locationList) {
        JSONArray array = new JSONArray();

        if (locationList == null) {
            return array;
        }

        for (Location location : locationList) {
            JSONObject object = toJson(location);
            if (object == null) {
                continue;
            }
            array.put(object);
        }
        return array;
    }

    public JSONObject toJson(Location location) {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("fot", location.getTitle());
            object.putOpt("fost", location.getAddress());
            object.putOpt("foid", location.getName());
            object.putOpt("pic", location.getDisplayPath());

            JSONObject loc = new JSONObject();
            Location.Coordinates coordinates = location.getCoordinates();
            
            // The location and its coordinates must be non-null, because both are dereferenced
            // without checks.
            loc.putOpt("latitude", coordinates.getLatitude());
            loc.putOpt("longitude", coordinates.getLongitude());

            object.putOpt("loc", loc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
