/*
 * A service that repeatedly counts down config.timeoutSeconds. When a countdown ends and
 * config.action equals ACTION_POLL, it fires pollTaskUpdates using the keyword, scope and
 * assetFormId stored in the payload, then starts the next countdown. Results reaching
 * apiCallbacks.handleResult are re-sent as local ACTION_POLL broadcasts on the main thread, with
 * the JSON text in RESULT_EXTRA. Clients bind through LocalBinder, call setConfig and
 * updatePayload, and start the loop through onStartCommand. setConfig must come first, because
 * startCountdown reads config.timeoutSeconds. stopPolling and onDestroy cancel the timer, any
 * queued restart and the request in flight.
 */
package com.cysavex.Utilities.polling;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskHandler;
import app.logging.Logger;
import app.core.response.ApiException;
import app.form.widget.GeoPoint;
import app.search.paging.PageInfo;
import app.core.sync.RemoteApi;
import app.core.sync.RemoteApiImpl;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingService extends Service {

    public static String RESULT_EXTRA = "com.cysavex.extras.pollingResult";

    private CountDownTimer countDownTimer;
    private Handler handler;
    /**
     * Posted instead of called directly, so the next countdown starts after the current onFinish
     * has returned.
     */
    private final Runnable restartCountdown = new Runnable() {
        @Override
        public void run() {
            startCountdown();
        }
    };
    private String requestId;
    private TaskCancelAction apiCall;
    private JSONObject payload;

    private GeoPoint responseHandler;
    private PageInfo tracker;

    private final IBinder mBinder = new LocalBinder();
    private RemoteApi httpClient = new RemoteApiImpl();
    private PollingConfig config;

    private void startRequest() {
        requestId = UUID.randomUUID().toString();
        // Cancels the previous call before starting another, so at most one request handle is held
        // in apiCall.
        cancelRequest();
        if (payload != null) {
            // optString gives an empty string and optLong gives 0 for keys updatePayload has not
            // set yet.
            String keyword = payload.optString("keyword");
            String scope = payload.optString("scope");
            long assetFormId = payload.optLong("assetFormId");
            apiCall = httpClient.pollTaskUpdates(keyword, scope, assetFormId, responseHandler, tracker, requestId, apiCallbacks);
        }
    }

    private void restartIfNeeded() {
        if (config != null) {
            // Precondition: config.action must be non-null once a config is set, since equals is
            // called on it.
            if (config.action.equals(PollingReceiver.ACTION_POLL)) {
                startRequest();
            }
        }
    }

    private void stopAndCancel() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Drops a restart already posted by onFinish, so no new timer starts after stopping.
        handler.removeCallbacks(restartCountdown);
        cancelRequest();
    }

    public void cancelRequest() {
        if (apiCall != null)
            apiCall.cancel();
    }

    public void sendBroadcastIntent(final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(PollingService.this).sendBroadcastSync(intent);
            }
        });
    }

    public void broadcastResult(JSONObject result) {
        // A null result produces no broadcast.
        if (result != null) {
            Intent intent = new Intent();
            intent.setAction(PollingReceiver.ACTION_POLL);
            intent.putExtra(RESULT_EXTRA, result.toString());
            sendBroadcastIntent(intent);
        }
    }

    /**
     * Gives same-process clients the service instance so they can call setConfig, updatePayload
     * and stopPolling directly.
     */
    public class LocalBinder extends Binder {
        public PollingService getService() {
            return PollingService.this;
        }
    }

    public void setConfig(PollingConfig config) {
        this.config = config;
    }

    // Counts down the configured timeout, then fires a request and starts over.
    public void startCountdown() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        Logger.error("Polling", "Call API called");
        // With the default of 10 this builds CountDownTimer(10000, 1000): ticks about once a
        // second, then onFinish about ten seconds later.
        long timeout = config.timeoutSeconds;
        // A one-element array lets the anonymous timer decrement the count used only in the log
        // lines.
        final long[] remaining = {timeout};
        countDownTimer = new CountDownTimer(timeout * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                Logger.error("Polling", "Count: " + remaining[0]);
                remaining[0] = remaining[0] - 1;
            }

            public void onFinish() {
                Logger.error("Polling", "Count Finished - Restarting polling");
                // One request per cycle, so with a 10-second timeout requests start roughly every
                // ten seconds whether or not the previous one answered; startRequest cancels any
                // still in flight.
                restartIfNeeded();
                handler.post(restartCountdown);
            }
        }.start();
    }

    public void stopPolling() {
        stopAndCancel();
    }

    public static class PollingConfig {
        public String action;
        public long timeoutSeconds = 10;
    }

    /**
     * responseHandler and tracker are kept in fields, not in the payload; the next startRequest
     * passes all of them to pollTaskUpdates.
     */
    public void updatePayload(String keyword, String scope, long assetFormId, GeoPoint responseHandler, PageInfo tracker) {
        this.responseHandler = responseHandler;
        this.tracker = tracker;
        try {
            payload.put("keyword", keyword);
            payload.put("scope", scope);
            payload.put("assetFormId", assetFormId);
            payload.put("keyword", keyword);
            payload.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.error("Polling", "Polling payload updated: " + payload.toString());
    }

    public PollingService() {
        // Created here so updatePayload can write into it before any request; the handler is bound
        // to the main looper for the restarts and broadcasts.
        payload = new JSONObject();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.error("Polling", "Count onBind() called");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.error("Polling", "Service destroyed");
        stopAndCancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.error("Polling", "onStartCommand() called");
        try {
            // Caught so a failure such as config not yet being set does not escape onStartCommand.
            startCountdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service and call onStartCommand again after
        // it is killed.
        return START_STICKY;
    }

    /**
     * mapError and mapResult pass values through unchanged; handleError only logs, so a failed
     * poll sends no broadcast and the next countdown tries again.
     */
    TaskHandler<JSONObject, JSONObject, ApiException, ApiException> apiCallbacks = new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {

        @Override
        public ApiException mapError(ApiException error) {
            Logger.error("Polling", "Polling request onErrorBackground");
            return error;
        }

        @Override
        public void handleError(ApiException error) {
            Logger.error("Polling", "Polling request onErrorUi");
        }

        @Override
        public JSONObject mapResult(JSONObject object) {
            Logger.error("Polling", "Polling request onSuccessBackground");
            return object;
        }

        @Override
        public void handleResult(JSONObject object) {
            Logger.error("Polling", "Polling request onSuccessUi");
            broadcastResult(object);
        }
    };
}
