/*
 * Throws a failed workflow reply as an ApiException whose default title is "Can't load task".
 */
package app.errors;

import app.core.response.ApiException;

import org.json.JSONObject;

public class WorkflowErrors {

    public static void throwWorkflowError(JSONObject response) throws ApiException {
        throw AppErrors.fromResponse(response, "Can't load task");
    }
}
