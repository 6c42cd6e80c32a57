/*
 * Tracks the shapes drawn on a GoogleMap, keyed by the map object each one wraps. It answers the
 * map's marker, polyline and polygon clicks by clearing every selection and reporting the clicked
 * shape to a select listener. The insertion order of the LinkedHashMap acts as a stack:
 * hideLastShape moves the newest shape to hiddenShapes and releases it, and restoreShape brings
 * back the most recently hidden one and redraws it. getCameraUpdate frames all shape points, or
 * the saved location when there are none.
 */
package app.mapshape;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import app.core.settings.LocationPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapShapeManager implements GoogleMap.OnPolylineClickListener, GoogleMap.OnPolygonClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Keys are the Marker, Polyline or Polygon objects passed to addShape, so a click lookup
     * succeeds only when the clicked object is that exact key.
     */
    private LinkedHashMap<Object, MapShape> shapes = new LinkedHashMap<>();
    private LinkedHashMap<Object, MapShape> hiddenShapes = new LinkedHashMap<>();
    private ShapeSelectListener selectListener;
    private MarkerClickListener shapeClickListener;
    /**
     * This zoom level is used only when there are no points to frame.
     */
    private float defaultZoom = 15;

    public void addShape(Object shape, MapShape mapShape) {
        shapes.put(shape, mapShape);
    }

    private void deselectAll() {
        for (Map.Entry<Object, MapShape> entry : shapes.entrySet()) {
            entry.getValue().setSelected(false);
        }
    }

    public CameraUpdate getCameraUpdate() {
        List<MapShape> shapes = getShapes();
        List<LatLng> allPoints = new ArrayList<>();

        for (MapShape shape : shapes) {
            allPoints.addAll(shape.points);
        }

        // With no shapes, or only empty ones, the camera centres on the stored latitude and
        // longitude at zoom 15 unless setZoom changed it. Otherwise the bounds of every point are
        // shown with 200 px padding.
        if (allPoints.size() == 0) {
            LocationPreferences locationPreferences = new LocationPreferences(Cysavex.getContext());
            return CameraUpdateFactory.newLatLngZoom(new LatLng(locationPreferences.getLatitude(), locationPreferences.getLongitude()), getZoom());
        } else {
            return CameraUpdateFactory.newLatLngBounds(boundsOf(allPoints), 200);
        }


    }

    /**
     * Walks the whole map and keeps the last entry seen, which in a LinkedHashMap is the most
     * recently inserted one; an empty map gives null.
     */
    Map.Entry<Object, MapShape> lastEntry(LinkedHashMap<Object, MapShape> shapes) {

        if (shapes.size() > 0) {
            Map.Entry<Object, MapShape> entry = shapes.entrySet().iterator().next();
            for (Map.Entry<Object, MapShape> en : shapes.entrySet()) {
                entry = en;
            }
            return entry;
        }

        return null;
    }

    public List<MapShape> getShapes() {
        List<MapShape> ret = new ArrayList<>();
        for (Map.Entry<Object, MapShape> entry : shapes.entrySet()) {
            ret.add(entry.getValue());
        }
        return ret;
    }

    public float getZoom() {
        return defaultZoom;
    }

    private void hide(Object key, MapShape shape) {
        hiddenShapes.put(key, shape);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        deselectAll();

        // Without a select listener, the click is neither reported nor forwarded, though
        // selections are still cleared.
        if (selectListener != null) {
            MapShape shape = shapes.get(marker);
            if (shape != null) {
                selectListener.onShapeSelected(shape);
            } else {
                // A marker that is not a shape key goes to the marker click listener instead.
                if (shapeClickListener != null) {
                    shapeClickListener.onMarkerClick(marker);
                }
            }

        }
        // Returning true tells the map the click was handled, so its default marker behaviour does
        // not run.
        return true;
    }

    public void restoreShape(GoogleMap map) {
        Map.Entry<Object, MapShape> entry = lastEntry(hiddenShapes);
        if (entry != null) {

            // The shape is re-added under the key it had when hidden, and then createShape redraws
            // it on the map.
            addShape(entry.getKey(), entry.getValue());
            entry.getValue().createShape(map, this);

            deleteHidden(entry.getKey());
        }
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        deselectAll();

        if (selectListener != null) {
            // If the polyline is not a registered key, the listener receives null.
            selectListener.onShapeSelected(shapes.get(polyline));
        }
    }

    public void removeShape(Object key) {
        shapes.remove(key);
    }

    @Override
    public void onPolygonClick(Polygon polygon) {
        deselectAll();
        if (selectListener != null) {
            selectListener.onShapeSelected(shapes.get(polygon));
        }
    }

    private void deleteHidden(Object key) {
        hiddenShapes.remove(key);
    }

    private static LatLngBounds boundsOf(List<LatLng> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    public void setShapeClickListener(MarkerClickListener shapeClickListener) {
        this.shapeClickListener = shapeClickListener;
    }

    public void setSelectListener(ShapeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setZoom(float zoom) {
        this.defaultZoom = zoom;
    }

    public void hideLastShape() {

        // The shape is recorded in hiddenShapes before release so that restoreShape can bring it
        // back.
        Map.Entry<Object, MapShape> entry = lastEntry(shapes);
        if (entry != null) {
            hide(entry.getKey(), entry.getValue());
            removeShape(entry.getKey());
            entry.getValue().release();
        }

    }

    public interface ShapeSelectListener {
        public void onShapeSelected(MapShape shape);
    }

    public interface MarkerClickListener {
        public void onMarkerClick(Marker marker);
    }

}
