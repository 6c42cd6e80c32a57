package shape;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import app.mapshape.MapShape;
import app.mapshape.MapShapeManager;
import dialog.PolygonDialog;
import serializer.PolygonSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PolygonShape extends MapShape<Polygon> {

    public PolygonShape() {
        title = "polygon";
    }

    /**
     * Builds the actual polygon instance, adds it into map
     * and saves the reference of that into the local shape
     * object field and then returns itself.
     *
     * @return MapShape its own instance
     */
    @Override
    public MapShape createShape(GoogleMap map, MapShapeManager manager) {
        PolygonOptions polylineOptions = new PolygonOptions();
        for (LatLng point : points) {
            polylineOptions.add(point);
        }
        // Every point is passed through, so fewer than three points still adds a degenerate
        // polygon.
        shape = map.addPolygon(polylineOptions);
        shape.setClickable(true);
        // Clears the editing markers once the real map object exists.
        clearMarkers();
        manager.addShape(shape, this);
        return this;
    }

    @Override
    public JSONObject toJson() {
        return new PolygonSerializer().createSerializer(this).toJson(this);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            // Passes a resolved ARGB colour value.
            shape.setStrokeColor(Color.RED);
        } else {
            shape.setStrokeColor(Color.BLACK);
        }
    }

    @Override
    public void release() {
        // Releasing twice, or releasing before createShape, does nothing.
        if (shape == null)
            return;
        clear();
        // The listener is notified after removal, with the removed polygon.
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
        // At least three editing markers are needed to enclose an area.
        return markers.size() >= 3;
    }

    @Override
    public void loadFrom(Context context) {
        PolygonDialog editor = new PolygonDialog(context);
        editor.setShape(this);
        editor.show();
    }

    /**
     * Gets all points
     *
     * @return list of LatLng of the polygon
     */
    public List<LatLng> getPoints() {
        // Only valid after createShape; reads the points back from the map object.
        return shape.getPoints();
    }

    /**
     * The PolygonBuilder
     * Jsut a helper class for convenient building of the PolygonShape.
     */
    public static class PolygonBuilder {
        List<LatLng> points;
        String note;

        public PolygonBuilder() {
            points = new ArrayList<>();
        }

        public void addPoint(double lat, double lng) {
            points.add(new LatLng(lat, lng));
        }

        public PolygonShape build() {
            return new PolygonShape(this);
        }

        public void setNote(String noteStr) {
            note = noteStr;
        }
    }

    /**
     * Constructor
     *
     * @param builder builder for the PolygonShape
     */
    private PolygonShape(PolygonBuilder builder) {
        // Points are copied into the shape's own list, so later builder changes do not affect it.
        points.addAll(builder.points);
        note = builder.note;
    }
}
