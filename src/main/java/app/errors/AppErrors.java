/*
 * Builds ApiException objects from failed JSON replies. fromResponse fills the exception, and the
 * throw methods here and in the other error classes throw it with a default title for their
 * screen.
 */
package app.errors;

import app.core.response.ApiException;

import org.json.JSONObject;

/**
 * Turns a failed server reply ({"status":"failed","error_code":..,"reason":..}) into the app's
 * ApiException. Status 200 marks a reply that arrived but reported failure, as in ApiErrors; the
 * server's error code distinguishes the cause. A title sent by the server wins over the default.
 */
public class AppErrors {

    /**
     * Package-private, so only classes in app.errors build exceptions this way. A missing status
     * or error_code becomes an empty string through optString.
     */
    static ApiException fromResponse(JSONObject response, String title) {
        ApiException exp = new ApiException();
        exp.setStatusCode(200);
        exp.setStatus(response.optString("status"));
        exp.setErrorCode(response.optString("error_code"));
        exp.setTitle(response.optString("title", title));
        // With no reason field, the user sees the generic retry message.
        exp.setMessage(response.optString("reason", "Something went wrong. Please try again."));
        return exp;
    }

    public static void throwSyncAppsError(JSONObject response) throws ApiException {
        throw fromResponse(response, "Can't sync apps");
    }

    public static void throwUpdateAppError(JSONObject response) throws ApiException {
        throw fromResponse(response, "Can't update app");
    }
}
