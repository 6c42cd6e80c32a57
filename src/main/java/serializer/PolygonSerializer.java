/*
 * Returns a fresh JSON serializer for polygons on each call, whatever shape is passed.
 */
package serializer;

import serializer.json.PolygonJsonSerializer;
import shape.PolygonShape;

public class PolygonSerializer {
    public PolygonJsonSerializer createSerializer(PolygonShape mapShape) {
        return new PolygonJsonSerializer();
    }
}
