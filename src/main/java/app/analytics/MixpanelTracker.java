/*
 * Sends analytics through a Mixpanel instance bound to the application context and implements the
 * AnalyticsBackend operations. The constructor is package-private, so instances are created only
 * within app.analytics.
 */
package app.analytics;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class MixpanelTracker extends AnalyticsBackend {

    private MixpanelAPI mixpanel;

    MixpanelTracker() {
        mixpanel = MixpanelAPI.getInstance(
                Cysavex.getContext(),
                "YOUR_MIXPANEL_TOKEN"
        );
    }

    @Override
    public void flush() {
        mixpanel.flush();
    }

    @Override
    public void storeProperties(JSONObject properties) {
        mixpanel.registerSuperProperties(properties);
    }

    /**
     * Applies the same id to Mixpanel events, Mixpanel people profiles and Crashlytics reports, so
     * all three are keyed alike.
     */
    @Override
    public void setUserId(String user) {
        mixpanel.identify(user);
        mixpanel.getPeople().identify(user);

        FirebaseCrashlytics.getInstance().setUserId(user);
    }


    @Override
    public void sendEvent(String eventName, JSONObject eventData) {
        mixpanel.track(eventName, eventData);
    }
}
