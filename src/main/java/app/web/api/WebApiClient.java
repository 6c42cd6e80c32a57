/*
 * Sends both WebApi requests as form fields through the shared Cysavex web client and returns the
 * raw response. A null result is turned into an ApiErrors exception rather than returned.
 */
package app.web.api;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.response.ApiErrors;
import app.util.AppHelpers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApiClient implements WebApi {
    @Override
    public Response fetchFormObjects(JSONArray forms, String tag) {
        Map<String, String> data = new HashMap();
        // The forms array is sent as its JSON text in the mf field to the forms URL.
        data.put("mf", forms.toString());

        Response result = Cysavex.getWebClient().fetchResponse(AppHelpers.FORMS_URL, null, null, data, tag);

        if (result == null)
            throw ApiErrors.fromException(new JSONException("Null JSON object received"));

        return result;
    }

    @Override
    public Response fetchPagedObjects(JSONArray masters, JSONObject uod, String tag, int page) {
        Map<String, String> data = new HashMap();
        data.put("ma", masters.toString());
        data.put("uod", uod.toString());
        // The page number is sent as decimal text. response_type is "file" only when
        // Cysavex.appResponseType equals "file"; any other value asks for "json".
        data.put("page", page + "");

        if (Cysavex.appResponseType.equals("file")) {
            data.put("response_type", "file");
        } else {
            data.put("response_type", "json");
        }

        Response result = Cysavex.getWebClient().fetchResponse(AppHelpers.SYNC_APPS_URL, null, null, data, tag);

        if (result == null)
            throw ApiErrors.fromException(new JSONException("Null JSON object received s"));

        return result;
    }
}
