/*
 * Saves a latitude and a longitude in "locationPrefs" as raw double bits, so the values round-trip
 * exactly. An unset coordinate reads as 0.0, which looks the same as a real zero.
 */
package app.core.settings;

import android.content.Context;

public class LocationPreferences extends BasePreferences {


    public LocationPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesName() {
        return "locationPrefs";
    }
    public double getLatitude() {
        return getDouble("latitude");
    }

    public double getLongitude() {
        return getDouble("longitude");
    }

    public void setLatitude(double value) {
        putDouble("latitude", value);

    }

    public void setLongitude(double value) {
        putDouble("longitude", value);
    }
}
