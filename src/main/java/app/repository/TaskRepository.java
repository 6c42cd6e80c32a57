/*
 * Declares record lookups that run in the background and report through a TaskHandler, each
 * returning a TaskCancelAction for its request.
 */
package app.repository;

import com.cysavex.Models.AssetFormObject;

import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.core.response.ProgressListener;
import app.form.widget.GeoPoint;
import app.model.Trip;
import app.search.paging.PageInfo;

import java.util.List;

public interface TaskRepository {

    /**
     * Paged lookup; the implementation runs a draft search on the default source.
     */
    TaskCancelAction fetchRecords(String id, long rowVersion,
                                  GeoPoint geoPoint, PageInfo pageInfo,
                                  String type,
                                  TaskHandler<List<AssetFormObject>, List<Trip>, ApiException, ApiException> handler);

    /**
     * Same parameters as fetchRecords, but served by a paged asset search instead of the draft
     * search.
     */
    TaskCancelAction fetchRecordsRemote(String id, long rowVersion,
                                        GeoPoint geoPoint, PageInfo pageInfo,
                                        String type,
                                        TaskHandler<List<AssetFormObject>, List<Trip>, ApiException, ApiException> handler);

    /**
     * Loads one record; includeExternal helps choose the source and restore is passed on to the
     * fetch.
     */
    TaskCancelAction fetchRecord(String id, String type,
                                 boolean includeExternal, boolean restore,
                                 TaskHandler<AssetFormObject, AssetFormObject, ApiException, ApiException> handler);

    /**
     * Unpaged variant that also takes a ProgressListener for the running search.
     */
    TaskCancelAction fetchRecordsForAsset(String id, long rowVersion,
                                          GeoPoint geoPoint, String type,
                                          ProgressListener progressListener,
                                          TaskHandler<List<AssetFormObject>, List<Trip>, ApiException, ApiException> handler);




}
