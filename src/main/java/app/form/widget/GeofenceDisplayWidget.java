/*
 * A geofence field type that reuses BaseWidget's handling of the widget JSON and overrides only
 * its location icon, prompt string and type code.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Geofence field that only supplies an icon, type code 24 and prompt text on top of BaseWidget.
 */
public class GeofenceDisplayWidget  extends BaseWidget implements Serializable {

    public GeofenceDisplayWidget(JSONObject widgetObject) {
        super(widgetObject);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_location;
    }

    /**
     * Returns 24 whether or not isReadable is set, so readable and editable uses share one code.
     */
    @Override
    public int getWidgetType(boolean isReadable) {
        return 24;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.geofence_default_text;
    }

}
