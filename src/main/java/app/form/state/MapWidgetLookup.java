/*
 * Finds a widget by identifier in a map held through a weak reference; a null identifier, or a map
 * that has been collected, gives null.
 */
package app.form.state;

import app.form.widget.BaseWidget;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MapWidgetLookup implements WidgetLookup {

    /**
     * Held weakly, so the lookup never keeps the map alive.
     */
    private WeakReference<HashMap<String, BaseWidget>> mapRef;

    public MapWidgetLookup(HashMap<String, BaseWidget> map) {
        this.mapRef = new WeakReference<>(map);
    }

    @Override
    public BaseWidget findWidget(String identifier) {

        if (mapRef == null) {
            return null;
        }

        if (mapRef.get() == null) {
            // may be de-referenced
            return null;
        }

        HashMap<String, BaseWidget> widgetMap = mapRef.get();

        if (identifier != null) {
            return widgetMap.get(identifier);
        } else {
            return null;
        }
    }
}
