/*
 * Posts sync payloads to the sync data endpoint. Each method puts the outgoing objects into one
 * JSON object sent as the md form field, sends the client state array as ma, and uploads the
 * listed files. A null reply is turned into an exception, so callers get either a JSON object or
 * an exception.
 */
package app.network.sync;

import com.cysavex.Sync.model.SyncBatch;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.AppHelpers;
import app.logging.Logger;
import app.core.response.ApiErrors;
import app.core.response.ProgressListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncApiClient implements SyncApi {
    @Override
    public JSONObject sendSyncState(JSONArray clientSt, SyncBatch syncBatch, ProgressListener listener, String syncId) {
        JSONObject syncedObjects = new JSONObject();
        try {
            // putOpt skips null values, so batch parts that are absent are left out of md rather
            // than sent as null.
            syncedObjects.putOpt("ao", syncBatch.getNormalAssets());
            syncedObjects.putOpt("ado", syncBatch.getAddedAssetDrafts());
            syncedObjects.putOpt("udo", syncBatch.getUpdatedAssetDrafts());
            syncedObjects.putOpt("ddo", syncBatch.getDeletedDrafts());
            syncedObjects.putOpt("to", syncBatch.getNormalTasks());
            syncedObjects.putOpt("rto", syncBatch.getFinalPayload());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> postParams = new HashMap<>();
        postParams.put("md", syncedObjects.toString());
        postParams.put("ma", clientSt.toString());
        Logger.debug("REQ", syncedObjects.toString());
        // The files to upload come from the batch's sync result, not from a parameter.
        JSONObject response = Cysavex.getWebClient().uploadForm(AppHelpers.SYNC_DATA_URL, null, null, postParams, syncBatch.getSyncResult().files, listener, syncId);
        if (response != null) return response;
        // ApiErrors builds the throwable; with no throws clause here it must be unchecked.
        throw ApiErrors.fromException(new JSONException("Null JSON object received"));
    }

    @Override
    public JSONObject syncData(JSONArray clientSt, JSONArray aosJson, JSONArray tosJson, JSONArray rtosJson, List<String> fileNames, ProgressListener listener, String syncId) {

        // Only asset, task and rejected-task arrays go in md; null arrays are left out by putOpt.
        JSONObject syncedObjects = new JSONObject();
        try {
            syncedObjects.putOpt("ao", aosJson);
            syncedObjects.putOpt("to", tosJson);
            syncedObjects.putOpt("rto", rtosJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Map<String, String> postParams = new HashMap<>();
        postParams.put("md", syncedObjects.toString());
        postParams.put("ma", clientSt.toString());
        Logger.debug("REQ", syncedObjects.toString());
        Logger.error("#YoError", "Sync error - syncData");

        JSONObject response = Cysavex.getWebClient().uploadForm(AppHelpers.SYNC_DATA_URL, null, null, postParams, fileNames, listener, syncId);
        if (response != null) return response;
        throw ApiErrors.fromException(new JSONException("Null JSON object received"));
    }
}
