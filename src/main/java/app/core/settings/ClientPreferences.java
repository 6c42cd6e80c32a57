package app.core.settings;

import android.content.Context;

import app.util.AppEnvironment;

/**
 * Holds session and CSRF values for the HTTP client in the "clientPrefs" store, plus the cookie
 * names they are sent under. The cookie-name getters return a stored override if one was set.
 * Otherwise they pick a name from the build type that AppEnvironment reports, so local,
 * staging-like and QA builds get prefixed names. The value getters return an empty string when
 * nothing is stored.
 */
public class ClientPreferences extends BasePreferences {

    public ClientPreferences(Context context) {
        super(context);

    }


    @Override
    protected String getPreferencesName() {
        return "clientPrefs";
    }


    /**
     * Maps the build type to a CSRF cookie name. "debug" shares the staging name, and "feature",
     * "release" and any unknown type get the unprefixed name. For example, build type "qa" yields
     * "qa_csrftoken".
     */
    private String getCsrfCookieNameForEnvironment() {
        switch (AppEnvironment.getBuildType()) {
            case "local":
                return "local_csrftoken";
            case "debug":
            case "staging":
                return "stage_csrftoken";
            case "qa":
                return "qa_csrftoken";
            case "feature":
            case "release":
            default:
                return "csrftoken";
        }
    }

    /**
     * Uses the same mapping as the CSRF name, with "sessionid" as the base. For example, "local"
     * gives "local_sessionid".
     */
    private String getSessionIdCookieNameForEnvironment() {
        switch (AppEnvironment.getBuildType()) {
            case "local":
                return "local_sessionid";
            case "debug":
            case "staging":
                return "stage_sessionid";
            case "qa":
                return "qa_sessionid";
            case "feature":
            case "release":
            default:
                return "sessionid";
        }
    }


    public void setSessionId(String sessionId) {
        preferences.edit().putString("keySessionId", sessionId).apply();
    }

    /**
     * The value stored here is the cookie name that getSessionIdKeyName returns in place of the
     * build-type default.
     */
    public void setSessionIdKeyName(String sessionId) {
        preferences.edit().putString("sessionIdKeyName", sessionId).apply();
    }

    public String getCsrf() {
        return preferences.getString("keyCsrf", "");
    }

    public String getIshout() {
        return preferences.getString("keyIshout", "");
    }

    public String getCsrfCookieName() {
        String csrfCookie = getCsrfCookieNameForEnvironment();
        // The build-type name is computed on every call but is used only while "keyCsrfCookieName"
        // has never been set.
        return preferences.getString("keyCsrfCookieName", csrfCookie);
    }

    public String getSessionIdKeyName() {
        String sessionCookie = getSessionIdCookieNameForEnvironment();
        return preferences.getString("sessionIdKeyName", sessionCookie);
    }

    public String getSessionId() {
        return preferences.getString("keySessionId", "");
    }

    public void setCookie(String cookie) {
        preferences.edit().putString("keyCookie", cookie).apply();
    }

    public void setCsrf(String csrf) {
        preferences.edit().putString("keyCsrf", csrf).apply();
    }

    public void setIshout(String ishout) {
        preferences.edit().putString("keyIshout", ishout).apply();
    }

    public void setCsrfCookieName(String csrfCookiename) {
        preferences.edit().putString("keyCsrfCookieName", csrfCookiename).apply();
    }
}
