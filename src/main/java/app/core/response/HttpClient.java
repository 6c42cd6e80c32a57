/*
 * Builds and runs blocking POST requests through one shared OkHttp client, returns each reply as a
 * Response or JSONObject, and raises API errors through ApiErrors. fetchResponse, fetchJson and
 * uploadForm follow the same path: query parameters go into the URL, then the caller's headers and
 * the fixed default headers are added, the call is registered under its tag and executed on the
 * calling thread, and its Set-Cookie values are saved into ClientPreferences. For sync URLs when
 * the response type is "file", the reply carries a download URL instead, and the body is read from
 * a file fetched through the download manager while the thread spins until another thread sets
 * downloadFinished. Multipart uploads are wrapped in ProgressRequestBody to report percent
 * progress.
 */
package app.core.response;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;

import app.analytics.AnalyticsTracker;
import app.core.callbacks.TaskExecutor;
import app.core.settings.ClientPreferences;
import app.logging.Logger;
import app.util.AppHelpers;
import app.util.InstallationId;
import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.Handshake;
import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton HTTP client shared by all API calls. Calls in flight are kept in activeCalls by tag so
 * cancelRequest(tag) can cancel them; a second call with the same tag replaces the first in the
 * map, and only the newer one stays cancellable.
 */
public class HttpClient implements ApiService {

    /**
     * Id returned by the download manager for the latest sync-file download; each such request
     * overwrites it.
     */
    public static long downloadId;
    /**
     * Cleared before each sync-file download, after which the fetch methods loop until another
     * thread sets it to true; volatile makes that write visible to the looping thread.
     */
    public static volatile boolean downloadFinished;
    /**
     * Created on the first getInstance call.
     */
    private static HttpClient instance;

    /**
     * Built once in the constructor and shared by every request this instance makes.
     */
    private OkHttpClient client;

    /**
     * Maps a caller's tag to its pending call. The fetch methods remove the entry on their normal
     * and cancelled paths, so cancelRequest reaches a call only while it is registered.
     */
    private Map<String, Call> activeCalls = new HashMap<>();
    /**
     * Read once when the instance is built and sent as the Device-Id header on every request.
     */
    private String deviceId = InstallationId.getInstallationId(Cysavex.getContext());

    /**
     * Passes the name of each stage of every call's lifecycle to logEvent, then defers to
     * EventListener's own empty handling, so the call itself is not affected.
     */
    private EventListener eventListener = new EventListener(){
        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            logEvent("secureConnectEnd");
            super.secureConnectEnd(call, handshake);
        }

        @Override
        public void secureConnectStart(Call call) {
            logEvent("secureConnectStart");
            super.secureConnectStart(call);
        }

        @Override
        public void callEnd(Call call) {
            logEvent("callEnd");
            super.callEnd(call);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            logEvent("callFailed");
            super.callFailed(call, ioe);
        }

        @Override
        public void callStart(Call call) {
            logEvent("callStart");
            super.callStart(call);
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            logEvent("connectEnd");
            super.connectEnd(call, inetSocketAddress, proxy, protocol);
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
            logEvent("connectFailed");
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            logEvent("connectStart");
            super.connectStart(call, inetSocketAddress, proxy);
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            logEvent("connectionAcquired");
            super.connectionAcquired(call, connection);
        }

        @Override
        public void connectionReleased(Call call, Connection connection) {
            logEvent("connectionReleased");
            super.connectionReleased(call, connection);
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            logEvent("dnsEnd");
            super.dnsEnd(call, domainName, inetAddressList);
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            logEvent("dnsStart");
            super.dnsStart(call, domainName);
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            logEvent("requestBodyEnd");
            super.requestBodyEnd(call, byteCount);
        }

        @Override
        public void requestBodyStart(Call call) {
            logEvent("requestBodyStart");
            super.requestBodyStart(call);
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            logEvent("requestHeadersEnd");
            super.requestHeadersEnd(call, request);
        }

        @Override
        public void requestHeadersStart(Call call) {
            logEvent("requestHeadersStart");
            super.requestHeadersStart(call);
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            logEvent("responseBodyEnd");
            super.responseBodyEnd(call, byteCount);
        }

        @Override
        public void responseBodyStart(Call call) {
            logEvent("responseBodyStart");
            super.responseBodyStart(call);
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            logEvent("responseHeadersEnd");
            super.responseHeadersEnd(call, response);
        }

        @Override
        public void responseHeadersStart(Call call) {
            logEvent("responseHeadersStart");
            super.responseHeadersStart(call);
        }
    };

    /**
     * Receives each stage name, e.g. "callStart" or "dnsEnd", from eventListener.
     */
    public void logEvent(String event){
    }
    /**
     * Each of the three timeouts is fifteen minutes, so a stalled connect, read or write fails
     * only after that long. SessionInterceptor is added as an application interceptor, so it sees
     * every call made through this client.
     */
    private HttpClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.MINUTES)
        .readTimeout(15, TimeUnit.MINUTES)
        .writeTimeout(15, TimeUnit.MINUTES)
        .addInterceptor(new SessionInterceptor())
        .eventListener(eventListener);

        client = clientBuilder.build();
    }

    /**
     * Parses a 200 reply and raises a typed error only when status is "failed" and error_code
     * matches: {"status":"failed","error_code":"AX_ERR_99","reason":"r"} leads to
     * throwSyncFailed("r"), and AX_ERR_108 leads to throwUpdateRequired with the reason. A failed
     * status with a blank code returns, other codes fall out of the switch, and any other status
     * passes. A body that is not JSON goes to ApiErrors.throwFromException. The response argument
     * is not read.
     */
    private static void checkApiError(String body, Response response) {
        JSONObject errorJson = null;
        try {
            errorJson = new JSONObject(body);
        } catch (JSONException e) {
            ApiErrors.throwFromException(e);
        }
        if (body == null) {
            ApiErrors.throwUnknownError();
            return;
        }

        // optString gives "" for a missing key, so a reply without status simply fails the
        // "failed" comparison.
        String status = errorJson.optString("status");
        String errorCode = errorJson.optString("error_code");
        if ("failed".equals(status)) {
            if (StringUtils.isBlank(errorCode))
                return;

            switch (errorCode) {
                case "AX_ERR_99":
                    ApiErrors.throwSyncFailed(errorJson.optString("reason"));
                    return;
                case "AX_ERR_108":
                    ApiErrors.throwUpdateRequired(errorJson.optString("reason"));
            }
        }
    }

    /**
     * For callers holding their own Response, e.g. from fetchResponse: 200 goes to the body check,
     * and 401 and 403 raise session-expired and forbidden. Unlike handleResponse, any other status
     * code, e.g. 500, passes without error.
     */
    public static void checkResponse(String body, Response response){
        if (response.code() == HttpURLConnection.HTTP_OK) {
            checkApiError(body, response);
        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ApiErrors.throwSessionExpired();
        } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            ApiErrors.throwForbidden();
        }
    }
    /**
     * Used by fetchJson and uploadForm. It maps statuses like checkResponse, but every status
     * other than 200, 401 and 403 raises a generic error with the code and the reason phrase, e.g.
     * 500 with "Internal Server Error".
     */
    private void handleResponse(String body, Response response) {
        int responseCode = response.code();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            checkApiError(body, response);
        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ApiErrors.throwSessionExpired();
        } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            ApiErrors.throwForbidden();
        } else {
            ApiErrors.throwError(responseCode, response.message());
        }
    }

    /**
     * Returns the same instance on every call after the first.
     */
    public static HttpClient getInstance() {
        if (instance == null)
            instance = new HttpClient();
        return instance;
    }

    /**
     * Called after the caller's headers are added. addHeader appends rather than replaces, so a
     * caller header with one of these names is sent twice. User-Agent comes from the http.agent
     * system property.
     */
    private void addDefaultHeaders(Request.Builder requestBuilder) {
        requestBuilder.addHeader("User-Agent", System.getProperty("http.agent"));
        requestBuilder.addHeader("Host-App-Version", "0.9.9");
        requestBuilder.addHeader("Device-Type", "ANDROID");
        requestBuilder.addHeader("Device-Id", deviceId);
        requestBuilder.addHeader("Referer", AppHelpers.API_BASE);
        requestBuilder.addHeader("X-Requested-With", "XMLHttpRequest");
    }

    /**
     * Keeps the name=value part of each Set-Cookie line, up to its first ';', and stores them all
     * joined as "a=1;b=2;", replacing the stored cookie string. Names containing "csrf" or
     * "session" also have their name and value stored on their own, and names containing "ishout"
     * just their value. A line with no ';', or with one at the start, is skipped. A value holding
     * '=', e.g. "t=a=b", splits into three parts, so it is joined but not stored on its own. With
     * no Set-Cookie headers nothing changes.
     */
    private void saveCookies(Response response) {
        ClientPreferences pref = new ClientPreferences(Cysavex.getContext());
        List<String> cookies = response.headers("Set-Cookie");
        if (cookies.size() > 0) {
            StringBuilder valueBuilder = new StringBuilder();
            for (String cookie : cookies) {
                int sepIndex = cookie.indexOf(';');
                if (sepIndex > 0) {
                    String rawCookie = cookie.substring(0, sepIndex);
                    String[] vals = rawCookie.split("=");
                    if (vals.length == 2 && vals[0].contains("csrf")) {
                        pref.setCsrfCookieName(vals[0]);
                        pref.setCsrf(vals[1]);
                    }
                    if (vals.length == 2 && vals[0].contains("session")) {
                        pref.setSessionIdKeyName(vals[0]);
                        pref.setSessionId(vals[1]);
                    }
                    if (vals.length == 2 && vals[0].contains("ishout")) {
                        pref.setIshout(vals[1]);
                    }
                    valueBuilder.append(rawCookie).append(";");
                }
            }
            pref.setCookie(valueBuilder.toString());
        }
    }

    /**
     * Runs one POST and returns the Response itself. Unlike fetchJson, it checks neither the
     * status nor the API error fields and leaves that to the caller. Outside the sync-file case
     * the body stays unread. A null or empty formData still yields an empty form body, so the
     * request is a POST.
     */
    @Override
    public Response fetchResponse(String url, Map<String, String> params, Map<String, String> headers,Map<String, String> formData, String tag) {
        // pingHost runs on the task executor, so this method neither waits for it nor uses its
        // result.
        TaskExecutor.getInstance().submit(() -> AppHelpers.pingHost(url, "google.com"));
        // HttpUrl.parse returns null for a URL it cannot parse, so newBuilder then throws before
        // any request is made.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet())
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        FormBody.Builder mBuilder = new FormBody.Builder();
        if (formData != null) {
            for (Map.Entry<String, String> param : formData.entrySet())
                mBuilder.add(param.getKey(), param.getValue());
        }
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        // Defaults come after the caller's headers, so in the request each name's caller value
        // comes before the default one.
        addDefaultHeaders(requestBuilder);
        requestBuilder.url(urlBuilder.build());
        // The formData pairs form a form-encoded request body. The same builder is also passed
        // to the download manager, which receives them as headers.
        requestBuilder.post(mBuilder.build());


        Call mCall = client.newCall(requestBuilder.build());
        // Registered before execution so cancelRequest(tag) can cancel the call while it blocks.
        activeCalls.put(tag, mCall);
        try {
            // A call cancelled between registration and this check is never executed: its tag is
            // dropped and a cancellation error is raised.
            if (!mCall.isCanceled()) {
                Response response = mCall.execute();
                String body = "";
                // Only sync URLs while the response type is "file" get their body replaced here.
                if (url.contains("syncapps") && Cysavex.appResponseType.equals("file")) {
                    body = response.body().string();
                    JSONObject json = null;
                    String responseData = body;
                    json = new JSONObject(responseData);
                    String status = json.optString("status");
                    // Any status other than "success" leaves the reply's own body in place.
                    if (status.equals("success")) {
                        String generatedurl = json.optString("url");
                        // Deleting first means the existence check below cannot find a copy left
                        // by an earlier download.
                        StringUtils.deleteFile("jsonFile.txt");
                        // Cleared before enqueueing so that the wait below cannot end on an
                        // earlier download's completion.
                        downloadFinished = false;
                        downloadId = DownloadManagerHelper.enqueueDownloadWithHeaders(Uri.parse(generatedurl), Cysavex.getStorageDirectory(), "jsonFile.txt",mBuilder);
                        // below while loop is mandatory to wait until it gets downloaded.
                        while (!downloadFinished) {
                        }
                        // A file that is still missing after the wait is treated as a cancelled
                        // download.
                        File dumpFile = new File(Cysavex.getStorageDirectory() + "/jsonFile.txt");
                        if (!dumpFile.exists()) {
                            ApiErrors.throwCancelled();
                        }
                        StringBuilder strbuilder = new StringBuilder();

                        try {
                            // readLine drops line breaks, so a file of several lines becomes one
                            // string.
                            BufferedReader reader = new BufferedReader(new FileReader(dumpFile));
                            String tmp;
                            while ((tmp = reader.readLine()) != null) {

                                strbuilder.append(tmp);
                            }
                            reader.close();
                        } catch (IOException e) {
                            // After a read error, the lines read so far become the body.
                            e.printStackTrace();
                        }
                        body = strbuilder.toString();
                        // Deleted again once the text is in memory, so no copy remains on disk.
                        StringUtils.deleteFile("jsonFile.txt");
                    }
                    // The body has been read, so the caller gets a response carrying that text: the
                    // downloaded file's, or the reply's own when the server sent no file.
                    response = response.newBuilder().body(ResponseBody.create(body, response.body().contentType())).build();
                }
                // Cookies are saved for every response returned, including sync replies whose body
                // was replaced.
                saveCookies(response);
                activeCalls.remove(tag);
                // cancelRequest on another thread may cancel the call while it runs; the response
                // is then dropped and a cancellation error is raised instead.
                if (!mCall.isCanceled()) {
                    return response;
                } else {
                    activeCalls.remove(tag);
                    ApiErrors.throwCancelled();
                    return null;
                }
            } else {
                activeCalls.remove(tag);
                ApiErrors.throwCancelled();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw ApiErrors.fromNoServerConnection();
        }catch (JSONException e) {
            e.printStackTrace();
            throw ApiErrors.throwFromThrowable(e);
        }
    }
    @Override
    public JSONObject fetchJson(String url, Map<String, String> params, Map<String, String> headers,Map<String, String> formData, String tag) {
        TaskExecutor.getInstance().submit(() -> AppHelpers.pingHost(url, "google.com"));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet())
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        FormBody.Builder mBuilder = new FormBody.Builder();
        if (formData != null) {
            for (Map.Entry<String, String> param : formData.entrySet())
                mBuilder.add(param.getKey(), param.getValue());
        }
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        addDefaultHeaders(requestBuilder);
        requestBuilder.url(urlBuilder.build());
        requestBuilder.post(mBuilder.build());


        Call mCall = client.newCall(requestBuilder.build());
        activeCalls.put(tag, mCall);
        try {
            if (!mCall.isCanceled()) {
                Response response = mCall.execute();
                String body;
                // A response body can be read only once, so the text is kept here and reused for
                // the sync check, the validation and the parsing.
                body = response.body().string(    );
                if (url.contains("syncapps") && Cysavex.appResponseType.equals("file")) {
                    JSONObject json = null;
                    String responseData = body;
                    json = new JSONObject(responseData);
                    String status = json.optString("status");
                    if (status.equals("success")) {
                        String generatedurl = json.optString("url");
                        StringUtils.deleteFile("jsonFile.txt");
                        downloadFinished = false;
                        downloadId = DownloadManagerHelper.enqueueDownloadWithHeaders(Uri.parse(generatedurl), Cysavex.getStorageDirectory(), "jsonFile.txt",mBuilder);
                        // below while loop is mandatory to wait until it gets downloaded.
                        while (!downloadFinished) {
                        }
                        File dumpFile = new File(Cysavex.getStorageDirectory() + "/jsonFile.txt");
                        if (!dumpFile.exists()) {
                            ApiErrors.throwCancelled();
                        }
                        StringBuilder strbuilder = new StringBuilder();

                        try {
                            BufferedReader reader = new BufferedReader(new FileReader(dumpFile));
                            String tmp;
                            while ((tmp = reader.readLine()) != null) {

                                strbuilder.append(tmp);
                            }
                            reader.close();
                        } catch (IOException ignored) {
                        }
                        body = strbuilder.toString();
                        StringUtils.deleteFile("jsonFile.txt");
                    }
                }
                // If handleResponse throws, saveCookies is not reached, so the stored cookies stay
                // as they were, e.g. after a 401.
                handleResponse(body, response);
                saveCookies(response);
                activeCalls.remove(tag);
                if (!mCall.isCanceled()) {
                    // The kept text is parsed again to build the returned object.
                    return new JSONObject(body);
                } else {
                    activeCalls.remove(tag);
                    ApiErrors.throwCancelled();
                    return null;
                }
            } else {
                activeCalls.remove(tag);
                ApiErrors.throwCancelled();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw ApiErrors.fromNoServerConnection();
        }catch (JSONException e) {
            e.printStackTrace();
            throw ApiErrors.throwFromThrowable(e);
        }
    }

    @Override
    public void cancelRequest(String tag) {
        Call mCall = activeCalls.get(tag);
        if (mCall != null) {
            mCall.cancel();
            activeCalls.remove(tag);
        }
    }

    @Override
    public JSONObject uploadForm(String url, Map<String, String> params, Map<String, String> headers, Map<String, String> stringParams, List<String> fileParam, ProgressListener progressListener, String tag) {
        TaskExecutor.getInstance().submit(() -> AppHelpers.pingHost(url, "google.com"));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet())
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        MultipartBody.Builder mBuilder = new MultipartBody.Builder();
        mBuilder.setType(MultipartBody.FORM);
        if (stringParams != null) {
            for (Map.Entry<String, String> param : stringParams.entrySet())
                mBuilder.addFormDataPart(param.getKey(), param.getValue());
        }
        for (String key : fileParam) {
            File file = new File(key);

            // The content type comes from the path's extension, e.g. "photo.jpg" gives image/jpeg;
            // an unknown extension leaves the part with no type.
            String mimeType = MimeTypeMap
                    .getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(key));
            MediaType mediaType = mimeType == null ? null : MediaType.parse(mimeType);

            // A file body is read only when the request is written, so a missing file shows up as
            // a FileNotFoundException during execute rather than here.
            mBuilder.addFormDataPart(file.getName(), file.getName(), RequestBody.create(mediaType, file));
        }
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        addDefaultHeaders(requestBuilder);
        requestBuilder.url(urlBuilder.build());
        // ProgressRequestBody reports whole percentages as an int, which is widened to the
        // listener's float. The null check lets callers pass no listener.
        requestBuilder.post(new ProgressRequestBody(mBuilder.build(), new ProgressRequestBody.ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                if (progressListener != null)
                    progressListener.onProgress(progress);
            }
        }));
        Call mCall = client.newCall(requestBuilder.build());
        activeCalls.put(tag, mCall);
        try {
            if (!mCall.isCanceled()) {
                Response response = mCall.execute();
                String body;
                body = response.body().string();
                handleResponse(body, response);
                saveCookies(response);
                activeCalls.remove(tag);
                if (!mCall.isCanceled()) {
                    activeCalls.remove(tag);
                    return new JSONObject(body);
                } else {
                    activeCalls.remove(tag);
                    ApiErrors.throwCancelled();
                    return null;
                }
            } else {
                activeCalls.remove(tag);
                ApiErrors.throwCancelled();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing upload file is logged, tracked and raised as its own error instead of as a
            // connection failure.
            if(e instanceof FileNotFoundException) {
                Logger.errorWithThrowable("FileNotFound","File not found while syncing",e);
                AnalyticsTracker.getInstance().trackFileNotFoundError(e);
                throw ApiErrors.fromFileNotFound();
            }
            throw ApiErrors.fromNoServerConnection();
        }catch (JSONException e) {
            e.printStackTrace();
            throw ApiErrors.throwFromThrowable(e);
        }
    }
}
