/*
 * Contract for converting a whole list of map shapes to and from one JSON array.
 */
package serializer;

import app.mapshape.MapShape;

import java.util.List;

import org.json.JSONArray;

public interface ShapeListSerializer {
    JSONArray toJsonArray(List<MapShape> mapShapes);

    List<MapShape> fromJsonArray(JSONArray jsonArray);
}
