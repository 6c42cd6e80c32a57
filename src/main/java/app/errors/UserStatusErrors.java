/*
 * Throws ApiException for failed replies when changing or reading a user's status. Both go through
 * AppErrors.fromResponse and differ only in the default title.
 */
package app.errors;

import app.core.response.ApiException;

import org.json.JSONObject;

public class UserStatusErrors {

    public static void throwChangeUserStatusError(JSONObject response) throws ApiException {
        throw AppErrors.fromResponse(response, "Can't change status");
    }

    public static void throwGetUserStatusError(JSONObject response) throws ApiException {
        throw AppErrors.fromResponse(response, "Can't get status");
    }
}
