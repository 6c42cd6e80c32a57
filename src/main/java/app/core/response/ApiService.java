package app.core.response;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Request methods take a URL plus separate query, header and form maps; cancelRequest cancels a
 * running call by its tag.
 */
public interface ApiService {

    Response fetchResponse(String url, Map<String, String> params, Map<String, String> headers, Map<String, String> formData, String tag);

    JSONObject fetchJson(String url, Map<String, String> params, Map<String, String> headers, Map<String, String> formData, String tag);

    /**
     * Uploads the listed files with the form data, reporting progress through the listener.
     */
    JSONObject uploadForm(String url, Map<String, String> params, Map<String, String> headers, Map<String, String> formData, List<String> files, ProgressListener listener, String tag);

    void cancelRequest(String tag);
}
