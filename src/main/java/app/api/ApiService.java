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
 * Every call queues background work and reports through the handler. Only fetchList and fetchItems
 * return an action that can cancel the request.
 */
public interface ApiService {

    void createRecord(String baseUrl, String payload, String username, String token,
                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void deleteRecord(String baseUrl, String payload,
                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void updateRecord(String baseUrl, String payload, String source, String token,
                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * The payload map is handed to the web API unchanged.
     */
    void submitForm(String baseUrl, Map<String, String> payload,
                    String serviceToken,
                    TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);


    void uploadMedia(String baseUrl, String payload, String username, String encNewPassword, String serv,
                     TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void fetchProfile(String baseUrl, String token,
                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void fetchSettings(String baseUrl, String serv,
                       TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void sendMessage(String baseUrl, String phone, String payload, String token, ProgressListener progressListener,
                     TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void changeStatus(String baseUrl, int status, String token,
                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * When deleteAfter is true, local data is synced before logout and then removed.
     */
    void syncForms(String baseUrl, String token, boolean deleteAfter,
                   TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void saveDraft(String baseUrl, String renewedAt, String username, String categoryId,
                   String userId, String amended, boolean afoEdited, String afoId,
                   TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    void fetchSummary(String baseUrl, String label,
                   TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * offset and limit page the result. timeout is passed through to the request.
     */
    TaskCancelAction fetchList(String baseUrl, String tag, String label, String status, String loanId,
                               int offset, int limit, int timeout, String payload,
                               TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler);

    TaskCancelAction fetchItems(String baseUrl, String viewType, String code, String query, String sortBy, String sortOrder, String payload,
                        TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler);

    void loadList(String baseUrl, String loan, String indexLabel, String indexKind, String label,
                               int offset, int limit, int timeout, String logCallId,
                               TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler);

    void fetchByModel(String baseUrl, AppInfo info, String payload,
                            TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler);

    /**
     * The handler's progress type differs from the other calls (ArrayList<Object>).
     */
    void sendBatch(String baseUrl, String status, JSONArray enquiry, JSONArray resultIds,
                             int resultMin, int resultMax, String referralId,
                             boolean isOpen, TaskHandler<JSONObject, ArrayList<Object>, ApiException, ApiException> handler);
}
