/*
 * Serves task-repository calls from the device's local database instead of the server. Each search
 * opens a new local data manager, initialises its cache helper, runs one query, sorts the rows
 * with ItemDistanceComparator and closes the manager, so nothing is held between calls. Task
 * details, assignment and face search always throw instead of returning, while polling and the
 * by-forms search return null. The two extra public searches at the end are not on the interface
 * and are reachable only through this concrete type.
 */
package app.workflow;

import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.SyncResponse;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.response.ApiErrors;
import app.core.response.ApiException;
import app.core.response.ProgressListener;
import app.database.AndromedaDataManager;
import app.form.widget.GeoPoint;
import app.location.ItemDistanceComparator;
import app.search.paging.PageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class OfflineTaskRepository implements TaskRepository {

    @Override
    public JSONObject getTaskDetails(String taskId, String appId) {
        // Always fails with status 503, an alert title and a no-connection message from string
        // resources; callers get the exception, never a JSONObject.
        ApiException apiException = new ApiException();
        apiException.setStatusCode(503);
        apiException.setTitle(Cysavex.getContext().getString(R.string.title_alert));
        apiException.setMessage(Cysavex.getContext().getString(R.string.msg_no_internet_connection_please_turn_on_internet_to_release_task));
        throw sneakyThrow(apiException);
    }

    @Override
    public JSONObject pollTaskUpdates(String keyword, String scope, long userId, GeoPoint location, PageInfo page, String appId) {
        // Returns null offline; callers must check before use.
        return null;
    }

    @Override
    public List<PlaceRecord> searchTasks(String keyword, String scope, long userId, GeoPoint location, PageInfo page, String appId, String callerTag) {
        // Scope, location, paging and appId are ignored offline; only the user id (narrowed to
        // int), keyword and caller tag reach the query.
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();
        ArrayList<PlaceRecord> records = dm.searchAssetTasksByApp((int) userId, keyword, callerTag);
        // Sorted in place by ItemDistanceComparator, so the query's own row order is not kept.
        Collections.sort(records, new ItemDistanceComparator());
        dm.close();
        return records;
    }

    @Override
    public SyncResponse searchTaskPage(String keyword, String scope, long userId, GeoPoint location, PageInfo page, String appId) {
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();
        // Same query as searchTasks with an empty caller tag; only the place list of the
        // SyncResponse is set.
        ArrayList<PlaceRecord> records = dm.searchAssetTasksByApp((int) userId, keyword, "");
        Collections.sort(records, new ItemDistanceComparator());
        SyncResponse response = new SyncResponse();
        response.setPlaces(records);
        dm.close();
        return response;
    }

    @Override
    public SyncResponse searchTasksByForms(String keyword, long userId, GeoPoint location, PageInfo page, String formTags, String appId) {
        // No offline equivalent; returns null.
        return null;
    }

    @Override
    public SyncResponse searchTasksForUser(String keyword, String scope, long userId, String formTags, GeoPoint location, PageInfo page, String appId) {
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();
        // Filters by the form tags string instead of the user id; userId, scope, location and
        // paging are unused.
        ArrayList<PlaceRecord> records = dm.searchAssetTasksByFormIds(formTags, keyword, "");
        Collections.sort(records, new ItemDistanceComparator());
        dm.close();
        SyncResponse response = new SyncResponse();
        response.setPlaces(records);
        return response;
    }

    @Override
    public WorkflowInstance getWorkflow(String taskId, String appId) {
        // Any exception from the local store goes to ApiErrors.throwFromException; null comes back
        // only if that call returns normally.
        try {
            AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
            dm.initCacheHelper();
            WorkflowInstance instance = dm.getWorkflowByTaskGuid(taskId);
            dm.close();
            return instance;
        } catch (Exception e) {
            ApiErrors.throwFromException(e);
            return null;
        }
    }

    @Override
    public SyncResponse searchAllTasks(String keyword, String scope, long userId, GeoPoint location, PageInfo page, String appId) {
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();
        // Same query and wrapping as searchTaskPage.
        ArrayList<PlaceRecord> records = dm.searchAssetTasksByApp((int) userId, keyword, "");
        Collections.sort(records, new ItemDistanceComparator());
        dm.close();
        SyncResponse response = new SyncResponse();
        response.setPlaces(records);
        return response;
    }

    @Override
    public List<PlaceRecord> searchTasksByFace(String imagePath, String filterScope, long userId, GeoPoint originLocation, String appId, ProgressListener progressListener) {
        // Face matching is not done locally, so this always throws the shared no-server-connection
        // error.
        throw sneakyThrow(ApiErrors.fromNoServerConnection());
    }

    @Override
    public WorkflowInstance assignWorkflow(String taskId, String appId) {
        // Same 503 failure as getTaskDetails, with the message about assigning a task.
        ApiException apiException = new ApiException();
        apiException.setStatusCode(503);
        apiException.setTitle(Cysavex.getContext().getString(R.string.title_alert));
        apiException.setMessage(Cysavex.getContext().getString(R.string.msg_no_internet_connection_please_turn_on_internet_connection_to_assign_task));
        throw sneakyThrow(apiException);
    }

    /* ---------------- Helper methods (local DB queries) ---------------- */

    public List<PlaceRecord> searchLocalTasksById(String keyword, String scope, long formId, long userId, GeoPoint location, PageInfo page, String appId, String callerTag) {
        // Queries by user id (narrowed to int), keyword and caller tag; formId, scope, location,
        // paging and appId are unused.
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();
        ArrayList<PlaceRecord> records = dm.searchTasksByForm((int) userId, keyword, callerTag);
        Collections.sort(records, new ItemDistanceComparator());
        dm.close();
        return records;
    }

    public List<PlaceRecord> searchLocalTasksByForm(String keyword, String scope, long formId, String tag, GeoPoint location, PageInfo page, String appId, String callerTag) {
        // Passes tag as the form filter together with keyword and caller tag; formId and the other
        // arguments are unused.
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();
        ArrayList<PlaceRecord> records = dm.searchTasksByFormIds(tag, keyword, callerTag);
        Collections.sort(records, new ItemDistanceComparator());
        dm.close();
        return records;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the throwable is rethrown unchanged; T is inferred
        // as RuntimeException at each call, so no throws clause is needed, and the
        // RuntimeException return type lets callers write throw sneakyThrow(...) as a method's
        // last statement.
        throw (T) thrown;
    }
}
