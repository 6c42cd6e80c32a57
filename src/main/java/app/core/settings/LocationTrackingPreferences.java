/*
 * Stores a location-tracking switch and a numeric track app id in "loc_track_prefs". Tracking
 * reads as off and the id as 0 when never written. This flag is separate from the
 * "location_tracking_enabled" key in UserPreferences.
 */
package app.core.settings;

import android.content.Context;

public class LocationTrackingPreferences extends BasePreferences {
    public LocationTrackingPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesName() {
        return "loc_track_prefs";
    }

    public long getTrackAppId() {
        return getLongWithDefault("track_app_id", 0);
    }

    public boolean isLocationTrackingEnabled() {
        return getBooleanWithDefault("loc_tracking", false);
    }

    public void setTrackAppId(long value) {
        putLong("track_app_id", value);
    }

    public void setLocationTrackingEnabled(boolean value) {
        putBoolean("loc_tracking", value);
    }
}
