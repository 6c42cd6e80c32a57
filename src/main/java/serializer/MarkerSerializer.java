/*
 * Returns a fresh JSON serializer for markers on each call, whatever shape is passed.
 */
package serializer;

import serializer.json.MarkerJsonSerializer;
import shape.MarkerShape;

public class MarkerSerializer {
    public MarkerJsonSerializer createSerializer(MarkerShape mapShape) {
        return new MarkerJsonSerializer();
    }
}
