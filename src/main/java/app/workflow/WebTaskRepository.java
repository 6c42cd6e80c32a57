/*
 * Talks to the task server: each search builds a JSON payload from the keyword, scope, location,
 * paging and app or draft data read from the local database, sends it as one form parameter named
 * "search" through the shared web client, and parses the reply. Three private parsers turn replies
 * into results: parseTaskList yields a plain record list, parseSearchResult also collects links
 * and passes the server's missed-task list to DataSyncHelper, and parseWorkflow builds a
 * WorkflowInstance. Failures are raised through the ApiErrors and WorkflowErrors helpers rather
 * than returned, so each null return after such a call is reached only if the helper returns
 * normally. The class holds no state between calls.
 */
package app.workflow;

import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.SyncResponse;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.analytics.ActionLogger;
import app.core.response.ApiErrors;
import app.core.response.ApiService;
import app.core.response.ProgressListener;
import app.database.AndromedaDataManager;
import app.errors.WorkflowErrors;
import app.form.widget.GeoPoint;
import app.logging.Logger;
import app.network.sync.DataSyncHelper;
import app.search.paging.PageInfo;
import app.util.AppHelpers;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebTaskRepository implements TaskRepository {

    /**
     * Decides in a fixed order: a null response raises a JSON error; a top-level status of
     * "failed" raises a workflow error built from the whole response; otherwise "wfis_resp" and
     * its "wfis" object must both be present before the inner status is read. An inner "success"
     * gives a WorkflowInstance built from "wfis", an inner "failed" raises a workflow error built
     * from "wfis_resp", and any other inner status raises an unknown error.
     */
    private WorkflowInstance parseWorkflow(JSONObject json) {
        if (json == null) {
            ApiErrors.throwFromException(new JSONException("Null JSON object received"));
            return null;
        }

        // A missing top-level status reads as an empty string and passes this check, so
        // {"wfis_resp":{"status":"success","wfis":{...}}} yields an instance.
        if (!"failed".equals(json.optString("status"))) {
            JSONObject resp = json.optJSONObject("wfis_resp");
            if (resp == null) {
                ApiErrors.throwFromException(new JSONException("Null JSON object received"));
                return null;
            }
            JSONObject wfis = resp.optJSONObject("wfis");
            // Because this presence check comes before the inner status is read, a failed inner
            // response without a "wfis" object is reported as the null-JSON error, not as a
            // workflow error.
            if (wfis == null) {
                ApiErrors.throwFromException(new JSONException("Null JSON object received"));
                return null;
            }
            String status = resp.optString("status");
            if ("success".equals(status)) {
                return new WorkflowInstance(wfis);
            }
            if ("failed".equals(status)) {
                WorkflowErrors.throwWorkflowError(resp);
                return null;
            }
            ApiErrors.throwUnknownError();
            return null;
        }
        WorkflowErrors.throwWorkflowError(json);
        return null;
    }

    /**
     * A null response or one without "wfis_resp" gives a SyncResponse holding only an empty place
     * list; otherwise the inner status must be "success" or an unknown error is raised. From the
     * "wfis" object it reads "count" (0 when absent) into lastUpdated, the "toc" link array, the
     * optional "mt" array and the "wfi" task array.
     */
    private SyncResponse parseSearchResult(JSONObject json) {
        SyncResponse response = new SyncResponse();
        List<PlaceRecord> records = new ArrayList<>();
        List<SyncResponse.AppLink> links = new ArrayList<>();

        if (json == null || !json.has("wfis_resp")) {
            response.setPlaces(records);
            return response;
        }
        JSONObject respObj = json.optJSONObject("wfis_resp");
        if (!respObj.optString("status").equals("success")) {
            ApiErrors.throwUnknownError();
            return null;
        }

        JSONObject wfisObj = respObj.optJSONObject("wfis");

        response.setLastUpdated(wfisObj.optLong("count", 0));
        JSONArray linksArray = wfisObj.optJSONArray("toc");

        // When "mt" is present its entries go to DataSyncHelper.deleteFormsFromArray even if the
        // array is empty, while the response is marked changed only when the array holds at least
        // one entry.
        if (wfisObj.has("mt")) {
            System.out.println("");
            JSONArray array = wfisObj.optJSONArray("mt");
            Logger.error("##SEARCH_API Clear Missed tasks array_From_api", "" + array);
            if (array.length() > 0) {
                response.setChanged(true);
            }
            DataSyncHelper.deleteFormsFromArray(array);
        }

        // Links are added only for a non-empty "toc" array; either way setLinks receives a list,
        // never null.
        if (CommonUtils.isNonEmptyJsonArray(linksArray)) {
            for (int i = 0; i < linksArray.length(); i++) {
                links.add(new SyncResponse.AppLink(linksArray.optJSONObject(i)));
            }
        }
        response.setLinks(links);
        JSONArray wfis = wfisObj.optJSONArray("wfi");

        // Each "wfi" entry is cast to JSONObject; its inner "afo" object supplies most fields,
        // while the wrapper supplies "wiid" for the title and "fid" for the rating.
        for (int i = 0; i < wfis.length(); i++) {
            JSONObject wfiWrapper = (JSONObject) wfis.opt(i);
            JSONObject wfi = wfiWrapper.optJSONObject("afo");
            PlaceRecord record = new PlaceRecord();
            record.setTimestamp(wfiWrapper.optLong("fid"));
            record.setTimestamp(wfi.optLong("afid"));
            record.setLatitude(wfi.optDouble("dist"));
            record.setAddress(wfi.optString("fot"));
            record.setArea(wfi.optString("fost"));
            record.setRegion(wfi.optString("tct"));
            record.setCountry(wfi.optString("tcs"));
            record.setAltitude(wfi.optDouble("folnt"));
            record.setLongitude(wfi.optDouble("folat"));
            record.setWebsite(wfi.optString("tid"));
            record.setTitle(wfiWrapper.optString("wiid"));
            record.setRating(wfiWrapper.optInt("fid"));
            record.setPhone(wfi.optString("tav"));
            // Records built here always carry the sync flag and the fixed file URL "SAVED",
            // whatever the response holds.
            record.setSyncFlag(true);
            record.setEmail(wfi.optString("tp"));
            record.setPostcode(wfi.optString("td"));
            String form_name = wfi.optString("tab", "");
            // A missing, empty or whitespace-only "tab" falls back to a fixed default category; a
            // non-blank value is kept untrimmed, so " Audit " stays " Audit ".
            record.setCategory(form_name.trim().isEmpty() ? "Qualitrack" : form_name);
            record.setComment(wfi.optString("tar"));
            record.setLabel(wfi.optString("cd"));
            record.setPhotoUrl(wfi.optString("lvpt"));
            record.setFileUrl("SAVED");
            record.setTag(wfi.optString("trb", ""));
            // optInt gives 1 when "tas" is absent or not numeric, and a missing "trb" gives an
            // empty tag.
            record.setSequence(wfi.optInt("tas", 1));
            records.add(record);
        }
        response.setPlaces(records);
        return response;
    }

    /**
     * Same record mapping as parseSearchResult, but returns only the list, with no count, links or
     * missed-task handling. A null response or one without "wfis_resp" gives an empty list; a
     * non-success inner status raises an unknown error.
     */
    private List<PlaceRecord> parseTaskList(JSONObject json) {
        List<PlaceRecord> tasks = new ArrayList<>();
        if (json == null || !json.has("wfis_resp")) {
            return tasks;
        }
        JSONObject rootObj = json.optJSONObject("wfis_resp");
        if (!rootObj.optString("status").equals("success")) {
            ApiErrors.throwUnknownError();
            return null;
        }

        JSONObject wfis = rootObj.optJSONObject("wfis");
        JSONArray array = wfis.optJSONArray("wfi");

        for (int i = 0; i < array.length(); i++) {
            JSONObject wfiWrapper = (JSONObject) array.opt(i);
            JSONObject wfi = wfiWrapper.optJSONObject("afo");
            PlaceRecord record = new PlaceRecord();

            record.setTimestamp(wfiWrapper.optLong("fid"));

            record.setTimestamp(wfi.optLong("afid"));

            record.setLatitude(wfi.optDouble("dist"));
            record.setAddress(wfi.optString("fot"));
            record.setArea(wfi.optString("fost"));
            record.setRegion(wfi.optString("tct"));
            record.setCountry(wfi.optString("tcs"));
            record.setAltitude(wfi.optDouble("folnt"));
            record.setLongitude(wfi.optDouble("folat"));
            record.setWebsite(wfi.optString("tid"));
            record.setTitle(wfiWrapper.optString("wiid"));
            record.setRating(wfiWrapper.optInt("fid"));
            record.setPhone(wfi.optString("tav"));
            record.setSyncFlag(true);
            record.setEmail(wfi.optString("tp"));
            record.setPostcode(wfi.optString("td"));
            String form_name = wfi.optString("tab", "");
            // The blank-name default here is a different fixed label from the one
            // parseSearchResult uses, so a task can show a different category depending on which
            // search produced it.
            record.setCategory(form_name.trim().isEmpty() ? "Formwise" : form_name);
            record.setComment(wfi.optString("tar"));
            record.setLabel(wfi.optString("cd"));
            record.setPhotoUrl(wfi.optString("lvpt"));
            record.setFileUrl("SAVED");
            record.setTag(wfi.optString("trb", ""));
            record.setSequence(wfi.optInt("tas", 1));

            tasks.add(record);
        }
        return tasks;
    }
    /* ---------------- Interface methods ---------------- */

    @Override
    public List<PlaceRecord> searchTasks(String keyword, String filterScope, long userId, GeoPoint location, PageInfo page, String appId, String callerTag) {
        // The reply goes through parseTaskList, so this search never touches the missed-task list.
        ApiService webService = Cysavex.getWebClient();

        JSONObject payload = new JSONObject();

        try {
            // Longitude is sent under "folnt" and latitude under "folat"; location and page must
            // be non-null, as both are read unguarded. "pg" is always 0, and the actual paging
            // comes from page.offset and page.limit.
            payload.put("folnt", location.getLongitude());
            payload.put("sc", filterScope);
            payload.put("pg", 0);
            payload.put("folat", location.getLatitude());
            // Scope "f" adds the user id as "afid", and scope "a" attaches the locally stored apps
            // JSON as "ma". For example, scope "f", userId 42 and a null keyword give afid 42 and
            // kw "" with no "ma".
            if ("f".equals(filterScope)) {
                payload.put("afid", userId);
            }
            payload.put("kw", (keyword == null) ? "" : keyword);
            payload.put("offset", page.offset);
            payload.put("limit", page.limit);
            if ("a".equals(filterScope)) {
                AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
                dm.initCacheHelper();
                JSONArray array = dm.getAppsJson();
                dm.close();
                payload.putOpt("ma", array);
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the request is still sent with whatever fields were
            // added before the failure.
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        // The whole payload travels as one string parameter named "search".
        params.put("search", payload.toString());

        Logger.error("##SEARCH_API", "Page: " + page.toString() + " \nTask search payload: " + payload);

        JSONObject resp = webService.fetchJson(AppHelpers.SEARCH_URL, null, null, params, appId);
        return parseTaskList(resp);
    }

    //With missed tasks
    @Override
    public SyncResponse searchTaskPage(String keyword, String filterScope, long userId, GeoPoint originLocation, PageInfo page, String appId) {
        ApiService webService = Cysavex.getWebClient();

        JSONObject payload = new JSONObject();

        try {
            payload.put("folnt", originLocation.getLongitude());
            payload.put("sc", filterScope);
            payload.put("pg", 0);
            payload.put("folat", originLocation.getLatitude());
            if ("f".equals(filterScope)) {
                payload.put("afid", userId);
            }
            payload.put("kw", (keyword == null) ? "" : keyword);
            payload.put("offset", page.offset);
            payload.put("limit", page.limit);
            // Unlike searchTasks, the apps JSON ("ma") and the draft and to-do JSON ("dt") are
            // attached for every scope, and the reply goes through parseSearchResult, which also
            // handles the missed-task list.
            AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
            dm.initCacheHelper();
            JSONArray es = dm.getAppsJson();
            payload.putOpt("ma", es);
            JSONArray drafts = dm.getDraftAndTodoJson();
            payload.putOpt("dt", drafts);
            dm.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("search", payload.toString());

        Logger.error("##SEARCH_API", "Page: " + page.toString() + " \nTask search result: " + payload);

        JSONObject resp = webService.fetchJson(AppHelpers.SEARCH_URL, null, null, params, appId);
        Logger.error("##SEARCH_API_RESPONSE", "Task search result from api: " + resp);

        return parseSearchResult(resp);
    }

    //With missed tasks
    @Override
    public SyncResponse searchTasksByForms(String keyword, long userId, GeoPoint originLocation, PageInfo page, String formTags, String appId) {
        ApiService webService = Cysavex.getWebClient();

        JSONObject payload = new JSONObject();

        try {
            payload.put("folnt", originLocation.getLongitude());
            // Scope is fixed to "a" and no "afid" is sent; userId is used only to read that user's
            // app JSON for "ma", no "dt" is attached, and formTags goes as a plain string under
            // "form_ids".
            payload.put("sc", "a");
            payload.put("pg", 0);
            payload.put("folat", originLocation.getLatitude());
            payload.put("kw", (keyword == null) ? "" : keyword);
            payload.put("offset", page.offset);
            payload.put("limit", page.limit);
            payload.put("form_ids", formTags);
            AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
            dm.initCacheHelper();
            JSONArray tasks = dm.getAppJson(userId);
            dm.close();
            payload.putOpt("ma", tasks);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("search", payload.toString());

        Logger.error("##SEARCH_API", "Page: " + page.toString() + " \nTask search result: " + payload);

        JSONObject resp = webService.fetchJson(AppHelpers.SEARCH_URL, null, null, params, appId);
        Logger.error("##SEARCH_API_RESPONSE", "" + resp);

        return parseSearchResult(resp);
    }

    //With missed tasks
    @Override
    public SyncResponse searchTasksForUser(String keyword, String filterScope, long userId, String formTags, GeoPoint originLocation, PageInfo page, String appId) {
        ApiService webService = Cysavex.getWebClient();

        JSONObject payload = new JSONObject();

        try {
            payload.put("folnt", originLocation.getLongitude());
            payload.put("sc", filterScope);
            payload.put("pg", 0);
            payload.put("folat", originLocation.getLatitude());
            if ("f".equals(filterScope)) {
                payload.put("afid", userId);
            }
            payload.put("kw", (keyword == null) ? "" : keyword);
            payload.put("offset", page.offset);
            payload.put("limit", page.limit);
            // Same payload as searchTaskPage plus the "form_ids" string.
            payload.put("form_ids", formTags);
            AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
            dm.initCacheHelper();
            JSONArray es = dm.getAppsJson();
            payload.putOpt("ma", es);
            JSONArray drafts = dm.getDraftAndTodoJson();
            payload.putOpt("dt", drafts);
            dm.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("search", payload.toString());

        Logger.error("##SEARCH_API", "Page: " + page.toString() + " \nTask search result: " + payload);

        JSONObject resp = webService.fetchJson(AppHelpers.SEARCH_URL, null, null, params, appId);
        Logger.error("##SEARCH_API_RESPONSE", "Task search result from api: " + resp);

        return parseSearchResult(resp);
    }

    @Override
    public JSONObject getTaskDetails(String taskId, String appId) {
        ApiService service = Cysavex.getWebClient();
        Map<String, String> args = new HashMap<>();
        // Sends only the task id, as "tid", to the release-task URL.
        args.put("tid", taskId);
        JSONObject responseJson = service.fetchJson(AppHelpers.RELEASE_TASK_URL, null, null, args, appId);
        // A null response is raised as a NullPointerException through ApiErrors, and any status
        // other than "success", including a missing one, raises an unknown error, so an object is
        // returned only when its status is "success".
        if (responseJson == null) {
            ApiErrors.throwFromException(new NullPointerException("Null JSON object received"));
            return null;
        }
        String status = responseJson.optString("status");
        if (!("success".equals(status))) {
            ApiErrors.throwUnknownError();
            return null;
        }
        return responseJson;
    }

    @Override
    public JSONObject pollTaskUpdates(String keyword, String scope, long userId, GeoPoint location, PageInfo page, String appId) {
        ApiService webService = Cysavex.getWebClient();

        JSONObject payload = new JSONObject();

        try {
            payload.put("folnt", location.getLongitude());
            payload.put("sc", scope);
            payload.put("pg", 0);
            payload.put("folat", location.getLatitude());
            if ("f".equals(scope)) {
                payload.put("afid", userId);
            }
            payload.put("kw", (keyword == null) ? "" : keyword);
            payload.put("offset", page.offset);
            payload.put("limit", page.limit);
            // Builds the same payload as searchTaskPage but posts it to the task-count URL.
            AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
            dm.initCacheHelper();
            JSONArray es = dm.getAppsJson();
            payload.putOpt("ma", es);
            JSONArray drafts = dm.getDraftAndTodoJson();
            payload.putOpt("dt", drafts);
            dm.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("search", payload.toString());

        Logger.error("##POLLING_API", "Page: " + page.toString() + " \nPOLLING PAYLOAD: " + payload);


        JSONObject resp = webService.fetchJson(AppHelpers.TASKS_COUNT_URL, null, null, params, appId);
        Logger.error("##POLLING_API_RESPONSE", "POLLING result from api: " + resp);

        // Returned raw, with no null or status check, so callers get null whenever fetchJson
        // returns null.
        return resp;
    }

    //with app id
    @Override
    public WorkflowInstance getWorkflow(String taskId, String appId) {
        ApiService webService = Cysavex.getWebClient();
        Map<String, String> params = new HashMap<>();
        params.put("tid", taskId);
        // Log lines bracket the network call, and ActionLogger receives the raw response before
        // parsing, so it runs even for responses that parseWorkflow rejects.
        Cysavex.saveLog(AppHelpers.WORKFLOW_TASK_URL + " API call started");
        JSONObject json = webService.fetchJson(AppHelpers.WORKFLOW_TASK_URL, null, null, params, appId);
        Cysavex.saveLog(AppHelpers.WORKFLOW_TASK_URL + " API ended. response received");
        Logger.error("WORKFLOW_RESP", String.valueOf(json));
        ActionLogger.logWorkflowResponse(AppHelpers.WORKFLOW_TASK_URL, taskId, json);
        return parseWorkflow(json);
    }

    //with missed tasks
    @Override
    public SyncResponse searchAllTasks(String keyword, String filterScope, long userId, GeoPoint originLocation, PageInfo page, String appId) {
        // Sends the same request to the same URL and parses it the same way as searchTaskPage.
        ApiService webService = Cysavex.getWebClient();

        JSONObject payload = new JSONObject();

        try {
            payload.put("folnt", originLocation.getLongitude());
            payload.put("sc", filterScope);
            payload.put("pg", 0);
            payload.put("folat", originLocation.getLatitude());
            if ("f".equals(filterScope)) {
                payload.put("afid", userId);
            }
            payload.put("kw", (keyword == null) ? "" : keyword);
            payload.put("offset", page.offset);
            payload.put("limit", page.limit);
            AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
            dm.initCacheHelper();
            JSONArray es = dm.getAppsJson();
            payload.putOpt("ma", es);
            JSONArray drafts = dm.getDraftAndTodoJson();
            payload.putOpt("dt", drafts);
            dm.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("search", payload.toString());

        Logger.error("##SEARCH_API", "Page: " + page.toString() + " \nTask search result: " + payload);

        JSONObject resp = webService.fetchJson(AppHelpers.SEARCH_URL, null, null, params, appId);
        Logger.error("##SEARCH_API_RESPONSE", "Task search result from api: " + resp);

        return parseSearchResult(resp);
    }

    //search by face image
    @Override
    public List<PlaceRecord> searchTasksByFace(String imagePath, String filterScope, long userId, GeoPoint originLocation, String appId, ProgressListener listener) {
        ApiService webService = Cysavex.getWebClient();

        JSONObject payload = new JSONObject();

        try {
            payload.put("folnt", originLocation.getLongitude());
            payload.put("sc", filterScope);
            payload.put("pg", 0);
            payload.put("folat", originLocation.getLatitude());
            // Face search sends "scnt" as "face" and no keyword, offset or limit; "afid" and "ma"
            // follow the same scope rules as searchTasks.
            payload.put("scnt", "face");
            if ("f".equals(filterScope)) {
                payload.put("afid", userId);
            }
            if ("a".equals(filterScope)) {
                AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
                dm.initCacheHelper();
                JSONArray array = dm.getAppsJson();
                dm.close();
                payload.putOpt("ma", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("search", payload.toString());

        List<String> files = new ArrayList<>();
        files.add(imagePath);
        Cysavex.saveLog("face search API call");
        // The image path is the only file uploaded with the form, the listener is passed through
        // to the upload, and the reply is parsed with parseTaskList.
        JSONObject resp = Cysavex.getWebClient().uploadForm(AppHelpers.SEARCH_URL, null, null, params, files, listener, appId);
        Cysavex.saveLog("face search API response received");
        return parseTaskList(resp);
    }

    @Override
    public WorkflowInstance assignWorkflow(String taskId, String appId) {
        ApiService webService = Cysavex.getWebClient();
        Map<String, String> params = new HashMap<>();
        // Posts the task id as "tid" to the assign URL; the reply follows the same success and
        // failure rules as getWorkflow, but it is not passed to ActionLogger.
        params.put("tid", taskId);
        Cysavex.saveLog(AppHelpers.ASSIGN_TASK_URL + " API calling");
        JSONObject json = webService.fetchJson(AppHelpers.ASSIGN_TASK_URL, null, null, params, appId);
        Cysavex.saveLog(AppHelpers.ASSIGN_TASK_URL + " API ended. response received");
        return parseWorkflow(json);
    }
}
