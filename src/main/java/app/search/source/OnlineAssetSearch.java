/*
 * Runs asset search against the server's search and asset-object endpoints. Each search method
 * builds a JSON payload and sends it under the single form field "search". It then maps the arrays
 * inside the wfis_resp envelope into AssetFormObject lists, returning null when that envelope is
 * absent. fetchAssetObject checks the ao_resp envelope step by step and reconciles the result with
 * any locally stored copy.
 */
package app.search.source;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.response.ApiErrors;
import app.core.response.ApiService;
import app.core.response.ProgressListener;
import app.database.AndromedaDataManager;
import app.errors.WorkflowErrors;
import app.form.widget.GeoPoint;
import app.logging.Logger;
import app.mapper.json.AssetJsonMapper;
import app.mapper.json.JsonMapper;
import app.mapper.json.LocationJsonMapper;
import app.search.paging.PageInfo;
import app.util.AppHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAssetSearch implements AssetSearchSource {
    @Override
    public List<AssetFormObject> searchAssets(String searchText, long currentAssetFormId, GeoPoint geoPoint, String searchScope, ProgressListener listener) {

        List<AssetFormObject> formObjects = null;
        Cysavex.getWebClient();
        JSONObject googleSearchPayload = new JSONObject();

        // A JSONException here is only printed, so the request still goes out with whatever keys
        // were set before the failure.
        try {
            googleSearchPayload.putOpt("srct", "A");
            googleSearchPayload.putOpt("sc", "f");
            googleSearchPayload.putOpt("afid", currentAssetFormId);
            // geoPoint is dereferenced without a check, so a null location throws before any
            // request is sent.
            googleSearchPayload.put("folnt", geoPoint.getLongitude());
            googleSearchPayload.put("folat", geoPoint.getLatitude());
            googleSearchPayload.put("scnt", "face");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> data = new HashMap();
        data.put("search", googleSearchPayload.toString());

        // The search text is not part of the JSON payload. It travels as the only entry in the
        // multimedia list passed to uploadForm, alongside the listener and searchScope.
        List<String> multimediaList = new ArrayList<>();
        multimediaList.add(searchText);

        JSONObject response = Cysavex.getWebClient().uploadForm(
                AppHelpers.SEARCH_URL,
                null,
                null,
                data,
                multimediaList,
                listener, searchScope
        );

        // A null response, or one without wfis_resp, leaves formObjects null, so callers get null
        // rather than an empty list.
        if ((response != null) && (response.has("wfis_resp"))) {

            JSONObject wfis_resp = response.optJSONObject("wfis_resp");

            // Any status other than "success", including a missing one, ends in throwUnknownError.
            if (!wfis_resp.optString("status").equals("success"))
                ApiErrors.throwUnknownError();

            JSONObject wfis = wfis_resp.optJSONObject("wfis");

            JSONArray formObjectsJsonArray = wfis.optJSONArray("form_objects");

            JsonMapper<AssetFormObject> formObjectMapper = new LocationJsonMapper();

            formObjects = formObjectMapper.fromJsonArray(formObjectsJsonArray);
        }

        return formObjects;
    }

    @Override
    public List<AssetFormObject> searchAssetsPaged(String searchText, long currentAssetFormId, GeoPoint geoPoint,
                                                   PageInfo page,
                                                   String str_set_list) {
        List<AssetFormObject> formObjects = null;

        ApiService webClient = Cysavex.getWebClient();
        JSONObject payload = new JSONObject();

        try {
            // Unlike searchAssets, the text goes into the payload as kw together with the page
            // offset and limit, and no scnt key is set.
            payload.putOpt("srct", "A");
            payload.putOpt("sc", "f");
            payload.putOpt("afid", currentAssetFormId);
            payload.put("folnt", geoPoint.getLongitude());
            payload.put("folat", geoPoint.getLatitude());

            payload.putOpt("kw", searchText);
            payload.putOpt("offset", page.offset);
            payload.putOpt("limit", page.limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> data = new HashMap();
        data.put("search", payload.toString());

        // Both the payload and the raw response are written at error level under
        // #AssetSearchPayload tags, whatever the outcome.
        Logger.error("#AssetSearchPayload", payload + "");

        // str_set_list is passed to fetchJson as its last argument, the slot that searchAssets
        // fills with searchScope in uploadForm.
        JSONObject response = webClient.fetchJson(
                AppHelpers.SEARCH_URL,
                null,
                null,
                data, str_set_list
        );

        Logger.error("#AssetSearchPayload-Response", response + "");

        if ((response != null) && (response.has("wfis_resp"))) {

            JSONObject wfis_resp = response.optJSONObject("wfis_resp");

            if (!wfis_resp.optString("status").equals("success"))
                ApiErrors.throwUnknownError();

            JSONObject wfis = wfis_resp.optJSONObject("wfis");

            JsonMapper<AssetFormObject> formObjectMapper = new LocationJsonMapper();

            JSONArray formObjectsJsonArray = wfis.optJSONArray("form_objects");
            // drafted objects come first, followed by the regular form objects
            JSONArray objectsJsonArray = wfis.optJSONArray("drafted_form_objects");

            // For example, two drafted and three regular objects give a five-element list with the
            // drafts at indexes 0 and 1.
            formObjects = formObjectMapper.fromJsonArray(objectsJsonArray);

            formObjects.addAll(formObjectMapper.fromJsonArray(formObjectsJsonArray));
        }

        return formObjects;
    }

    @Override
    public AssetFormObject fetchAssetObject(String assetObjectUid, String LVL_KEY, boolean forceUnlocked) {
        ApiService webClient = Cysavex.getWebClient();

        Map<String, String> data = new HashMap();
        // force_unlock is sent as the text "true" or "false", and LVL_KEY goes to fetchJson as its
        // last argument.
        data.put("afoid", assetObjectUid);
        data.put("force_unlock", String.valueOf(forceUnlocked));

        JSONObject response = webClient.fetchJson(
                AppHelpers.ASSET_OBJECT_URL,
                null, null,
                data, LVL_KEY
        );

        Logger.error("GET_ASSET_OBJECT", response + "");

        // Checks run in this order: null response, missing ao_resp, a "failed" status passed to
        // WorkflowErrors.throwWorkflowError, then missing afo. The null and missing-object cases
        // raise a JSONException wrapped by ApiErrors.fromException.
        if (response == null)

            throw ApiErrors.fromException(new JSONException("Null JSON object received"));

        JSONObject assetObjectResponse = response.optJSONObject("ao_resp");


        if (assetObjectResponse == null)
            throw ApiErrors.fromException(new JSONException
                    ("Data received isn't in correct format. Please try again later."));

        String status = assetObjectResponse.optString("status");
        if ("failed".equals(status)) {
            WorkflowErrors.throwWorkflowError(assetObjectResponse);
        }

        JSONObject assetFormJsonObject = assetObjectResponse.optJSONObject("afo");

        if (assetFormJsonObject == null)
            throw ApiErrors.fromException(new JSONException("Null JSON object received"));


        // convert from api json to model
        AssetFormObject formObject = new AssetJsonMapper().fromJsonObject(assetFormJsonObject);


        // For a locally stored uid, any cached copy has its files deleted and its local id copied
        // onto the freshly mapped object, so the returned object carries the cached record's id.
        // With no cached copy, the object keeps whatever id the mapper gave it.
        if (AssetFormObject.isStoredUid(formObject.getUid())) {
            AndromedaDataManager localDatabaseManager = new AndromedaDataManager
                    (Cysavex.getContext());

            // initialize local cache
            localDatabaseManager.initCacheHelper();


            AssetFormObject cachedAssetObject = localDatabaseManager.getRecordByUid(formObject.getUid());
            if (cachedAssetObject != null) {
                cachedAssetObject.deleteFiles();
            }

            // free local cache
            localDatabaseManager.close();
            if (cachedAssetObject != null) {
                formObject.setId(cachedAssetObject.getId());
            }
        }

        return formObject;
    }

    @Override
    public List<AssetFormObject> searchDrafts(String searchText, long currentFormId, GeoPoint geoPoint, PageInfo page, String strSetList) {
        List<AssetFormObject> formObjects = null;

        ApiService webClient = Cysavex.getWebClient();
        JSONObject payload = new JSONObject();

        try {
            // Draft search uses scope "a" and sends no srct or afid. Instead, the app JSON for
            // currentFormId is read from the local database and sent under "ma".
            payload.putOpt("sc", "a");
            payload.put("folnt", geoPoint.getLongitude());
            payload.put("folat", geoPoint.getLatitude());

            payload.putOpt("kw", searchText);
            payload.putOpt("offset", page.offset);
            payload.putOpt("limit", page.limit);
            // The database is opened and closed inside the try, so a JSONException before this
            // point skips the lookup and the request goes out without "ma".
            AndromedaDataManager localDatabaseManager = new AndromedaDataManager
                    (Cysavex.getContext());

            // initialize local cache
            localDatabaseManager.initCacheHelper();


            JSONArray jsonArray = localDatabaseManager.getAppJson(currentFormId);


            // free local cache
            localDatabaseManager.close();
            payload.putOpt("ma", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> data = new HashMap();
        data.put("search", payload.toString());

        JSONObject response = webClient.fetchJson(
                AppHelpers.SEARCH_URL,
                null,
                null,
                data, strSetList
        );

        // The response envelope is handled exactly as in searchAssetsPaged: drafts first, then
        // regular objects, or null when wfis_resp is absent.
        Logger.error("DraftsByApp", response + "");
        if ((response != null) && (response.has("wfis_resp"))) {


            JSONObject wfis_resp = response.optJSONObject("wfis_resp");

            if (!wfis_resp.optString("status").equals("success"))
                ApiErrors.throwUnknownError();

            JSONObject wfis = wfis_resp.optJSONObject("wfis");

            JsonMapper<AssetFormObject> formObjectMapper = new LocationJsonMapper();

            JSONArray formObjectsJsonArray = wfis.optJSONArray("form_objects");
            // drafted objects come first, followed by the regular form objects
            JSONArray objectsJsonArray = wfis.optJSONArray("drafted_form_objects");

            formObjects = formObjectMapper.fromJsonArray(objectsJsonArray);

            formObjects.addAll(formObjectMapper.fromJsonArray(formObjectsJsonArray));
        }

        return formObjects;
    }
}
