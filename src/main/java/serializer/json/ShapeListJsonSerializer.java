package serializer.json;

import app.mapshape.MapShape;
import serializer.ShapeListSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShapeListJsonSerializer implements ShapeListSerializer {
    /**
     * Gets the JSONArray extracts information from them,
     * builds different type of MapShape depending on the type
     * of the json data
     * and finally returns the List<MapShape>.
     *
     * @param jsonArray JSONArray
     * @return a List<MapShape>
     */
    @Override
    public List<MapShape> fromJsonArray(JSONArray jsonArray) {
        List<MapShape> mapShapes = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // A non-object entry gives null, and the next line throws.
            JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
            // The type match is case-sensitive; unknown or missing types are skipped, so the
            // result can be shorter than the input.
            String type = jsonObjectItem.optString("type");
            if ("marker".equals(type)) {
                // The shapes are only built, not added to a map; createShape must run before
                // toJson or getPoints will work.
                mapShapes.add((MapShape) new MarkerJsonSerializer().fromJson(jsonObjectItem));
            } else if ("polygon".equals(type)) {
                mapShapes.add((MapShape) new PolygonJsonSerializer().fromJson(jsonObjectItem));
            } else if ("polyline".equals(type)) {
                mapShapes.add((MapShape) new PolylineJsonSerializer().fromJson(jsonObjectItem));
            }
        }
        return mapShapes;
    }

    /**
     * Gets the List<MapShape> and collects the json by
     * invoking toJson() method of MapShape for all instances
     * into a JSONArray
     * and finally returns the JSONArray.
     *
     * @param mapShapes List<MapShape>
     * @return a JSONArray of all MapShape
     */
    @Override
    public JSONArray toJsonArray(List<MapShape> mapShapes) {
        JSONArray jsonArray = new JSONArray();
        for (MapShape polyShape: mapShapes) {
            // Each shape serializes itself, so every shape must already be on the map.
            jsonArray.put(polyShape.toJson());
        }
        return jsonArray;
    }

}
