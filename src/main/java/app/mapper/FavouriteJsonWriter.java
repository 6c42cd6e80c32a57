/*
 * Serializes routes into JSON objects under the short keys fot, fost, foid and pic, with a nested
 * loc object, and collects them into an array in list order. A null list gives an empty array.
 */
package app.mapper;

import app.model.Route;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteJsonWriter {

    public JSONArray toJsonArray(List<Route> routes) {
        JSONArray array = new JSONArray();        

        if (routes == null) {
            return array;
        }

        for (Route route : routes) {
            JSONObject object = toJson(route);
            if (object == null) {
                continue;
            }
            array.put(object);
        }

        return array;
    }

    public JSONObject toJson(Route route) {
        JSONObject object = new JSONObject();
        try {
            // putOpt skips null values, so a route with no title gets no fot key rather than a
            // null entry.
            object.putOpt("fot", route.getTitle());
            object.putOpt("fost", route.getDescription());
            object.putOpt("foid", route.getName());
            object.putOpt("pic", route.getImagePath());

            JSONObject location = new JSONObject();

            // The route and its metrics must be non-null, because both are dereferenced without a
            // check.
            Route.Metrics metrics = route.getMetrics();
            location.putOpt("lat", metrics.getLength());
            location.putOpt("long", metrics.getLength());

            object.putOpt("loc", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
