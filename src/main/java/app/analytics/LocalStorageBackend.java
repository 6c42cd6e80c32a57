/*
 * Keeps analytics state in LocalLogPreferences, opened afresh from Cysavex.getContext() in each
 * method. The user id is saved as the email, super properties as one JSON string, and flush clears
 * the preferences.
 */
package app.analytics;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.LocalLogPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageBackend extends AnalyticsBackend {

    @Override
    public void flush() {
        new LocalLogPreferences(Cysavex.getContext()).clear();
    }

    @Override
    public void storeProperties(JSONObject eventProperties) {
        // Removes these keys from the caller's own object, so the caller also sees them gone after
        // the call.
        eventProperties.remove(AnalyticsKeys.androidBaseUrl);
        eventProperties.remove(AnalyticsKeys.isOnboardingCompleted);
        new LocalLogPreferences(Cysavex.getContext()).setSuperProperties(eventProperties.toString());
    }

    @Override
    public void setUserId(String uid) {
        new LocalLogPreferences(Cysavex.getContext()).setEmail(uid);
    }

    @Override
    public void sendEvent(String event, JSONObject eventProperties) {
        JSONObject finalLog = new JSONObject();
        try {
            LocalLogPreferences preferences = new LocalLogPreferences(Cysavex.getContext());
            String superProperties = preferences.getSuperProperties();
            String email = preferences.getEmail();
            finalLog.put(event, eventProperties);
            // If the saved super properties do not parse as JSON, only super is skipped and email
            // is still added.
            try {
                finalLog.put("super", new JSONObject(superProperties));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finalLog.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
