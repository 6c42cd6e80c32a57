/*
 * Declares the task operations that both the server-backed and the local-database implementations
 * provide, so TaskRepositoryFactory can hand either one to a caller. Searches return a plain
 * PlaceRecord list or a SyncResponse, and workflow lookup and assignment return a
 * WorkflowInstance.
 */
package app.workflow;

import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.SyncResponse;
import com.cysavex.Models.WorkflowInstance;

import app.core.response.ProgressListener;
import app.form.widget.GeoPoint;
import app.search.paging.PageInfo;

import java.util.List;

import org.json.JSONObject;

public interface TaskRepository {
    /**
     * The web version returns the response only when its status is success; the offline version
     * always throws.
     */
    JSONObject getTaskDetails(String taskId, String appId);

    /**
     * The web version returns the raw polling response unparsed; the offline version returns null.
     */
    JSONObject pollTaskUpdates(String keyword, String scope, long userId, GeoPoint location, PageInfo page, String appId);

    //search api
    List<PlaceRecord> searchTasks(String keyword, String filterScope, long userId, GeoPoint location, PageInfo page, String appId, String callerTag);

    //search api with missed tasks
    SyncResponse searchTaskPage(String keyword, String filterScope, long userId, GeoPoint originLocation, PageInfo page, String appId);

    SyncResponse searchTasksByForms(String keyword, long userId, GeoPoint location, PageInfo page, String formTags, String appId);

    //search api with missed tasks
    SyncResponse searchTasksForUser(String keyword, String filterScope, long userId, String formTags, GeoPoint originLocation, PageInfo page, String appId);

    //get workflow data api
    WorkflowInstance getWorkflow(String taskId, String appId);

    SyncResponse searchAllTasks(String keyword, String filterScope, long userId, GeoPoint originLocation, PageInfo page, String appId);

    //search api by face image
    List<PlaceRecord> searchTasksByFace(String imagePath, String filterScope, long userId, GeoPoint originLocation, String appId, ProgressListener listener);

    WorkflowInstance assignWorkflow(String taskId, String appId);
}
