/*
 * Reads Location objects from JSON using the fot, fost, foid and pic keys plus a nested loc
 * object. It accepts both coordinate styles written in this package: latitude/longitude from
 * LocationJsonWriter and lat/long from FavouriteJsonWriter. parseLocations parses each array entry
 * in order into a list.
 */
package app.mapper;

import app.model.Location;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationJsonParser {
    /**
     * object must not be null, because it is read without a check. parseLocations passes array
     * entries that are not objects straight in as null.
     */
    public Location parseLocation(JSONObject object) {
        Location location = new Location();

        location.setTitle(object.optString("fot"));
        location.setAddress(object.optString("fost"));
        location.setName(object.optString("foid"));
        location.setDisplayPath(object.optString("pic"));

        JSONObject loc = object.optJSONObject("loc");
        Location.Coordinates coordinates = location.getCoordinates();
        if (loc != null) {
            // The presence of latitude decides which key style is used. A missing longitude then
            // reads as NaN, since optDouble defaults to NaN.
            if (loc.has("latitude")) {
                coordinates.setLatitude(loc.optDouble("latitude"));
                coordinates.setLongitude(loc.optDouble("longitude"));
            } else {
                coordinates.setLatitude(loc.optDouble("lat"));
                coordinates.setLongitude(loc.optDouble("long"));
            }
        }
        
        location.onDisplayPathChanged(object.optString("geofence", ""));

        // The coordinates are edited on the object returned by getCoordinates and then set back on
        // the location.
        location.setCoordinates(coordinates);

        return location;
    }

    public List<Location> parseLocations(JSONArray array) {
        List<Location> list = new ArrayList<>();
        if (array == null) {
            return list;
        }

        for (int i = 0; i < array.length(); i++) {
            Location location;
            location = parseLocation(array.optJSONObject(i));
            if (location != null) {
                list.add(location);
            }
        }

        return list;
    }
}
