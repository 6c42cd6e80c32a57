/*
 * Implements WebApi by putting each call's arguments into a string map of parameters, sending it
 * with the caller's tag through the shared client from Cysavex.getWebClient(), and unwrapping the
 * JSON reply. Most methods follow one pattern: a null reply becomes a null-object error, then a
 * status field decides between returning the reply (or an object or array nested in it) and
 * passing it to an error helper. Login, logout, the version check and the password reset read two
 * levels of status, an outer one and a nested one. Login and getAccountSettings also write static
 * state, Cysavex.appResponseType and AnalyticsKeys.trackingEnabled.
 */
package app.web.api2;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Models.AppInfo;

import app.analytics.AnalyticsKeys;
import app.util.AppHelpers;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiErrors;
import app.core.response.ApiException;
import app.core.response.ProgressListener;
import app.errors.AppErrors;
import app.errors.AuthErrors;
import app.errors.LogErrors;
import app.errors.OtpErrors;
import app.errors.UniqueErrors;
import app.errors.UserStatusErrors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApiImpl implements WebApi {
    /**
     * Asks the OTP-generation endpoint to send an OTP for this device number, form and field. Only
     * a status of exactly success returns the reply. Any other value, including a missing status
     * that optString turns into an empty string, goes to OtpErrors.throwSendOtpError.
     */
    @Override
    public JSONObject getDeviceField(String formId, String deviceNumber, String fieldId,String tag, final TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler) {

        Map<String,String> params = new HashMap<>();
        params.put("device_number",deviceNumber);
        params.put("form_id",formId);
        params.put("field_id",fieldId);

        // Every request here passes null for the second and third client arguments and the map as
        // the fourth. The one exception is the no-file branch of submitFormData, which passes the
        // map as both third and fourth.
        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.GENERATE_OTP_URL,
                null, null,
                params,
                tag
        );

        // The return after each throw helper runs only if that helper returns normally. The same
        // shape repeats in every null and status check below.
        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        String status = response.optString("status");
        if ("success".equals(status)) {
            return response;
        } else {
            OtpErrors.throwSendOtpError(response);
            return null;
        }

    }

    /**
     * Follows the same flow as getDeviceField, adding the user's otp and using the verification
     * endpoint. A reply that is not a success goes to OtpErrors.throwVerificationError.
     */
    public JSONObject verifyOtp(String formId, String deviceNumber, String fieldId, String otp,String tag, final TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler) {

        Map<String,String> params = new HashMap<>();
        params.put("device_number",deviceNumber);
        params.put("form_id",formId);
        params.put("field_id",fieldId);
        params.put("otp",otp);

        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.VERIFY_OTP_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        String status = response.optString("status");
        if ("success".equals(status)) {
            return response;
        } else {
            OtpErrors.throwVerificationError(response);
            return null;
        }
    }

    /**
     * Posts the log text under the key logs. A reply that is not a success goes to
     * LogErrors.throwFetchLogsError, the same helper uploadData uses.
     */
    @Override
    public JSONObject uploadLogs(String logs, String tag, TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final Map<String,String> params = new HashMap<>();
        params.put("logs",logs);

        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.PUT_AXO_LOGS_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        String status = response.optString("status");
        if("success".equals(status)) {
            return response;
        } else {
            LogErrors.throwFetchLogsError(response);
            return null;
        }
    }

    /**
     * The new status is an int sent as its decimal text, so 2 becomes "2". The reply's status
     * needs the separate name responseStatus because status is already the parameter.
     */
    @Override
    public JSONObject updateAccountStatus(String accountId, int status, String tag, TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final Map<String,String> params = new HashMap<>();
        params.put("account_id",accountId);
        params.put("status", String.valueOf(status));

        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.CHANGE_USER_STATUS_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        String responseStatus = response.optString("status");
        if("success".equals(responseStatus)) {
            return response;
        } else {
            UserStatusErrors.throwChangeUserStatusError(response);
            return null;
        }
    }




    /**
     * Asks the uniqueness endpoint about value for this form field. A success reply is returned
     * whole, and the caller reads whatever answer it holds. Any other status goes to
     * UniqueErrors.throwUniqueCheckError.
     */
    public JSONObject submitFieldValue(String formId, String value, String fieldId,String tag, final TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler) {

        Map<String,String> params = new HashMap<>();
        params.put("form_id",formId);
        params.put("value",value);
        params.put("field_id",fieldId);

        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.IS_VALUE_UNIQUE_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        String status = response.optString("status");
        if ("success".equals(status)) {
            return response;
        } else {
            UniqueErrors.throwUniqueCheckError(response);
            return null;
        }
    }

    /**
     * Sends data under the key data to a different endpoint from uploadLogs, with the same success
     * check and error helper.
     */
    public JSONObject uploadData(String data,String tag, final TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {

        final Map<String,String> params = new HashMap<>();
        params.put("data",data);

        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.AXO_LOGS_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        String status = response.optString("status");
        if("success".equals(status)) {
            return response;
        } else {
            LogErrors.throwFetchLogsError(response);
            return null;
        }
    }

    /**
     * Reads account settings from the user-status endpoint, sending the account id along with a
     * fixed app version string.
     */
    public JSONObject getAccountSettings(String accountId,String tag, final TaskHandler < JSONObject, JSONObject, ApiException, ApiException > handler){

        final String appVersion = "0.9.9";

        final Map<String,String> params = new HashMap<>();
        params.put("account_id",accountId);
        params.put("app_version",appVersion);

        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.USER_STATUS_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        String status = response.optString("status");

        // This runs before the status check, so the tracking flag follows loggings_enable even
        // when the reply then fails. A value getBoolean cannot read (anything but a boolean or the
        // text true or false) turns tracking on. Without the key, the flag keeps its earlier
        // value.
        if (response.has("loggings_enable")) {
            try {
                AnalyticsKeys.trackingEnabled = response.getBoolean("loggings_enable");
            } catch (JSONException e) {
                AnalyticsKeys.trackingEnabled = true;
                e.printStackTrace();
            }
        }

        if("success".equals(status)) {
            return response;
        } else {
            UserStatusErrors.throwGetUserStatusError(response);
            return null;
        }


    }

    /**
     * Submits form JSON to a url chosen by the caller. No null or status check is made, so the
     * caller gets the client's reply as is and must deal with null and failure statuses itself.
     */
    public JSONObject submitFormData(String url, String json, String filePaths, String tag, ProgressListener listener, final TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler) {

        // The form JSON goes under the key data.
        Map<String,String> params = new HashMap<>();
        params.put("data",json);

        List<String> files = new ArrayList<>();
        JSONArray filesArray = new JSONArray();
        // filePaths must be JSON array text; for example ["/a.jpg","/b.png"] yields two paths.
        // Text that does not parse is logged and leaves files empty.
        try {
            filesArray = new JSONArray(filePaths);
            for (int i = 0; i < filesArray.length(); i++) {
                files.add(filesArray.getString(i));
            }
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        JSONObject response;
        // With at least one path, the form goes through uploadForm together with the files and the
        // progress listener. With none, it goes through fetchJson and the listener is not passed
        // on.
        if (files.size() > 0) {
            response = Cysavex.getWebClient().uploadForm(url,
                    null, null,
                    params,files,
                    listener,
                    tag
            );
        } else {
            response = Cysavex.getWebClient().fetchJson(url,
                    null,params,params,
                    tag
            );
        }

        return response;
    }

    /**
     * Fetches offline assets one page at a time; for example currentPage 0 and pageSize 50 are
     * sent as "0" and "50". Both id arrays are sent through toString, so neither may be null.
     */
    public JSONObject checkAppUpdate(String appId, String appVersion, JSONArray selectedDefaultFormIds, JSONArray selectedDefaultTaskIds, int currentPage, int pageSize, String tag, boolean isSilentUpdate) {

        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("avid", appVersion);
        params.put("currentPage", String.valueOf(currentPage));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("foid_ud", selectedDefaultFormIds.toString());
        params.put("task_ids", selectedDefaultTaskIds.toString());
        params.put("is_silent_update", String.valueOf(isSilentUpdate));

        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.OFFLINE_ASSETS_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        String status = response.optString("status");
        // Only the exact status failed is rejected, and it goes through the login error helper.
        // Any other value, including a missing status, returns the full reply.
        if ("failed".equals(status)) {
            AuthErrors.throwLoginError(response);
            return null;
        }
        return response;
    }

    /**
     * limit and offset arrive as text and are sent unchanged; the form id goes under fid.
     */
    public JSONArray getFieldChoices(String formId, String parameters, String fieldId,String limit, String offset, String keyword, String tag) {

        final Map<String,String> params = new HashMap<>();
        params.put("fid",formId);
        params.put("field_id",fieldId);
        params.put("limit",limit);
        params.put("offset",offset);
        params.put("keyword",keyword);
        params.put("parameters",parameters);

        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.AX_CHOICES_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        String status = response.optString("status");
        if ("failed".equals(status)) {
            AuthErrors.throwLoginError(response);
            return null;
        }
        // optJSONArray gives null when choices is missing or is not an array. A null result can
        // therefore come from a reply that is not an error.
        return response.optJSONArray("choices");
    }

    /**
     * applyAccessLevels is an int sent as its decimal text, so 1 becomes "1". Page numbers are
     * sent the same way.
     */
    public JSONArray getWidgetItems(String formId, String sourceFormId, String widgetIdentifier, String key, String parameters, int currentPage, int pageSize, int applyAccessLevels, String tag) {

        final Map<String,String> params = new HashMap<>();
        params.put("fid",formId);
        params.put("source_fid",sourceFormId);
        params.put("widget_identifier",widgetIdentifier);
        params.put("key",key);
        params.put("currentPage",String.valueOf(currentPage));
        params.put("parameters",parameters);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("apply_access_levels", String.valueOf(applyAccessLevels));

        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.FORM_OBJECTS_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        String status = response.optString("status");
        if ("failed".equals(status)) {
            AuthErrors.throwLoginError(response);
            return null;
        }
        // The items sit two levels down, under fo_resp and then fo. The method returns null if
        // either level is missing or has another type.
        final JSONObject foResp = response.optJSONObject("fo_resp");
        if (foResp != null) {
            return foResp.optJSONArray("fo");
        } else {
            return null;
        }
    }

    /**
     * Passes an arbitrary url and caller-built params straight to the client. There is no null or
     * status check, so the raw reply goes back, and it may be null.
     */
    public JSONObject sendRequest(String url, Map<String, String> params, String tag, final TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler) {

        JSONObject response = Cysavex.getWebClient().fetchJson(url,
                null, null,
                params,
                tag
        );

        return response;
    }

    /**
     * Packs the app id, version and client version into one JSON object under the keys a, v and
     * cv. That object is sent as text in the single parameter app.
     */
    public JSONObject checkAppVersion(String tag, AppInfo info, String clientVersion) {

        final JSONObject appObj = new JSONObject();
        try {
            // String.valueOf makes the id a JSON string whatever type getAppId returns; for
            // example 12 is sent as "12".
            appObj.put("a", String.valueOf(info.getAppId()));
            appObj.put("v", info.getVersion());
            appObj.put("cv", clientVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Map<String,String> params = new HashMap<>();
        params.put("app",appObj.toString());

        final JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.UPDATED_APP_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        final String status = response.optString("status");

        // An outer status of failed goes to the login error helper. Otherwise app_resp must be
        // present, and its own status chooses between returning it (success), an app update error
        // (failed) and an unknown error (anything else).
        if ("failed".equals(status)) {
            AuthErrors.throwLoginError(response);
            return null;
        } else {
            final JSONObject appResponse = response.optJSONObject("app_resp");
            if (appResponse == null) {
                ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
                return null;
            }

            final String appResultStatus = appResponse.optString("status");
            if ("success".equals(appResultStatus)) {
                return appResponse;
            } else if ("failed".equals(appResultStatus)) {
                AppErrors.throwUpdateAppError(appResponse);
                return null;
            } else {
                /* As we should never reach here, an unknown error will do */
                ApiErrors.throwUnknownError();
                return null;
            }
        }
    }

    /**
     * The email is sent under the key username and the push token under token.
     */
    public JSONObject login(String email, String password, String deviceType, String tokenId, String deviceId, String phoneNumber, boolean forceLogin, String tag) {

        final Map<String,String> params = new HashMap<>();
        params.put("username", email);
        params.put("password", password);
        params.put("devicetype", deviceType);
        params.put("token", tokenId);
        params.put("device_id", deviceId);
        params.put("force_login", String.valueOf(forceLogin));
        params.put("actual_device_id", phoneNumber);

        final JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.LOGIN_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        final String status = response.optString("status");

        if ("failed".equals(status)) {
            AuthErrors.throwLoginError(response);
            return null;
        } else {
            // This is stored before the nested login status is checked, so appResponseType can
            // change even when the call then fails. Without the key, the earlier value stays.
            if (response.has("app_sync_resp_type")) {
                Cysavex.appResponseType = response.optString("app_sync_resp_type");
            }

            // The caller gets only the nested login object, not the outer reply that carried
            // app_sync_resp_type.
            final JSONObject loginResponse = response.optJSONObject("login");
            if (loginResponse == null) {
                ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
                return null;
            }

            final String loginStatus = loginResponse.optString("status");
            if ("success".equals(loginStatus)) {
                return loginResponse;
            } else if ("failed".equals(loginStatus)) {
                AuthErrors.throwLoginError(loginResponse);
                return null;
            } else {
                /* As we should never reach here, an unknown error will do */
                ApiErrors.throwUnknownError();
                return null;
            }
        }
    }

    /**
     * Only this method catches ApiException from the client.
     */
    @Override
    public JSONObject logout(String deviceId, String tag) {

        JSONObject response = null;
        final Map<String,String> params = new HashMap<>();
        params.put("device_id",deviceId);

        try {
            response = Cysavex.getWebClient().fetchJson(AppHelpers.LOGOUT_URL,
                    null, null,
                    params,
                    tag
            );
        } catch (final ApiException e) {
            // A 403 becomes a session-expired error. Any other ApiException is dropped and
            // response stays null, so the null check below reports a null-JSON error in place of
            // the first failure.
            if (e.getStatusCode() == 403) {
                ApiErrors.throwSessionExpired();
                return null;
            }
        }

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        final String status = response.optString("status");

        if ("failed".equals(status)) {
            AuthErrors.throwLogoutError(response);
            return null;
        } else {
            // The nested result is under logout. On success it is returned; on failed it goes to
            // the logout error helper.
            final JSONObject loginResponse = response.optJSONObject("logout");
            if (loginResponse == null) {
                ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
                return null;
            }

            final String logoutStatus = loginResponse.optString("status");
            if ("success".equals(logoutStatus)) {
                return loginResponse;
            } else if ("failed".equals(logoutStatus)) {
                AuthErrors.throwLogoutError(loginResponse);
                return null;
            } else {
                /* As we should never reach here, an unknown error will do */
                ApiErrors.throwUnknownError();
                return null;
            }
        }
    }

    /**
     * Asks for a password-reset mail to be sent for this email.
     */
    public JSONObject requestPasswordReset(String email, String tag) {

        final Map<String,String> params = new HashMap<>();
        params.put("email",email);

        final JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.FORGOT_PASSWORD_URL,
                null, null,
                params,
                tag
        );

        if (response == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        // pwdmail is required before the outer status is read. A reply with status failed but no
        // pwdmail is therefore reported as a null-object error, not as a reset error.
        final JSONObject passwordResponse = response.optJSONObject("pwdmail");
        if (passwordResponse == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }

        final String status = response.optString("status");

        if ("failed".equals(status)) {
            AuthErrors.throwResetPasswordError(response);
            return null;
        }

        // Any outer status other than failed falls through to here, where only the nested pwdmail
        // status decides success.
        final String passwordStatus = passwordResponse.optString("status");

        if ("success".equals(passwordStatus)) {
            return passwordResponse;
        } else if ("failed".equals(passwordStatus)) {
            AuthErrors.throwResetPasswordError(passwordResponse);
            return null;
        } else {
            /* As we should never reach here, an unknown error will do */
            ApiErrors.throwUnknownError();
            return null;
        }
    }
}
