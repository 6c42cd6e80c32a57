/*
 * Abstract analytics sink. create() returns LocalStorageBackend when AppHelpers.isCustomOs() is
 * true and the other subclass otherwise. Callers then route events, super properties and the user
 * id through it.
 */
package app.analytics;

import app.util.AppHelpers;

import org.json.JSONObject;

abstract class AnalyticsBackend {

    public static AnalyticsBackend create() {
        if (AppHelpers.isCustomOs()) {
            return new LocalStorageBackend();
        } else {
            return new MixpanelTracker();
        }
    }

    public abstract void flush();

    public abstract void storeProperties(JSONObject eventProperties);

    public abstract void setUserId(String uid);

    public abstract void sendEvent(String event, JSONObject eventProperties);
}
