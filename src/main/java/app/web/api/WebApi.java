package app.web.api;

import k.g0;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Raw server calls returning the response object without parsing.
 */
public interface WebApi {
    g0 fetchFormObjects(JSONArray jsonArray, String tag);

    g0 fetchPagedObjects(JSONArray masters, JSONObject uod, String tag, int size);
}
