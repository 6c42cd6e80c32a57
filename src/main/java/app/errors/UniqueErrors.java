/*
 * Throws a failed uniqueness-check reply as an ApiException whose default title is "Can't check
 * value".
 */
package app.errors;

import app.core.response.ApiException;

import org.json.JSONObject;

public class UniqueErrors {

    public static void throwUniqueCheckError(JSONObject response) throws ApiException {
        throw AppErrors.fromResponse(response, "Can't check value");
    }
}
