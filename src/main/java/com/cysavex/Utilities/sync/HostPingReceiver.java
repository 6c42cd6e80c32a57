/*
 * Reacts to a host ping result broadcast by reading the ping time and API URL from a bundle extra.
 * It shows a long toast when the ping time exceeds 500, logs both values and reports them to
 * analytics.
 */
package com.cysavex.Utilities.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.analytics.AnalyticsTracker;
import app.util.AppHelpers;
import app.util.ToastHelper;
import app.logging.Logger;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

public class HostPingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the ping bundle are ignored, so nothing is shown, logged or tracked.
        if (!intent.hasExtra(AppHelpers.PING_DATA_EXTRA)) return;
        final Bundle bundle = intent.getBundleExtra(AppHelpers.PING_DATA_EXTRA);
        final long pingTime = bundle.getLong(AppHelpers.PING_TIME_EXTRA);
        final String apiUrl = bundle.getString(AppHelpers.URL_EXTRA);

        // A ping time of exactly 500 shows no toast.
        if (pingTime > 500) {
            String message = Cysavex.getContext().getString(R.string.msg_slow_network_detected);
            new ToastHelper(context).showLongMessage(message);
        }

        Logger.error("HostPingReceiver", "API URL = " + apiUrl);
        Logger.error("HostPingReceiver", "PING TIME = " + pingTime);

        AnalyticsTracker.getInstance().trackHostPing(apiUrl, pingTime);
    }
}
