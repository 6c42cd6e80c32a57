package app.core.response;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.ClientPreferences;

import k.e0;
import k.g0;
import k.z;

public class SessionInterceptor implements z {
    static ClientPreferences clientSettings = new ClientPreferences(Cysavex.getContext());

    /**
     * Cookie values are read from preferences on every call, so updated tokens apply to the next
     * request. Null values appear as the text "null".
     */
    public static String buildCookieHeader() {
        String clientToken = clientSettings.getCsrfCookieName() + "=" + clientSettings.getCsrfToken() + ";" +
                clientSettings.getSessionCookieName() + "=" + clientSettings.getSessionId() + ";" +
                "ishoutToken" + "=" + clientSettings.getIshoutToken() + ";";
        return clientToken;
    }

    public static String getCsrfToken() {
        return clientSettings.getCsrfToken();
    }

    @Override
    public g0 a(z.a chain) {
        e0 originalRequest = chain.b();

        // Create a new request with the required headers added
        e0.a requestBuilder = originalRequest.i();
        requestBuilder.a("Cookie", buildCookieHeader());
        requestBuilder.a("X-CSRFToken", getCsrfToken());
        requestBuilder.a("Referer", "https://dev-app.example");

        // Proceed with the new request
        return chain.a(requestBuilder.b());
    }
}
