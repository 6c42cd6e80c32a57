/*
 * Base for a drawable map shape that keeps its vertices as draggable markers on a GoogleMap plus a
 * parallel list of their positions. Subclasses wrap the concrete map object in shape and add
 * drawing, selection, JSON export and loading. The info dialog reads the editable and visible
 * flags.
 */
package app.mapshape;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class MapShape<SHAPE> {

    protected SHAPE shape;
    protected List<Marker> markers = new ArrayList<>();
    /**
     * addMarker keeps this list index-aligned with markers. After markers are dragged, syncPoints
     * must run to bring the positions back in step.
     */
    protected List<LatLng> points = new ArrayList<>();
    protected String title, note;
    protected boolean editable = true;
    protected boolean visible = true;

    protected Callback listener;

    public abstract MapShape createShape(GoogleMap map, MapShapeManager shapeManager);

    public Marker addMarker(GoogleMap map, LatLng point){
        MarkerOptions option = new MarkerOptions();
        option.position(point);
        option.draggable(true);
        Marker mark = map.addMarker(option);
        markers.add(mark);
        points.add(point);
        return mark;
    }

    public void clear(){
        for(Marker mark : markers){
            mark.remove();
        }
        markers.clear();
        points.clear();
    }

    /**
     * Unlike clear, this keeps the points list, so the shape's vertices survive the markers being
     * removed from the map.
     */
    protected void clearMarkers(){
        for(Marker mark : markers){
            mark.remove();
        }
        markers.clear();
    }

    public abstract JSONObject toJson();

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public abstract void release();

    public abstract void setSelected(boolean selected);

    public abstract boolean isDraggable();

    public boolean isEditable() {
        return editable;
    }

    public abstract boolean isClosed();

    public void removeMarker(Marker marker) {
        // The point is matched by the marker's current position and the first equal entry is
        // removed, so points must be in sync with markers first.
        points.remove(marker.getPosition());
        markers.remove(marker);
        marker.remove();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }


    public abstract  void loadFrom(Context act);

    /**
     * Rebuilds points from markers in marker order, picking up any drag moves.
     */
    public void syncPoints(){
        points.clear();
        for(Marker mark : markers){
            points.add(mark.getPosition());
        }
    }

    public interface Callback{
        public void onChanged(Object val);
    }
}
