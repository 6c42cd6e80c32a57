/*
 * Contract for converting one shape model to a JSON object and back.
 */
package serializer;

import org.json.JSONObject;

public interface ShapeSerializer<SHAPE_MODEL> {

    JSONObject toJson(SHAPE_MODEL shapeModel);

    SHAPE_MODEL fromJson(JSONObject jsonObject);
}
