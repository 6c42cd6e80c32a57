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
        putBoolean2("autoSync", value);
    }

    /**
     * Restores both flags to their defaults, true, which are the same values the getters return
     * when unset.
     */
    public void resetSyncFlags() {
        putBoolean2("onlineMode", true);
        putBoolean2("autoSync", true);
    }

    public void setOnlineMode(boolean value) {
        putBoolean2("onlineMode", value);
    }
}
