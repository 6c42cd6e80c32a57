package app.core.response;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;

import app.analytics.AnalyticsTracker;
import app.core.callbacks.TaskExecutor;
import app.core.settings.ClientPreferences;
import app.util.AppLog;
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

import k.a0;
import k.b0;
import k.c0;
import k.d0;
import k.e0;
import k.f0;
import k.f_2;
import k.g0;
import k.k_2;
import k.u;
import k.v;
import k.w;
import k.y;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton HTTP client shared by all API calls. Calls in flight are kept in activeCalls by tag so
 * logout(tag) can cancel them; a second call with the same tag replaces the first in the map, and
 * only the newer one stays cancellable.
 */
public class HttpClient implements ApiService {

    /**
     * Set by enqueueDownloadWithHeaders and read by the wait loops below. Another component has to
     * set downloadFinished to true for those loops to end.
     */
    public static long downloadId;
    public static boolean downloadFinished;
    private static HttpClient instance;

    /**
     * All read, write and call timeouts are 15 minutes, so one slow request can hold its thread
     * for that long.
     */
    private c0 client;

    private Map<String, f_2> activeCalls = new HashMap<>();
    private String deviceId = InstallationId.getInstallationId(Cysavex.getContext());

    /**
     * Every override forwards to the base listener after calling logEvent. logEvent is empty, so
     * these hooks record nothing until it gets a body.
     */
    private u eventListener = new u(){
        @Override
        public void B(f_2 call, w handshake) {
            logEvent("secureConnectEnd");
            super.B(call, handshake);
        }

        @Override
        public void C(f_2 call) {
            logEvent("secureConnectStart");
            super.C(call);
        }

        @Override
        public void d(f_2 call) {
            logEvent("callEnd");
            super.d(call);
        }

        @Override
        public void e(f_2 call, IOException ioe) {
            logEvent("callFailed");
            super.e(call, ioe);
        }

        @Override
        public void f(f_2 call) {
            logEvent("callStart");
            super.f(call);
        }

        @Override
        public void h(f_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, d0 protocol) {
            logEvent("connectEnd");
            super.h(call, inetSocketAddress, proxy, protocol);
        }

        @Override
        public void i(f_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, d0 protocol, IOException ioe) {
            logEvent("connectFailed");
            super.i(call, inetSocketAddress, proxy, protocol, ioe);
        }

        @Override
        public void j(f_2 call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            logEvent("connectStart");
            super.j(call, inetSocketAddress, proxy);
        }

        @Override
        public void k(f_2 call, k_2 connection) {
            logEvent("connectionAcquired");
            super.k(call, connection);
        }

        @Override
        public void l(f_2 call, k_2 connection) {
            logEvent("connectionReleased");
            super.l(call, connection);
        }

        @Override
        public void m(f_2 call, String domainName, List<InetAddress> inetAddressList) {
            logEvent("dnsEnd");
            super.m(call, domainName, inetAddressList);
        }

        @Override
        public void n(f_2 call, String domainName) {
            logEvent("dnsStart");
            super.n(call, domainName);
        }

        @Override
        public void q(f_2 call, long byteCount) {
            logEvent("requestBodyEnd");
            super.q(call, byteCount);
        }

        @Override
        public void r(f_2 call) {
            logEvent("requestBodyStart");
            super.r(call);
        }

        @Override
        public void t(f_2 call, e0 request) {
            logEvent("requestHeadersEnd");
            super.t(call, request);
        }

        @Override
        public void u(f_2 call) {
            logEvent("requestHeadersStart");
            super.u(call);
        }

        @Override
        public void v(f_2 call, long byteCount) {
            logEvent("responseBodyEnd");
            super.v(call, byteCount);
        }

        @Override
        public void w(f_2 call) {
            logEvent("responseBodyStart");
            super.w(call);
        }

        @Override
        public void y(f_2 call, g0 response) {
            logEvent("responseHeadersEnd");
            super.y(call, response);
        }

        @Override
        public void z(f_2 call) {
            logEvent("responseHeadersStart");
            super.z(call);
        }
    };

    public void logEvent(String s){
    }
    /**
     * Private so that getInstance is the only way to get a client. The session interceptor and the
     * event listener are attached once here and apply to every request.
     */
    private HttpClient() {
        c0.a clientBuilder = new c0.a()
        .d(15, TimeUnit.MINUTES)
        .J(15, TimeUnit.MINUTES)
        .K(15, TimeUnit.MINUTES)
        .a(new SessionInterceptor())
        .e(eventListener);

        client = clientBuilder.b();
    }

    /**
     * A 200 response can still carry a failure in its JSON body. Only status "failed" with
     * error_code AX_ERR_99 or AX_ERR_108 raises an error. A failed status with a blank or unknown
     * code passes through silently.
     */
    private static void checkApiError(String body, g0 response) {
        JSONObject errorJson = null;
        // A body that is not JSON is turned into an API error here, before any status field is
        // read.
        try {
            errorJson = new JSONObject(body);
        } catch (JSONException e) {
            ApiErrors.throwFromException(e);
        }
        // Null is checked only after parsing has been tried, so a null body reaches the JSONObject
        // constructor first.
        if (body == null) {
            ApiErrors.throwUnknownError();
            return;
        }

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
     * Same mapping as handleResponse, except that status codes other than 200, 401 and 403 are
     * ignored instead of raising an error.
     */
    public static void checkResponse(String body, g0 response){
        if (response.k() == HttpURLConnection.HTTP_OK) {
            checkApiError(body, response);
        } else if (response.k() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ApiErrors.throwSessionExpired();
        } else if (response.k() == HttpURLConnection.HTTP_FORBIDDEN) {
            ApiErrors.throwForbidden();
        }
    }
    private void handleResponse(String body, g0 response) {
        int responseCode = response.k();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            checkApiError(body, response);
        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ApiErrors.throwSessionExpired();
        } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            ApiErrors.throwForbidden();
        } else {
            ApiErrors.throwError(responseCode, response.x());
        }
    }

    /**
     * Lazy creation with no locking. Two threads calling this first at the same moment could each
     * build their own client.
     */
    public static HttpClient getInstance() {
        if (instance == null)
            instance = new HttpClient();
        return instance;
    }

    /**
     * Adds the fixed identification headers after any caller headers, so a caller header with the
     * same name is sent in addition to these, not replaced by them.
     */
    private void addDefaultHeaders(e0.a requestBuilder) {
        requestBuilder.a("User-Agent", System.getProperty("http.agent"));
        requestBuilder.a("Host-App-Version", "0.9.9");
        requestBuilder.a("Device-Type", "ANDROID");
        requestBuilder.a("Device-Id", deviceId);
        requestBuilder.a("Referer", AppHelpers.API_BASE);
        requestBuilder.a("X-Requested-With", "XMLHttpRequest");
    }

    /**
     * Keeps only the name=value part of each Set-Cookie, before the first ';'. For example,
     * "sid=abc; Path=/" stores "sid=abc;".
     */
    private void saveCookies(g0 response) {
        ClientPreferences pref = new ClientPreferences(Cysavex.getContext());
        List<String> cookies = response.t("Set-Cookie");
        if (cookies.size() > 0) {
            StringBuilder valueBuilder = new StringBuilder();
            for (String cookie : cookies) {
                // A cookie with no ';', or one that starts with ';', is skipped entirely and is
                // not added to the stored cookie string.
                int sepIndex = cookie.indexOf(';');
                if (sepIndex > 0) {
                    String rawCookie = cookie.substring(0, sepIndex);
                    // Only values containing no '=' give exactly two parts. A value such as
                    // "a=b=c" splits into three and is not stored as csrf, session or ishout.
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
            // Replaces the stored cookie string only when the response sets at least one cookie.
            pref.setCookie(valueBuilder.toString());
        }
    }

    @Override
    public g0 fetchResponse(String url, Map<String, String> params, Map<String, String> headers,Map<String, String> fileHeaders, String tag) {
        // The reachability ping runs in the background and does not hold up the request.
        TaskExecutor.getInstance().submit(() -> AppHelpers.pingHost(url, "google.com"));
        y.a urlBuilder = y.l(url).j();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet())
                urlBuilder.a(param.getKey(), param.getValue());
        }
        v.a mBuilder = new v.a();
        if (fileHeaders != null) {
            for (Map.Entry<String, String> param : fileHeaders.entrySet())
                mBuilder.a(param.getKey(), param.getValue());
        }
        e0.a requestBuilder = new e0.a();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                requestBuilder.a(header.getKey(), header.getValue());
        }
        addDefaultHeaders(requestBuilder);
        requestBuilder.j(urlBuilder.b());
        // The fileHeaders pairs form a form-encoded request body. The same builder is also passed
        // to the download manager, which receives them as headers.
        requestBuilder.g(mBuilder.b());


        f_2 mCall = client.b(requestBuilder.b());
        // Registered before execution so logout(tag) can cancel the call while it blocks.
        activeCalls.put(tag, mCall);
        try {
            // Cancellation is checked both before and after the blocking execute. A cancel that
            // arrives during the request discards the response and raises the cancelled error.
            if (!mCall.E()) {
                g0 response = mCall.k();
                String body = "";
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
                            // readLine drops line breaks, so the file's lines are joined with no
                            // separator.
                            while ((tmp = reader.readLine()) != null) {

                                strbuilder.append(tmp);
                            }
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String data = strbuilder.toString();
                        StringUtils.deleteFile("jsonFile.txt");
                    }
                }
                saveCookies(response);
                activeCalls.remove(tag);
                if (!mCall.E()) {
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
            throw ApiErrors.networkUnreachableError();
        }catch (JSONException e) {
            e.printStackTrace();
            throw ApiErrors.fromThrowable(e);
        }
    }
    @Override
    public JSONObject fetchJson(String url, Map<String, String> params, Map<String, String> headers,Map<String, String> fileHeaders, String tag) {
        TaskExecutor.getInstance().submit(() -> AppHelpers.pingHost(url, "google.com"));
        y.a urlBuilder = y.l(url).j();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet())
                urlBuilder.a(param.getKey(), param.getValue());
        }
        v.a mBuilder = new v.a();
        if (fileHeaders != null) {
            for (Map.Entry<String, String> param : fileHeaders.entrySet())
                mBuilder.a(param.getKey(), param.getValue());
        }
        e0.a requestBuilder = new e0.a();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                requestBuilder.a(header.getKey(), header.getValue());
        }
        addDefaultHeaders(requestBuilder);
        requestBuilder.j(urlBuilder.b());
        requestBuilder.g(mBuilder.b());


        f_2 mCall = client.b(requestBuilder.b());
        activeCalls.put(tag, mCall);
        try {
            if (!mCall.E()) {
                g0 response = mCall.k();
                String body;
                // The response body can be read only once, so the same string is used for both
                // error checking and parsing.
                body = response.a().o(    );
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
                // Errors are raised before cookies are saved, so a failed response never updates
                // the stored cookies.
                handleResponse(body, response);
                saveCookies(response);
                activeCalls.remove(tag);
                if (!mCall.E()) {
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
            throw ApiErrors.networkUnreachableError();
        }catch (JSONException e) {
            e.printStackTrace();
            throw ApiErrors.fromThrowable(e);
        }
    }

    @Override
    public void logout(String tag) {
        f_2 mCall = activeCalls.get(tag);
        if (mCall != null) {
            mCall.cancel();
            activeCalls.remove(tag);
        }
    }

    @Override
    public JSONObject uploadForm(String url, Map<String, String> params, Map<String, String> headers, Map<String, String> stringParams, List<String> fileParam, ProgressListener progressListener, String tag) {
        TaskExecutor.getInstance().submit(() -> AppHelpers.pingHost(url, "google.com"));
        y.a urlBuilder = y.l(url).j();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet())
                urlBuilder.a(param.getKey(), param.getValue());
        }
        b0.a mBuilder = new b0.a();
        mBuilder.e(b0.h);
        if (stringParams != null) {
            for (Map.Entry<String, String> param : stringParams.entrySet())
                mBuilder.a(param.getKey(), param.getValue());
        }
        for (String key : fileParam) {
            File file = new File(key);

            // The MIME type comes from the path's extension. An unknown extension gives a null
            // type for the part.
            a0 mediaType = a0.e(MimeTypeMap
                    .getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(key)));

            mBuilder.b(file.getName(), file.getName(), f0.c(mediaType, file));
        }
        e0.a requestBuilder = new e0.a();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                requestBuilder.a(header.getKey(), header.getValue());
        }
        addDefaultHeaders(requestBuilder);
        requestBuilder.j(urlBuilder.b());
        // Progress is forwarded as a percentage from 0 to 100, and only if a listener was given.
        requestBuilder.g(new ProgressRequestBody(mBuilder.d(), new ProgressRequestBody.ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                if (progressListener != null)
                    progressListener.onProgress(progress);
            }
        }));
        f_2 mCall = client.b(requestBuilder.b());
        activeCalls.put(tag, mCall);
        try {
            if (!mCall.E()) {
                g0 response = mCall.k();
                String body;
                body = response.a().o();
                handleResponse(body, response);
                saveCookies(response);
                activeCalls.remove(tag);
                if (!mCall.E()) {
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
            // A missing upload file shows up as FileNotFoundException while the body is written,
            // and it is reported separately from network errors.
            if(e instanceof FileNotFoundException) {
                AppLog.Logger.errorWithThrowable("FileNotFound","File not found while syncing",e);
                AnalyticsTracker.getInstance().trackFileNotFoundError(e);
                throw ApiErrors.fileNotFoundError();
            }
            throw ApiErrors.networkUnreachableError();
        }catch (JSONException e) {
            e.printStackTrace();
            throw ApiErrors.fromThrowable(e);
        }
    }
}
