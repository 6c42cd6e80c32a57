/*
 * Converts a failed user-list reply into an ApiException through AppErrors.fromResponse, with the
 * default title "Can't load users".
 */
package app.errors;

import app.core.response.ApiException;

import org.json.JSONObject;

public class UserErrors {

    /**
     * Despite the name, this returns the exception for the caller to throw.
     */
    public static ApiException throwLoadUsersError(JSONObject response) {
        return AppErrors.fromResponse(response, "Can't load users");
    }
}
