/*
 * Stores the API base URL and a Referer value in the "apiPrefs" store through the base helpers.
 * Reading the URL returns a fixed default until a value is saved.
 */
package app.core.settings;

import android.content.Context;

public class ApiPreferences extends BasePreferences {


    public ApiPreferences(Context context) {
        super(context);

    }

    @Override
    protected String getPreferencesName() {
        return "apiPrefs";
    }

    public String getApiBaseUrl() {
        return getStringWithDefault("API_BASE_URL", "https://app.example/");
    }

    public void setApiBaseUrl(String value) {
        putString("API_BASE_URL", value);
    }

    public void setReferer(String value) {
        putString("Referer", value);
    }

}
