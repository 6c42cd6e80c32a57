/*
 * OkHttp interceptor that adds a Cookie header, a CSRF token header and a Referer header to each
 * outgoing request. The values come from stored client preferences, read again on each request.
 * The preferences object is shared and static, created once from the application context when the
 * class loads.
 */
package app.core.response;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.ClientPreferences;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class SessionInterceptor implements Interceptor {
    /**
     * Created when the class loads, so the application context must be available before this class
     * is first used.
     */
    static ClientPreferences clientSettings = new ClientPreferences(Cysavex.getContext());

    /**
     * With a CSRF cookie name "csrf", token "a", session key "sid", session "b" and token "t",
     * this gives "csrf=a;sid=b;ishoutToken=t;", with a semicolon after every pair.
     */
    public static String buildCookieHeader() {
        String clientToken = clientSettings.getCsrfCookieName() + "=" + clientSettings.getCsrf() + ";" +
                clientSettings.getSessionIdKeyName() + "=" + clientSettings.getSessionId() + ";" +
                "ishoutToken" + "=" + clientSettings.getIshout() + ";";
        return clientToken;
    }

    public static String getCsrfToken() {
        return clientSettings.getCsrf();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // Create a new request with the required headers added
        Request.Builder requestBuilder = originalRequest.newBuilder();
        // addHeader appends, so a Cookie header already on the request stays next to this one.
        requestBuilder.addHeader("Cookie", buildCookieHeader());
        requestBuilder.addHeader("X-CSRFToken", getCsrfToken());
        requestBuilder.addHeader("Referer", "https://dev-app.example");

        // Proceed with the new request
        return chain.proceed(requestBuilder.build());
    }
}
