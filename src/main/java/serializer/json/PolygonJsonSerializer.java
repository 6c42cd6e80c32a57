package serializer.json;

import com.google.android.gms.maps.model.LatLng;

import serializer.ShapeSerializer;
import shape.PolygonShape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolygonJsonSerializer implements ShapeSerializer<PolygonShape> {
    /**
     * Extracts all the properties of a PolygonShape instance,
     * pack everything into a JSONObject
     * and then returns the JSONObject.
     *
     * Example:
     * {"type":"polygon","value":[{"lat":1.5,"long":2.5},{"lat":1.6,"long":2.4},{"lat":1.7,"long":2.6}],"note":"some thing"}
     *
     * @param shapeModel a PolygonShape which should be serialized
     * @return a JSONObject of all properties of a PolygonShape instance
     */
    @Override
    public JSONObject toJson(PolygonShape shapeModel) {
        JSONObject itemObject = new JSONObject();
        try {
            JSONArray valuesJsonArray = new JSONArray();
            // Requires a shape already on the map; otherwise getPoints throws.
            for (LatLng latLng: shapeModel.getPoints()) {
                JSONObject latLngJson = new JSONObject();
                latLngJson.put("lat", latLng.latitude);
                latLngJson.put("long", latLng.longitude);
                // Point order is kept, which matters for the polygon outline.
                valuesJsonArray.put(latLngJson);
            }
            itemObject.putOpt("type", "polygon");
            itemObject.putOpt("value", valuesJsonArray);
            // putOpt leaves out the key when the note is null.
            itemObject.putOpt("note", shapeModel.getNote());
        } catch (JSONException e) {
            // After a failure, the partly filled object is still returned.
            e.printStackTrace();
        }
        return itemObject;
    }

    /**
     * Checks the json to get all the necessary data from it.
     * After collecting the data it builds the
     * PolygonShape instance using the builder
     * pattern implemented inside the PolygonShape class
     * and finally returns it.
     *
     * @param jsonObject a JSONObject from which the PolygonShape will be built
     * @return a PolygonShape instance
     */
    @Override
    public PolygonShape fromJson(JSONObject jsonObject) {
        PolygonShape.PolygonBuilder shapeBuilder = new PolygonShape.PolygonBuilder();
        try {
            // Reparses the text of "value"; when the key is missing, the empty string throws and
            // the polygon is built with no points.
            JSONArray borderLocArray = new JSONArray(jsonObject.optString("value"));
            for (int i = 0; i < borderLocArray.length(); i++) {
                // A non-object entry gives null and throws a NullPointerException that the catch
                // does not handle.
                JSONObject latLngJsonObject = borderLocArray.optJSONObject(i);
                // Missing coordinates default to 0.
                shapeBuilder.addPoint(
                        latLngJsonObject.optDouble("lat", 0),
                        latLngJsonObject.optDouble("long", 0)
                );
            }
            // A missing note becomes an empty string, not null.
            shapeBuilder.setNote(jsonObject.optString("note", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shapeBuilder.build();
    }

}
