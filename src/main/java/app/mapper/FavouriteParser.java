/*
 * Reads routes back from JSON objects that use the fot, fost, foid and pic keys; the nested loc
 * object is not read. A null object gives null, which parseFavourites drops, and a null array
 * gives an empty list.
 */
package app.mapper;

import app.model.Route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteParser {


    public Route parseFavourite(JSONObject object) {
        Route route;

        if (object == null) {
            return null;
        }

        route = new Route();
        // Missing keys are read through optString, so absent fields become empty strings and never
        // null.
        route.setTitle(object.optString("fot"));
        route.setDescription(object.optString("fost"));
        route.setName(object.optString("foid"));
        route.setImagePath(object.optString("pic"));

        return route;
    }

    public List<Route> parseFavourites(JSONArray array) {
        List<Route> routes = new ArrayList<>();

        if (array == null) {
            return routes;
        }

        for (int i = 0; i < array.length(); i++) {
            Route route;
            // optJSONObject returns null for an entry that is not an object, which parseFavourite
            // turns into null and the loop skips.
            route = parseFavourite(array.optJSONObject(i));
            if (route != null) {
                routes.add(route);
            }
        }

        return routes;
    }
}
