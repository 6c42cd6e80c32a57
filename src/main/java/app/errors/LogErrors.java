/*
 * Throws the failed reply of a log fetch as an ApiException titled "Can't load logs" by default.
 */
package app.errors;

import app.core.response.ApiException;

import org.json.JSONObject;

public class LogErrors {

    public static void throwFetchLogsError(JSONObject response) throws ApiException {
        throw AppErrors.fromResponse(response, "Can't load logs");
    }
}
