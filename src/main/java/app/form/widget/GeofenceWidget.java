/*
 * A field whose value is a JSON array of entries, each holding its own geofence list as a JSON
 * string. evaluateGeofences reads the stored last location from LocationPreferences and tests it
 * against fences built by FenceFactory. It writes an "inside" flag into each entry and stores the
 * updated array back as the value. The which_object markup key is kept as a plain string.
 */
package app.form.widget;

import geofence.Fence;
import geofence.FenceFactory;
import app.core.settings.LocationPreferences;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceWidget extends BaseWidget implements Serializable {
  /**
   * The raw which_object markup string; it stays null when the key is absent.
   */
  String whichObject;

  public GeofenceWidget(JSONObject markup) {
    super(markup);
    try {
      if (markup.has("which_object")) {
        setWhichObject(markup.getString("which_object"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  // Marks each entry with whether the last known location lies inside any of its geofences.
  public void evaluateGeofences() {
    String fenceStr = getValue();
    if (fenceStr.equals("")) {
      return;
    }
    LocationPreferences pref = new LocationPreferences(Cysavex.getContext());
    LatLng location = new LatLng(pref.getLatitude(), pref.getLongitude());
    JSONArray jsonArray = new JSONArray();
    // If the value cannot be parsed, the array stays empty, so the value is rewritten as "[]".
    try {
      jsonArray = new JSONArray(fenceStr);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject entry = new JSONObject();
      try {
        // A non-object entry is read as an empty object: it has no fences and stays as it was.
        entry = jsonArray.getJSONObject(i);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // optString gives "" for a missing key, and parsing "" fails, so geofences stays null and
      // that entry gets no "inside" key.
      String geofenceStr = entry.optString("geofence");
      JSONArray geofences = null;
      try {
        geofences = new JSONArray(geofenceStr);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (geofences != null) {
        // Stops at the first fence that contains the location; a fence that fails to build or test
        // is skipped. Example: [bad A, B containing the point] gives true.
        boolean isInside = false;
        for (int j = 0; j < geofences.length(); j++) {
          try {
            JSONObject geofenceJson = geofences.getJSONObject(j);
            // The factory is a shared instance, so it is given each fence's JSON immediately
            // before buildFence.
            FenceFactory ff = FenceFactory.getInstance();
            ff.setJson(geofenceJson);
            Fence fence = ff.buildFence();
            isInside = (isInside) || (fence.isInside(location));
            if (isInside) {
              break;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        try {
          entry.put("inside", isInside);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    // The entries are the array's own objects, so the array now carries each one's result.
    setValue(jsonArray.toString());
  }

  @Override
  public int getWidgetType(boolean isSubForm) {
    // Returns the same constant whatever the argument.
    return 25;
  }

  @Override
  public int getIconRes() {
    return R.drawable.ic_location;
  }

  @Override
  public int getPromptStringRes() {
    return R.string.geofence_default_text;
  }

  public String getWhichObject() {
    return whichObject;
  }

  public void setWhichObject(String whichObject) {
    this.whichObject = whichObject;
  }
}
