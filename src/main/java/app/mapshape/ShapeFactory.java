/*
 * Maps a chosen shape id to a new shape object. Any unknown id falls back to a marker, so create
 * never returns null.
 */
package app.mapshape;

import com.cysavex.R;

import shape.MarkerShape;
import shape.PolygonShape;
import shape.PolylineShape;

public class ShapeFactory {

    public MapShape create(int shapeId) {
        MapShape ret = null;

        switch (shapeId) {

            case R.id.point:
                ret = new MarkerShape();
                break;
            case R.id.polyline:
                ret = new PolylineShape();
                break;
            case R.id.polygon:
                ret = new PolygonShape();
                break;
            default:
                ret = new MarkerShape();
                break;
        }

        return ret;
    }

}
