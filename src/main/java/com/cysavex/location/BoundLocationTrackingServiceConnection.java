/*
 * Keeps a direct reference to the location tracking service while bound: on connect it takes the
 * service from its binder, and on disconnect it clears it, so the getter returns null outside a
 * live connection.
 */
package com.cysavex.location;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

@Deprecated
public class BoundLocationTrackingServiceConnection implements ServiceConnection{

    private LocationTrackingService locationTrackingService = null;

    public LocationTrackingService getLocationTrackingService() {
        return locationTrackingService;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Any other binder type leaves the field as it was.
        if(iBinder instanceof LocationTrackingService.LocationTrackingServiceBinder) {
            locationTrackingService = ((LocationTrackingService.LocationTrackingServiceBinder)iBinder).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        locationTrackingService = null;
    }
}
