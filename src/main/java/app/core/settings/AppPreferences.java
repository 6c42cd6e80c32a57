/*
 * Keeps two sync switches, automatic sync and online mode, in the "app_prefs" store. Both read as
 * true when never written, and resetSyncFlags writes both back to true.
 */
package app.core.settings;

import android.content.Context;

public class AppPreferences extends BasePreferences {

    public AppPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesName() {
        return "app_prefs";
    }

    public boolean isAutoSync() {
        return getBooleanWithDefault("autoSync", true);
    }

    public boolean isOnlineMode() {
        return getBooleanWithDefault("onlineMode", true);
    }

    public void setAutoSync(boolean value) {
        putBoolean("autoSync", value);
    }

    /**
     * Writes true explicitly instead of removing the keys, so the stored values match what the
     * getters return for unset keys.
     */
    public void resetSyncFlags() {
        putBoolean("onlineMode", true);
        putBoolean("autoSync", true);
    }

    public void setOnlineMode(boolean value) {
        putBoolean("onlineMode", value);
    }
}
