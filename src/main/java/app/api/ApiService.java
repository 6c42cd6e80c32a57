/*
 * Declares the asynchronous calls the app makes to its web back end: field and form submission,
 * device OTP request and check, log and data uploads, account settings and status, login, logout,
 * password reset, widget item and field choice lookups, and app version and update checks. None
 * returns its result directly; each takes a tag and a TaskHandler whose type arguments fix the
 * result type, JSONObject for single responses and JSONArray for the list lookups.
 */
package app.api;

import com.cysavex.Models.AppInfo;

import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.core.response.ProgressListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every call queues background work and reports through the handler. Only getWidgetItems and getFieldChoices
 * return an action that can cancel the request.
 */
public interface ApiService {

    /**
     * Submits value for fieldId of formId; the server's reply arrives as a JSONObject through the
     * handler.
     */
    void submitFieldValue(String formId, String value, String fieldId, String tag,
                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void uploadLogs(String logs, String tag,
                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * verifyOtp takes the same formId, deviceNumber and fieldId, plus the otp itself.
     */
    void requestDeviceOtp(String formId, String deviceNumber, String fieldId, String tag,
                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * The params map is handed to the web API unchanged.
     */
    void submitForm(String url, Map<String, String> params,
                    String tag,
                    TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);


    void verifyOtp(String formId, String deviceNumber, String fieldId, String otp, String tag,
                     TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void getAccountSettings(String accountId, String tag,
                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void uploadData(String data, String tag,
                       TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * filePaths is one String, not a list, and listener is passed along with the request.
     */
    void submitFormData(String url, String json, String filePaths, String tag, ProgressListener listener,
                     TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * status is a plain int passed through unchanged.
     */
    void changeStatus(String accountId, int status, String tag,
                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * When deleteAfter is true, the implementation syncs and deletes local records before the
     * device is logged out.
     */
    void logout(String tag, String deviceId, boolean deleteAfter,
                   TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * forceLogin is passed through to the web API together with the device details.
     */
    void login(String email, String password, String deviceType, String tokenId,
                   String deviceId, String phoneNumber, boolean forceLogin, String tag,
                   TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void requestPasswordReset(String email, String tag,
                   TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * currentPage and pageSize page the result. applyAccessLevels is passed through to the request.
     */
    TaskCancelAction getWidgetItems(String formId, String sourceFormId, String widgetIdentifier, String key, String parameters,
                               int currentPage, int pageSize, int applyAccessLevels, String tag,
                               TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler);

    /**
     * limit and offset are Strings here, unlike the int paging parameters of getWidgetItems.
     */
    TaskCancelAction getFieldChoices(String formId, String parameters, String fieldId, String limit, String offset, String keyword, String tag,
                        TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler);

    /**
     * Same inputs as getWidgetItems, but returns nothing, so the request cannot be cancelled
     * through this call.
     */
    void loadWidgetItems(String formId, String sourceFormId, String widgetIdentifier, String key, String parameters,
                               int currentPage, int pageSize, int applyAccessLevels, String tag,
                               TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler);

    void checkAppVersion(String tag, AppInfo info, String clientVersion,
                            TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * The handler's second type argument is ArrayList<Object>, unlike the JSONObject used by the
     * other object calls.
     */
    void checkAppUpdate(String appId, String appVersion, JSONArray formIds, JSONArray taskIds,
                             int currentPage, int pageSize, String tag,
                             boolean isSilentUpdate, TaskHandler<JSONObject, ArrayList<Object>, ApiException, ApiException> handler);
}
