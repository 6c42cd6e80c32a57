/*
 * Throws ApiException for failed login, logout and password-reset replies. Each goes through
 * AppErrors.fromResponse with its own default title, which a server-sent title overrides.
 */
package app.errors;

import app.core.response.ApiException;

import org.json.JSONObject;

public class AuthErrors {

    public static void throwLoginError(JSONObject response) throws ApiException {
        throw AppErrors.fromResponse(response, "Login failed");
    }

    public static void throwLogoutError(JSONObject response) throws ApiException {
        throw AppErrors.fromResponse(response, "Logout failed");
    }

    public static void throwResetPasswordError(JSONObject response) throws ApiException {
        throw AppErrors.fromResponse(response, "Can't reset password");
    }
}
