/*
 * Declares the server calls the app makes, from device OTP and field checks to form data, logs,
 * account status, version checks, sign-in and sign-out. Each takes a tag that WebApiImpl passes to
 * the web client with the request.
 */
package app.web.api2;

import com.cysavex.Models.AppInfo;

import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.core.response.ProgressListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface WebApi {

    // Device OTP APIs
    JSONObject getDeviceField(String formId, String deviceNumber, String fieldId,String tag, TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler);
    /**
     * Sends the OTP back with the same form, device number and field as getDeviceField, which in
     * WebApiImpl is the call that asks for the OTP.
     */
    JSONObject verifyOtp(String formId, String deviceNumber, String fieldId, String otp,String tag, TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler);

    // Unique Validation
    JSONObject submitFieldValue(String formId, String value, String fieldId, String tag, TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler);

    // Upload Logs
    JSONObject uploadData(String data,String tag, TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler);
    /**
     * In WebApiImpl this and uploadData post to separate endpoints under the keys logs and data.
     * Both report failure through the same log error helper.
     */
    JSONObject uploadLogs(String logs, String tag, TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler);

    // User Status Update
    JSONObject updateAccountStatus(String accountId, int status, String tag, TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler);

    // Account settings
    JSONObject getAccountSettings(String accountId,String tag, TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler);

    // Form Linking Choices
    /**
     * @param formId - form id
     * @param parameters - parameter filters
     * @param fieldId - field id
     * @param keyword - search keyword
     * @param tag - request tag
     * @return - array of choices.
     */
    JSONArray getFieldChoices(String formId, String parameters, String fieldId,String limit, String offset, String keyword, String tag);
    // Widget stuff
    JSONArray getWidgetItems(String formId, String sourceFormId, String widgetIdentifier, String key, String parameters, int currentPage, int pageSize, int applyAccessLevels, String tag);

    /**
     * filePaths is read as JSON array text of file paths. In WebApiImpl a non-empty array is sent
     * through uploadForm and anything else as a plain request, and the client's reply is returned
     * unchecked.
     */
    JSONObject submitFormData(String url, String json, String filePaths, String tag, ProgressListener listener, TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler);

    // Request  fetch methods
    JSONObject sendRequest(String url, Map<String, String> params, String tag, TaskHandler<JSONObject,JSONObject,ApiException,ApiException> handler);

    // Login
    JSONObject checkAppVersion(String tag, AppInfo info, String clientVersion);
    /**
     * In WebApiImpl phoneNumber is sent under actual_device_id, and forceLogin is sent as the text
     * true or false.
     */
    JSONObject login(String email, String password, String deviceType, String tokenId, String deviceId, String phoneNumber, boolean forceLogin, String tag);

    // Logout
    JSONObject logout(String deviceId, String tag);

    JSONObject requestPasswordReset(String email, String tag);

    /**
     * The two id arrays are sent as their JSON text, and isSilentUpdate is sent as true or false.
     */
    JSONObject checkAppUpdate(String appId, String appVersion, JSONArray selectedDefaultFormIds, JSONArray selectedDefaultTaskIds, int currentPage, int pageSize, String tag, boolean isSilentUpdate);

}
