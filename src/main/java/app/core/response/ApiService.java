package app.core.response;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Request methods take a URL suffix plus separate header, form and query maps; the method name is
 * passed as a string.
 */
public interface ApiService {

    Response fetchResponse(String urlSuffix, Map<String, String> headers, Map<String, String> formData, Map<String, String> params, String requestMethod);

    JSONObject fetchJson(String urlSuffix, Map<String, String> headers, Map<String, String> formData, Map<String, String> params, String requestMethod);

    /**
     * Uploads the listed files with the form data, reporting progress through the listener.
     */
    JSONObject uploadForm(String urlSuffix, Map<String, String> headers, Map<String, String> formData, Map<String, String> params, List<String> files, ProgressListener listener, String requestMethod);

    void logout(String endPoint);
}
