package app.util;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.ApiPreferences;

public class AppEnvironment {
    /**
     * The database name is the configured API base URL, so each server gets its own database.
     */
    public static String getDatabaseName() {
        return new ApiPreferences(Cysavex.getContext()).getApiBaseUrl();
    }
    public static String getBuildType() {
        return "release";
    }
}
