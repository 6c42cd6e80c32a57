/*
 * Implements each remote call the same way: it wraps the repository request in a BackgroundTask
 * bound to the caller's TaskHandler, submits it to the TaskExecutor from getInstance, and returns
 * a TaskCancelAction at once. The blocking repository call sits inside doInBackground, which
 * obtains a TaskRepository from the factory field each time the task runs. Each handle is built
 * from the task, the one CancelListener held by this instance, and the call's last String
 * parameter as its tag. Every method keeps the same order: build the task, submit it, then return
 * the handle.
 */
package app.core.sync;

import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.SyncResponse;
import com.cysavex.Models.WorkflowInstance;

import app.core.callbacks.BackgroundTask;
import app.core.callbacks.CancelListener;
import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskExecutor;
import app.core.callbacks.TaskHandler;
import app.core.callbacks.WebCancelListener;
import app.core.response.ApiException;
import app.core.response.ProgressListener;
import app.form.widget.GeoPoint;
import app.search.paging.PageInfo;
import app.workflow.TaskRepository;
import app.workflow.TaskRepositoryFactory;

import java.util.List;

import org.json.JSONObject;

public class RemoteApiImpl implements RemoteApi {

    /**
     * One factory per RemoteApiImpl, shared by all calls; it supplies the TaskRepository through
     * defaultRepository, apiRepository or repositoryFor, depending on the call.
     */
    private TaskRepositoryFactory client = new TaskRepositoryFactory();
    /**
     * Passed to every TaskCancelAction this instance returns, so all handles from one
     * RemoteApiImpl share a single WebCancelListener.
     */
    private CancelListener executor = new WebCancelListener();

    @Override
    public TaskCancelAction searchTasksByForms(final String app_key, final long id,
                                         final GeoPoint pos,
                                         final PageInfo pageInfo, final String fromDate,
                                         final String toDate,
                                         TaskHandler<SyncResponse, SyncResponse, ApiException, ApiException> callback) {
        // The anonymous subclass captures the final parameters and is given the callback.
        // doInBackground holds the blocking work, so the repository is looked up only when the
        // task runs, not when this method is called.
        BackgroundTask<SyncResponse, ApiException> task = new BackgroundTask<SyncResponse, ApiException>(callback) {
            @Override
            protected SyncResponse doInBackground() {
                TaskRepository api = client.defaultRepository();
                // fromDate and toDate fill the two String slots after pageInfo, in the same order
                // they arrive.
                return api.searchTasksByForms(app_key, id, pos, pageInfo, fromDate, toDate);
            }
        };
        // Submission happens before the handle is built, so the task is already with the executor
        // when the caller gets the TaskCancelAction.
        TaskExecutor.getInstance().submit(task);
        // The same toDate string sent to the repository becomes the handle's tag.
        return new TaskCancelAction(task, executor, toDate);
    }

    @Override
    public TaskCancelAction searchTaskPage(final String token, final String uid,
                                            final long id, final GeoPoint pos,
                                            final PageInfo pageInfo,
                                            final String date,
                                            TaskHandler callback) {
        BackgroundTask<SyncResponse, ApiException> task = new BackgroundTask<SyncResponse, ApiException>(callback) {
            @Override
            protected SyncResponse doInBackground() {

                TaskRepository api = client.defaultRepository();
                // date is forwarded as the last repository argument and reused as the tag below.
                return api.searchTaskPage(token, uid, id, pos, pageInfo, date);
            }
        };
        TaskExecutor.getInstance().submit(task);
        return new TaskCancelAction(task, executor, date);
    }

    @Override
    public TaskCancelAction
    searchTasksForUser(final String app_key, final String wckey, final long tripId, final String code,
                   final GeoPoint pos,
                   final PageInfo pageInfo,
                   final String lang,
                   TaskHandler callback) {
        BackgroundTask<SyncResponse, ApiException> task = new BackgroundTask<SyncResponse, ApiException>(callback) {
            @Override
            protected SyncResponse doInBackground() {
                TaskRepository api = client.defaultRepository();
                // tripId and code are forwarded in the positions the interface calls id and
                // category.
                return api.searchTasksForUser(app_key, wckey, tripId, code, pos, pageInfo, lang);
            }
        };
        TaskExecutor.getInstance().submit(task);
        return new TaskCancelAction(task, executor, lang);
    }

    @Override
    public TaskCancelAction
    pollTaskUpdates(final String token, final String uid, final long id, final GeoPoint geoPoint,
                   final PageInfo pageInfo,
                   final String orderId,
                   TaskHandler callback) {
        // Unlike the searches above, this task yields a JSONObject, matching the callback's result
        // type.
        BackgroundTask<JSONObject, ApiException> task = new BackgroundTask<JSONObject, ApiException>(callback) {
            @Override
            protected JSONObject doInBackground() {
                TaskRepository api = client.defaultRepository();
                // orderId is the final repository argument and also the tag of the returned
                // handle.
                return api.pollTaskUpdates(token, uid, id, geoPoint, pageInfo, orderId);
            }
        };
        TaskExecutor.getInstance().submit(task);
        return new TaskCancelAction(task, executor, orderId);
    }

    @Override
    public TaskCancelAction
    searchTasks(final String token, final String uid, final long id,
                 final GeoPoint pos, final PageInfo pageInfo,
                 final String orderId,
                 TaskHandler<List<PlaceRecord>, List<PlaceRecord>, ApiException, ApiException> callback) {
        BackgroundTask<List<PlaceRecord>, ApiException> task = new BackgroundTask<List<PlaceRecord>, ApiException>(callback) {
            @Override
            protected List<PlaceRecord> doInBackground() {
                TaskRepository api = client.defaultRepository();
                // The final argument to searchTasks is always an empty string here.
                return api.searchTasks(token, uid, id, pos, pageInfo, orderId, "");
            }
        };
        TaskExecutor.getInstance().submit(task);
        // The tag is orderId, not the empty string that goes to the repository.
        return new TaskCancelAction(task, executor, orderId);
    }

    @Override
    public TaskCancelAction
    getTaskDetails(final String wckey, final String id,
                TaskHandler<JSONObject, JSONObject, ApiException, ApiException> callback) {
        BackgroundTask<JSONObject, ApiException> task = new BackgroundTask<JSONObject, ApiException>(callback) {
            @Override
            protected JSONObject doInBackground() {
                // Only getTaskDetails resolves its repository with apiRepository. wckey both
                // chooses the repository and is the first argument of the request.
                TaskRepository api = client.apiRepository(wckey);
                return api.getTaskDetails(wckey, id);
            }
        };
        TaskExecutor.getInstance().submit(task);

        // Here the tag is id, the second key, so two handles for the same wckey and different ids
        // carry different tags.
        return new TaskCancelAction(task, executor, id);
    }

    /**
     * The assignWorkflow and getWorkflow requests resolve the repository with repositoryFor(wckey).
     */
    @Override
    public TaskCancelAction assignWorkflow(final String wckey, final String id,
                                           TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException> callback) {
        BackgroundTask<WorkflowInstance, ApiException> task = new BackgroundTask<WorkflowInstance, ApiException>(callback) {
            @Override
            protected WorkflowInstance doInBackground() {
                TaskRepository api = client.repositoryFor(wckey);
                return api.assignWorkflow(wckey, id);
            }
        };
        TaskExecutor.getInstance().submit(task);
        return new TaskCancelAction(task, executor, id);
    }

    @Override
    public TaskCancelAction getWorkflow(final String wckey, final String id,
                                           TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException> callback) {

        BackgroundTask<WorkflowInstance, ApiException> task = new BackgroundTask<WorkflowInstance, ApiException>(callback) {
            @Override
            protected WorkflowInstance doInBackground() {
                TaskRepository api = client.repositoryFor(wckey);
                return api.getWorkflow(wckey, id);
            }
        };
        TaskExecutor.getInstance().submit(task);
        return new TaskCancelAction(task, executor, id);
    }

    @Override
    public TaskCancelAction searchAllTasks(final String app_key, final String wckey,
                                          final long tripId,
                                          final GeoPoint pos, final PageInfo pageInfo, final String date,
                                          TaskHandler<SyncResponse, SyncResponse, ApiException, ApiException> callback) {
        BackgroundTask<SyncResponse, ApiException> task = new BackgroundTask<SyncResponse, ApiException>(callback) {
            @Override
            protected SyncResponse doInBackground() {
                TaskRepository api = client.defaultRepository();
                // app_key and wckey are forwarded in that order, ahead of tripId, pos, pageInfo
                // and date.
                return api.searchAllTasks(app_key, wckey, tripId, pos, pageInfo, date);
            }
        };
        TaskExecutor.getInstance().submit(task);
        // date again serves as the tag.
        return new TaskCancelAction(task, executor, date);
    }

    /**
     * The status string is both sent to searchTasksByFace and used as the cancel handle's tag.
     */
    @Override
    public TaskCancelAction searchTasksByFace(final String api_key, final String wckey,
                                          final long id,
                                          final GeoPoint pos, final String status,
                                          final ProgressListener progressListener,
                                          TaskHandler<List<PlaceRecord>, List<PlaceRecord>, ApiException, ApiException> callback) {
        BackgroundTask<List<PlaceRecord>, ApiException> task = new BackgroundTask<List<PlaceRecord>, ApiException>(callback) {
            @Override
            protected List<PlaceRecord> doInBackground() {
                TaskRepository api = client.defaultRepository();
                // progressListener is handed to the repository call unchanged; this call passes no
                // PageInfo.
                return api.searchTasksByFace(api_key, wckey, id, pos, status, progressListener);
            }
        };
        TaskExecutor.getInstance().submit(task);
        return new TaskCancelAction(task, executor, status);
    }

}
