/*
 * Sends form data to the server for checking while a non-cancelable progress dialog covers the
 * host activity, then reports the outcome to the FormHost. The caller's success or fail string
 * goes to onAPISuccess or onAPIError, together with the JSON result or the error message. Each
 * outcome is also sent to analytics with the params.
 */
package com.cysavex.Utilities.FormScript;

import android.app.ProgressDialog;

import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsTracker;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;

import java.util.UUID;

import org.json.JSONObject;

public class FormValidator {
    /**
     * Created on the first getInstance call. It holds no state of its own, and each checkForm call
     * works only from its arguments.
     */
    public static FormValidator instance;
    public static FormValidator getInstance() {
        if (instance == null) {
            instance = new FormValidator();
        }
        return instance;
    }

    public void checkForm(String checkerScript, String params, String script, FormHost host, final String success, final String fail) {

        ApiService apiService = new ApiServiceImpl();
        // A fresh random id tags each submission.
        String taskId = UUID.randomUUID().toString();
        ProgressDialog progressDialog = new ProgressDialog(host.getCurrentActivity());
        progressDialog.setMessage("Checking...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        apiService.submitFormData(checkerScript, params, script, taskId,
                progress -> {
                    // Progress updates are not shown.
                },
                new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
                    @Override
                    public void handleError(ApiException error) {
                        try {
                            AnalyticsTracker.getInstance().trackCallApi(AnalyticsKeys.failed, params, error.getMessage());
                            ErrorHandler.handleCommonError(error, host.getCurrentActivity());
                            host.onAPIError(fail, error.getMessage());
                            // The dismiss runs last in this block, after analytics, common error
                            // handling and the host callback. Only IllegalArgumentException is
                            // caught here; any other exception propagates.
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (IllegalArgumentException exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void handleResult(JSONObject jsonResult) {
                        try {
                            AnalyticsTracker.getInstance().trackCallApi(AnalyticsKeys.success, params, jsonResult.toString());
                            host.onAPISuccess(success, jsonResult.toString());
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (IllegalArgumentException exception) {
                            exception.printStackTrace();
                        }
                    }

                    // Both mappers pass values through unchanged, so the handlers receive exactly
                    // what ApiService produced.
                    @Override
                    public ApiException mapError(ApiException error) {
                        return error;
                    }

                    @Override
                    public JSONObject mapResult(JSONObject jsonResult) {
                        return jsonResult;
                    }
                }
        );
    }
}
