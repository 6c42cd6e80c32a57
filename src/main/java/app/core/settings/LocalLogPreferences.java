/*
 * Keeps an email and a super-properties string in the "local_log_prefs" store. Both read as an
 * empty string when unset.
 */
package app.core.settings;

import android.content.Context;

public class LocalLogPreferences extends BasePreferences {
    public LocalLogPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesName() {
        return "local_log_prefs";
    }


    public String getEmail() {
        return getStringWithDefault("email", "");
    }

    public String getSuperProperties() {
        return getStringWithDefault("super_properties", "");
    }

    public void setEmail(String value) {
        putString("email", value);
    }


    /**
     * The string is stored exactly as given; this class neither parses it nor checks its format.
     */
    public void setSuperProperties(String value) {
        putString("super_properties", value);
    }
}
