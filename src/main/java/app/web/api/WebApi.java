/*
 * Contract for the bulk form-object request and the paged sync request, each returning the raw
 * OkHttp Response under a caller-given tag.
 */
package app.web.api;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public interface WebApi {
    Response fetchFormObjects(JSONArray forms, String tag);

    Response fetchPagedObjects(JSONArray masters, JSONObject uod, String tag, int page);
}
