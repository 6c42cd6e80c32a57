/*
 * Returns a fresh JSON serializer for polylines on each call, whatever shape is passed.
 */
package serializer;

import serializer.json.PolylineJsonSerializer;
import shape.PolylineShape;

public class PolylineSerializer {
    public PolylineJsonSerializer createSerializer(PolylineShape mapShape) {
        return new PolylineJsonSerializer();
    }
}
