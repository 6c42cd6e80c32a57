/*
 * Exposes the API base URL, read from stored API preferences through the application context, and
 * a fixed build type string.
 */
package app.util;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.ApiPreferences;

public class AppEnvironment {
    /**
     * Returns the configured API base URL.
     */
    public static String getBaseUrl() {
        return new ApiPreferences(Cysavex.getContext()).getApiBaseUrl();
    }
    public static String getBuildType() {
        return "release";
    }
}
