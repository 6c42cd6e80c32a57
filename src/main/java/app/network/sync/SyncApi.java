/*
 * Declares the calls that post a sync payload with client state and upload files, returning the
 * server's JSON reply.
 */
package app.network.sync;

import app.core.response.ProgressListener;

import com.cysavex.Sync.model.SyncBatch;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SyncApi {
    JSONObject sendSyncState(JSONArray clientSt, SyncBatch syncBatch, ProgressListener listener, String syncId);
    JSONObject syncData(JSONArray clientSt, JSONArray aosJson, JSONArray tosJson, JSONArray rtosJson, List<String> fileNames, ProgressListener listener, String syncId);
}
