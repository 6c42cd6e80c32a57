/*
 * Receives PollingService result broadcasts. For intents with ACTION_POLL it logs and hands the
 * intent to onPollResult, an empty hook that subclasses override to read the JSON string under
 * PollingService.RESULT_EXTRA.
 */
package com.cysavex.Utilities.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.logging.Logger;

public class PollingReceiver extends BroadcastReceiver {

    /**
     * Used both as the broadcast action and as the value config.action must equal for
     * PollingService to send requests.
     */
    public static String ACTION_POLL = "action.task_polling";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_POLL.equals(action)) {
            Logger.error("Polling", "Polling result received in broadcast");
            onPollResult(intent);
        }
    }

    protected void onPollResult(Intent intent) {

    }
}
