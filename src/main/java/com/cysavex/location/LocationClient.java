/*
 * Wraps the fused location provider for in-app location updates and the matching location settings
 * check. The constructor builds either a regular request (90 s interval, 30 s fastest, 10 m) or a
 * zero-interval one, then a settings request from it. When AppHelpers.isCustomOs() is true nothing
 * is built, and the start, stop and check calls do nothing. Each fix whose coordinates differ from
 * those saved in LocationPreferences is saved there and broadcast in-process under
 * ACTION_SEND_LOCATION_UPDATE. The settings check runs once per instance and reports success or a
 * resolvable failure to the registered listener.
 */
package com.cysavex.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavex.Models.UserSession;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util.AppHelpers;
import app.core.settings.LocationPreferences;

public class LocationClient extends LocationCallback implements OnCompleteListener<LocationSettingsResponse> {

    UserSession user = UserSession.loadSession(Cysavex.getContext());

    /**
     * Key under which the broadcast intent carries the Location as a Parcelable extra.
     */
    public static String EXTRA_LOCATION_DATA = "com.cysavex.extras.LOCATION_DATA";
    public static final String ACTION_SEND_LOCATION_UPDATE = "com.cysavex.actions.SEND_LOCATION_UPDATE" ;


    private LocationRequest mLocationRequest;

    private LocationSettingsRequest mLocationSettingRequest;

    private LocationPreferences mLocationPreferences = new LocationPreferences(Cysavex.getContext());
    private LocationSettingsCheckResultListener mSettingsCheckListener;

    /**
     * Set once the settings request is issued and never reset, so later checkLocationSettings
     * calls on the same instance are ignored, even if the first check failed.
     */
    private boolean mAsked;

    public LocationClient() {
        createLocationRequest();
    }

    /**
     * true selects createLocationRequestForScanner, false the same request as the no-argument
     * constructor.
     */
    public LocationClient(boolean isLocationTrackerService) {
        if(isLocationTrackerService) {
            createLocationRequestForScanner();
        } else {
            createLocationRequest();
        }
    }

        /**
         * Values are in milliseconds and meters: a fix about every 90 s, never faster than every
         * 30 s, and only after 10 m of movement. The settings request is derived at the end, so it
         * always matches this request.
         */
        private void createLocationRequest() {

            if(!AppHelpers.isCustomOs()) {
                mLocationRequest = new LocationRequest();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(90000);
                mLocationRequest.setFastestInterval(30000);
                mLocationRequest.setSmallestDisplacement(10);
                createLocationSettings();
            }
        }

    /**
     * Same high-accuracy request, but the interval, fastest interval and smallest displacement get
     * zero instead of the values in createLocationRequest.
     */
    private void createLocationRequestForScanner() {

        if(!AppHelpers.isCustomOs()) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(0);
            mLocationRequest.setFastestInterval(0);
            mLocationRequest.setSmallestDisplacement(0);
            createLocationSettings();
        }
    }

    /**
     * Reads mLocationRequest, so it runs only at the end of the two request builders.
     */
    private void createLocationSettings() {
        if(!AppHelpers.isCustomOs()) {
            LocationSettingsRequest.Builder builder =
                    new LocationSettingsRequest.Builder();
            builder.setAlwaysShow(false);
            builder.addLocationRequest(mLocationRequest);
            mLocationSettingRequest = builder.build();
        }
    }

    /**
     * A new client is fetched on each call; updates are keyed by this callback object, so
     * stopLocationUpdates on the same instance removes what startLocationUpdates registered.
     */
    private FusedLocationProviderClient getFusedLocationClient() {
        return LocationServices.getFusedLocationProviderClient(Cysavex.getContext());
    }

    /**
     * Exact double comparison against the last saved fix: the same latitude and longitude count as
     * the same, while a change in the last decimal counts as new.
     */
    private boolean isLocationSame(Location location) {
        return mLocationPreferences.getLatitude() == location.getLatitude()
                && mLocationPreferences.getLongitude() == location.getLongitude();
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(){
        if(!AppHelpers.isCustomOs())
        getFusedLocationClient().requestLocationUpdates(mLocationRequest, this,
                Looper.myLooper());
    }

    public void stopLocationUpdates(){
        if(!AppHelpers.isCustomOs())
        getFusedLocationClient().removeLocationUpdates(this);
    }

    /**
     * Sends the settings request to the settings client; the outcome is handled in onComplete.
     */
    public void checkLocationSettings(){
        if(!AppHelpers.isCustomOs()) {
            if (!mAsked) {
                LocationServices.getSettingsClient(Cysavex.getContext()).checkLocationSettings(mLocationSettingRequest)
                        .addOnCompleteListener(this);
                mAsked = true;
            }
        }
    }

    public void setSettingsCheckListener(LocationSettingsCheckResultListener mSettingsCheckListener) {
        this.mSettingsCheckListener = mSettingsCheckListener;
    }

    public void removeSettingsCheckListener() {
        this.mSettingsCheckListener = null;
    }

    public boolean isAsked() {
        return mAsked;
    }

    /**
     * The fix is saved before it is broadcast, so a later fix with the same coordinates takes the
     * else branch and is only logged.
     */
    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        Location location = locationResult.getLastLocation();
        if (location != null && !isLocationSame(location)) {
            mLocationPreferences.setLatitude(location.getLatitude());
            mLocationPreferences.setLongitude(location.getLongitude());
            sendLocationUpdatedEvent(location);
            Log.d("LocationUpdate",location.getLatitude() + "||" + location.getLongitude());
        } else {
            Log.d("LocationUpdate","No location found");
        }

    }

    /**
     * Only RESOLUTION_REQUIRED reaches the listener; other status codes, a custom OS or a missing
     * listener end here without a callback.
     */
    private void handleResolution(ApiException ex) {
        if(!AppHelpers.isCustomOs()) {
            int statusCode = ex.getStatusCode();
            if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                if (mSettingsCheckListener != null) {
                    mSettingsCheckListener.onResolutionRequired((ResolvableApiException) ex);
                }
            }
        }
    }

    /**
     * getResult(ApiException.class) rethrows a failed task's ApiException so it lands in the
     * catch; the response itself is not read.
     */
    @Override
    public void onComplete(Task<LocationSettingsResponse> task) {
        try {
            LocationSettingsResponse response = task.getResult(ApiException.class);
            if (mSettingsCheckListener != null) {
                mSettingsCheckListener.onSuccess();
            }
        } catch (ApiException ex) {
            // Location settings are not satisfied; let the listener resolve it.
            handleResolution(ex);
        }
    }

    private void sendLocationUpdatedEvent(Location location) {
        LocalBroadcastManager.getInstance(Cysavex.getContext()).sendBroadcast(new Intent(ACTION_SEND_LOCATION_UPDATE).putExtra(EXTRA_LOCATION_DATA, location));
    }

    /**
     * Callbacks for the outcome of checkLocationSettings; the listener is read when the check
     * completes, so one set afterwards misses the result.
     */
    public interface LocationSettingsCheckResultListener {
        void onResolutionRequired(ResolvableApiException resolvable);
        void onSuccess();
    }
}
