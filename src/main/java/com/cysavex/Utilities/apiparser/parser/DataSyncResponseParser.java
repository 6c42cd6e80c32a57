/*
 * Turns a data sync response into a FormSection whose fields are workflow instances, or into an
 * error section. parseV1 checks the status first at the top level and then inside "data_resp". On
 * success it fills the section through parse and marks it expanded.
 */
package com.cysavex.Utilities.apiparser.parser;

import com.cysavex.Models.WorkflowInstance;

import app.core.response.ApiErrors;
import app.form.model.FormSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncResponseParser {
    public FormSection parseV1(JSONObject rootValues) {
        FormSection response = new FormSection();
        if ("failed".equals(rootValues.optString("status"))) {
            handleError(response, rootValues);
            return response;
        }

        JSONObject result = rootValues.optJSONObject("data_resp");
        if (result == null) {
            // A missing "data_resp" is reported through ApiErrors before any status inside it is
            // read.
            ApiErrors.throwFromException(new JSONException("Null JSON object received"));
        }
        String status = result.optString("status");
        if ("success".equals(status)) {
            parse(result, response);
            response.expanded = true;
        } else if ("failed".equals(status)) {
            handleError(response, result);
        } else {
            // Any status other than success or failed is reported as an unknown error.
            ApiErrors.throwUnknownError();
        }
        return response;
    }

    /**
     * Error sections are collapsed and carry the server's reason as their title, or a generic
     * message when "reason" is absent.
     */
    private void handleError(FormSection response, JSONObject jsonObject) {
        response.expanded = false;
        response.title = jsonObject.optString("reason", "Something went wrong. Please try again");
    }


    @Deprecated
    public FormSection parse(JSONObject response) {
        JSONObject result = response.optJSONObject("tfo");
        FormSection section = new FormSection();
        if (result == null) return section;
        JSONArray wfisArray = result.optJSONArray("wfis");
        if (wfisArray == null) return section;
        ArrayList<WorkflowInstance> workflowInstancesList = new ArrayList<>();
        for (int i = 0; i < wfisArray.length(); i++) {
            JSONObject workflowJsonObject = wfisArray.optJSONObject(i);
            workflowInstancesList.add(new WorkflowInstance(workflowJsonObject));
        }
        section.setFields(workflowInstancesList);
        return section;
    }

    /**
     * Fills the caller's section and returns it. When "tfo" or "wfis" is absent, the section comes
     * back untouched and keeps any fields it already had. One workflow instance is built per array
     * element, in array order.
     */
    public FormSection parse(JSONObject response, FormSection section) {
        JSONObject result = response.optJSONObject("tfo");
        if (result == null) return section;
        JSONArray wfisArray = result.optJSONArray("wfis");
        if (wfisArray == null) return section;
        ArrayList<WorkflowInstance> workflowInstancesList = new ArrayList<>();
        for (int i = 0; i < wfisArray.length(); i++) {
            JSONObject workflowJsonObject = wfisArray.optJSONObject(i);
            workflowInstancesList.add(new WorkflowInstance(workflowJsonObject));
        }
        section.setFields(workflowInstancesList);
        return section;
    }
}
