/*
 * Implements TaskRepository by wrapping each lookup in a BackgroundTask, submitting it to the
 * TaskExecutor singleton, and returning a TaskCancelAction built from the task, one shared cancel
 * listener and the type argument as tag. Unlike ApiServiceImpl, the search source is obtained
 * inside doInBackground, so source setup also runs off the calling thread. Three lookups use
 * factory.createDefaultSource, while fetchRecord picks its source from the id and the
 * includeExternal flag.
 */
package app.repository;

import com.cysavex.Models.AssetFormObject;

import app.core.callbacks.BackgroundTask;
import app.core.callbacks.CancelListener;
import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskExecutor;
import app.core.callbacks.TaskHandler;
import app.core.callbacks.WebCancelListener;
import app.core.response.ApiException;
import app.core.response.ProgressListener;
import app.form.widget.GeoPoint;
import app.model.Trip;
import app.search.paging.PageInfo;
import app.search.source.AssetSearchFactory;

import java.util.List;

public class TaskRepositoryImpl implements TaskRepository {
    /**
     * Shared by all four methods; a source is requested from it on every request.
     */
    private AssetSearchFactory factory = new AssetSearchFactory();
    /**
     * One listener instance is shared by every TaskCancelAction this repository returns.
     */
    private CancelListener cancelListener = new WebCancelListener();

    @Override
    public TaskCancelAction fetchRecords(final String id, final long rowVersion,
                                         final GeoPoint geoPoint, final PageInfo pageInfo,
                                         final String type,
                                         TaskHandler<List<AssetFormObject>, List<Trip>, ApiException, ApiException> handler) {
        // The task is held in a local so the cancel action can reference it; it is submitted
        // first, so it may already be running when the action is returned.
        BackgroundTask<List<AssetFormObject>, ApiException> task = new BackgroundTask<List<AssetFormObject>, ApiException>(handler) {
            @Override
            protected List<AssetFormObject> doInBackground() {
                app.search.source.AssetSearchSource source = factory.createDefaultSource();
                return source.searchDrafts(id, rowVersion, geoPoint, pageInfo, type);

            }
        };
        TaskExecutor.getInstance().submit(task);
        // The type doubles as the cancel tag, so concurrent requests of the same type share one
        // tag.
        return new TaskCancelAction(task, cancelListener, type);
    }

    @Override
    public TaskCancelAction fetchRecordsRemote(final String id, final long rowVersion,
                                               final GeoPoint geoPoint, final PageInfo pageInfo,
                                               final String type,
                                               TaskHandler<List<AssetFormObject>, List<Trip>, ApiException, ApiException> handler) {
        BackgroundTask<List<AssetFormObject>, ApiException> task = new BackgroundTask<List<AssetFormObject>, ApiException>(handler) {
            @Override
            protected List<AssetFormObject> doInBackground() {
                app.search.source.AssetSearchSource source = factory.createDefaultSource();
                // Differs from fetchRecords only in calling searchAssetsPaged instead of
                // searchDrafts.
                return source.searchAssetsPaged(id, rowVersion, geoPoint, pageInfo, type);

            }
        };
        TaskExecutor.getInstance().submit(task);
        return new TaskCancelAction(task, cancelListener, type);
    }

    @Override
    public TaskCancelAction fetchRecord(final String id, final String type,
                                         final boolean includeExternal, final boolean restore,
                                         TaskHandler<AssetFormObject, AssetFormObject, ApiException, ApiException> handler) {
        BackgroundTask<AssetFormObject, ApiException> task = new BackgroundTask<AssetFormObject, ApiException>(handler) {
            @Override
            protected AssetFormObject doInBackground() {

                // The source depends on id and includeExternal, so a single record need not come
                // from the default source the other lookups use.
                app.search.source.AssetSearchSource source = factory.createSource(id, includeExternal);
                return source.fetchAssetObject(id, type, restore);
            }
        };
        TaskExecutor.getInstance().submit(task);
        return new TaskCancelAction(task, cancelListener, type);
    }

    @Override
    public TaskCancelAction fetchRecordsForAsset(final String id, final long rowVersion,
                                                 final GeoPoint geoPoint, final String type, final ProgressListener listener,
                                                 TaskHandler<List<AssetFormObject>, List<Trip>, ApiException, ApiException> handler) {
        BackgroundTask<List<AssetFormObject>, ApiException> task = new BackgroundTask<List<AssetFormObject>, ApiException>(handler) {
            @Override
            protected List<AssetFormObject> doInBackground() {
                app.search.source.AssetSearchSource source = factory.createDefaultSource();
                // No PageInfo here; the listener is handed to searchAssets for the length of the
                // search.
                return source.searchAssets(id, rowVersion, geoPoint, type, listener);

            }
        };
        TaskExecutor.getInstance().submit(task);
        return new TaskCancelAction(task, cancelListener, type);
    }


}
