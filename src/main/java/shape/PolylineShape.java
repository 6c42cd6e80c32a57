package shape;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.mapshape.MapShape;
import app.mapshape.MapShapeManager;
import dialog.PolylineDialog;
import serializer.PolylineSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PolylineShape extends MapShape<Polyline> {

    public PolylineShape() {
        title = "polyline";
    }

    /**
     * Builds the actual polyline instance, adds it into map
     * and saves the reference of that into the local shape
     * object field and then returns itself.
     *
     * @return MapShape its own instance
     */
    @Override
    public MapShape createShape(GoogleMap map, MapShapeManager manager) {
        PolylineOptions POLYLINE_OPTS = new PolylineOptions();
        for (LatLng point : points) {
            POLYLINE_OPTS.add(point);
        }
        // Every point is passed through, so a single point still adds a polyline.
        shape = map.addPolyline(POLYLINE_OPTS);
        shape.setClickable(true);
        // Clears the editing markers once the real map object exists.
        clearMarkers();
        manager.addShape(shape, this);
        return this;
    }

    @Override
    public JSONObject toJson() {
        return new PolylineSerializer().createSerializer(this).toJson(this);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            shape.setColor(Color.RED);
        } else {
            shape.setColor(Color.BLACK);
        }
    }

    @Override
    public void release() {
        // Releasing twice, or releasing before createShape, does nothing.
        if (shape == null)
            return;
        clear();
        // The listener is notified after removal, with the removed polyline.
        shape.remove();
        if (listener != null)
            listener.onChanged(shape);
    }

    @Override
    public boolean isDraggable() {
        return markers.size() > 0;
    }

    @Override
    public boolean isClosed() {
        // At least two editing markers are needed to form a line.
        return markers.size() >= 2;
    }

    @Override
    public void loadFrom(Context context) {
        PolylineDialog editor = new PolylineDialog(context);
        editor.setShape(this);
        editor.show();
    }

    /**
     * Gets all points
     *
     * @return list of LatLng of the polyline
     */
    public List<LatLng> getPoints() {
        // Only valid after createShape; reads the points back from the map object.
        return shape.getPoints();
    }

    /**
     * The PolylineBuilder
     * Jsut a helper class for convenient building of the PolylineShape.
     */
    public static class PolylineBuilder {
        List<LatLng> points;
        String note;

        public PolylineBuilder() {
            points = new ArrayList<>();
        }

        public void addPoint(double lat, double lng) {
            points.add(new LatLng(lat, lng));
        }

        public PolylineShape build() {
            return new PolylineShape(this);
        }

        public void setNote(String noteStr) {
            note = noteStr;
        }
    }

    /**
     * Constructor
     *
     * @param builder builder for the PolylineShape
     */
    public PolylineShape(PolylineBuilder builder) {
        // Points are copied into the shape's own list, so later builder changes do not affect it.
        points.addAll(builder.points);
        note = builder.note;
    }
}
