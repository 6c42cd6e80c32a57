/*
 * Restarts location tracking through LocationTrackingServiceHandler.restartService whenever it
 * receives a broadcast, whatever the action.
 */
package com.cysavex.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationTrackingRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationTrackingServiceHandler.restartService(context);
    }
}
