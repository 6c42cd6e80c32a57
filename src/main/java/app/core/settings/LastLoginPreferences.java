package app.core.settings;

import android.content.Context;

/**
 * Remembers the last login email and a flag for whether the user rated the app, in the
 * "last_login_prefs" store. The email reads as null, not empty, when never saved, so callers must
 * check for null.
 */
public class LastLoginPreferences extends BasePreferences {

    public LastLoginPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesName() {
        return "last_login_prefs";
    }

    public String getLastLoginEmail() {
        return getStringWithDefault("last_login_email", null);
    }

    public boolean isUserRatedAppOnPlayStore() {
        return getBooleanWithDefault("is_user_rated_app_on_play_store", false);
    }

    public void setUserRatedAppOnPlayStore(boolean value) {
        putBoolean("is_user_rated_app_on_play_store", value);
    }

    public void setLastLoginEmail(String value) {
        putString("last_login_email", value);
    }

}
