/*
 * Declares the asynchronous remote calls for task search, task details and workflow lookup. Every
 * method takes a TaskHandler typed to its result and returns a TaskCancelAction. The caller gets
 * that handle right away and later receives the result or an ApiException through the callback.
 * Results arrive as a SyncResponse, a JSONObject, a List of PlaceRecord or a WorkflowInstance,
 * depending on the call.
 */
package app.core.sync;

import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.SyncResponse;
import com.cysavex.Models.WorkflowInstance;

import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.core.response.ProgressListener;
import app.form.widget.GeoPoint;
import app.search.paging.PageInfo;

import java.util.List;

import org.json.JSONObject;

public interface RemoteApi {
    /**
     * searchTasksByForms, searchTaskPage, searchTasksForUser and searchAllTasks all deliver a
     * SyncResponse; they differ in which key strings they take in front of the id.
     */
    TaskCancelAction searchTasksByForms(String app_key, long id, GeoPoint pos, PageInfo pageInfo,
                                  String accessToken, String lang,
                                  TaskHandler<SyncResponse, SyncResponse, ApiException, ApiException> callback);

    TaskCancelAction searchTaskPage(String token, String uid, long id, GeoPoint pos, PageInfo pageInfo,
                                     String lang,
                                     TaskHandler<SyncResponse, SyncResponse, ApiException, ApiException> callback);

    TaskCancelAction searchTasksForUser(String app_key, String wckey, long id, String category,
                                    GeoPoint pos, PageInfo pageInfo, String lang,
                                    TaskHandler<SyncResponse, SyncResponse, ApiException, ApiException> callback);

    /**
     * pollTaskUpdates and getTaskDetails hand back a JSONObject rather than a model type, so the
     * callback does its own field reading.
     */
    TaskCancelAction pollTaskUpdates(String token, String uid, long id, GeoPoint pos,
                                    PageInfo pageInfo, String lang,
                                    TaskHandler<JSONObject, JSONObject, ApiException, ApiException> callback);

    TaskCancelAction searchTasks(String token, String uid, long id, GeoPoint pos,
                                  PageInfo pageInfo, String lang,
                                  TaskHandler<List<PlaceRecord>, List<PlaceRecord>, ApiException, ApiException> callback);

    TaskCancelAction getTaskDetails(String token, String wckey,
                                 TaskHandler<JSONObject, JSONObject, ApiException, ApiException> callback);

    /**
     * assignWorkflow and getWorkflow take two keys and no paging, and deliver a single
     * WorkflowInstance.
     */
    TaskCancelAction assignWorkflow(String app_key, String fid,
                                    TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException> callback);

    TaskCancelAction getWorkflow(String app_key, String wckey,
                                    TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException> callback);

    TaskCancelAction searchAllTasks(String api_key, String acctKey, long id, GeoPoint pos,
                                   PageInfo pageInfo, String lang,
                                   TaskHandler<SyncResponse, SyncResponse, ApiException, ApiException> callback);

    /**
     * searchTasksByFace is the only call that also accepts a ProgressListener, and it takes no
     * PageInfo.
     */
    TaskCancelAction searchTasksByFace(String api_key, String acctKey, long id, GeoPoint pos,
                                   String lang, ProgressListener progressListener,
                                   TaskHandler<List<PlaceRecord>, List<PlaceRecord>, ApiException, ApiException> callback);

}
