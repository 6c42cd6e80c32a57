package serializer.json;

import com.google.android.gms.maps.model.LatLng;

import serializer.ShapeSerializer;
import shape.MarkerShape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkerJsonSerializer implements ShapeSerializer<MarkerShape> {
    /**
     * Extracts all the properties of a MarkerShape instance,
     * pack everything into a JSONObject
     * and then returns the JSONObject.
     *
     * Example:
     * {"type":"marker","value":[{"lat":1.5,"long":2.5}],"note":"some thing"}
     *
     * @param shapeModel a MarkerShape which should be serialized
     * @return a JSONObject of all properties of a MarkerShape instance
     */
    @Override
    public JSONObject toJson(MarkerShape shapeModel) {
        JSONObject itemObject = new JSONObject();
        try {
            JSONObject latLngJson = new JSONObject();
            // Requires a shape already on the map; otherwise getPosition throws.
            LatLng latLng = shapeModel.getPosition();
            latLngJson.put("lat", latLng.latitude);
            latLngJson.put("long", latLng.longitude);
            itemObject.putOpt("type", "marker");
            JSONArray valuesJsonArray = new JSONArray();
            valuesJsonArray.put(latLngJson);
            // The single position is wrapped in an array so markers share the layout used by
            // polygons and polylines.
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
     * MarkerShape instance using the builder
     * pattern implemented inside the MarkerShape class
     * and finally returns it.
     *
     * @param jsonObject a JSONObject from which the MarkerShape will be built
     * @return a MarkerShape instance
     */
    @Override
    public MarkerShape fromJson(JSONObject jsonObject) {
        MarkerShape.MarkerBuilder shapeBuilder = new MarkerShape.MarkerBuilder();
        try {
            // Reparses the text of "value"; when the key is missing, the empty string throws and
            // the marker is built with no position.
            JSONArray borderLocArray = new JSONArray(jsonObject.optString("value"));
            for (int i = 0; i < borderLocArray.length(); i++) {
                // A non-object entry gives null and throws a NullPointerException that the catch
                // does not handle.
                JSONObject latLngJsonObject = borderLocArray.optJSONObject(i);
                // When there are several entries, the last one wins.
                shapeBuilder.setPosition(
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
