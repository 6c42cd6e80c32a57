package shape;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.mapshape.MapShape;
import app.mapshape.MapShapeManager;
import dialog.MarkerDialog;
import serializer.MarkerSerializer;

import org.json.JSONObject;

public class MarkerShape extends MapShape<Marker> {

    public MarkerShape() {
        title = "marker";
    }

    /**
     * Builds the actual marker instance, adds it into map
     * and saves the reference of that into the local shape
     * object field and then returns itself.
     *
     * @return MapShape its own instance
     */
    @Override
    public MapShape createShape(GoogleMap map, MapShapeManager manager) {
        MarkerOptions markerOptions = new MarkerOptions();
        // Only the first point is used. With no points nothing is added, and a null shape is
        // passed to the manager.
        if (points.size() >= 1) {
            markerOptions.position(points.get(0));
            shape = map.addMarker(markerOptions);
        }
        // Clears the editing markers once the real map object exists.
        clearMarkers();
        manager.addShape(shape, this);
        return this;
    }

    @Override
    public JSONObject toJson() {
        return new MarkerSerializer().createSerializer(this).toJson(this);
    }

    @Override
    public void setSelected(boolean selected) {
        // Nothing to do here by default
    }

    @Override
    public void release() {
        // Releasing twice, or releasing before createShape, does nothing.
        if (shape == null)
            return;
        clear();
        // The listener is notified after the marker leaves the map.
        shape.remove();
        if (listener != null)
            listener.onChanged(shape);
    }

    @Override
    public boolean isDraggable() {
        // Draggable and closed only while editing markers exist, which createShape clears.
        return markers.size() > 0;
    }

    @Override
    public boolean isClosed() {
        return markers.size() > 0;
    }

    @Override
    public void loadFrom(Context context) {
        MarkerDialog editor = new MarkerDialog(context);
        editor.setShape(this);
        editor.show();
    }

    /**
     * Gets position
     *
     * @return LatLng of the marker
     */
    public LatLng getPosition() {
        // Throws if createShape never added a marker.
        return shape.getPosition();
    }

    /**
     * The MarkerBuilder
     * Jsut a helper class for convenient building of the MarkerShape.
     */
    public static class MarkerBuilder {
        LatLng position;
        String note;

        public void setPosition(double lat, double lng) {
            position = new LatLng(lat, lng);
        }

        public MarkerShape build() {
            return new MarkerShape(this);
        }

        public void setNote(String noteStr) {
            note = noteStr;
        }
    }

    /**
     * Constructor
     *
     * @param builder builder for the MarkerShape
     */
    public MarkerShape(MarkerBuilder builder) {
        // A builder with no position adds a null point, and createShape will then place a marker
        // at null.
        points.add(builder.position);
        note = builder.note;
    }

}
