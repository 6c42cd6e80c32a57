/*
 * Starts the foreground location service with stored tracking settings and writes location
 * snapshots to the Firebase realtime database. eventRaised and restartService build an intent with
 * the stored app id and tracking flag, and eventRaised also adds a JSON event, before starting the
 * service. startService and stopService store or clear those settings around starting or stopping
 * the event sender. getTrackingObject builds the map that syncLocation writes under app id, then
 * "live", then user id, so both rely on the app_id and user_id keys.
 */
package com.cysavex.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.firebase.database.FirebaseDatabase;

import app.core.settings.LocationTrackingPreferences;
import app.tracking.LocationEventSender;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationTrackingServiceHandler {

    /**
     * The string map becomes one JSON object string under the event extra, e.g. {type=x} is sent
     * as the text {"type":"x"}. The tracking properties are read from preferences on every call,
     * so they reflect whatever startService last stored.
     */
    public static void eventRaised(Map<String, String> map) {		
        Intent intent = new Intent(Cysavex.getContext(), LocationTrackingService.class);
        JSONObject jsonEvent = new JSONObject(map);
        intent.putExtra("com.cysavex.EXTRA_EVENT", jsonEvent.toString());

        LocationTrackingPreferences locationTrackingPreferences = new LocationTrackingPreferences(Cysavex.getContext());
        long appId = locationTrackingPreferences.getTrackAppId();
        boolean is_tracking = locationTrackingPreferences.isLocationTrackingEnabled();

        intent.putExtra("com.cysavex.EXTRA_LOCATION_TRACKING_PROPERTIES_APPID", appId);
        intent.putExtra("com.cysavex.EXTRA_LOCATION_TRACKING_PROPERTIES__IS_TRACKING", is_tracking);

        // ContextCompat starts the service as a foreground service on newer Android versions,
        // which requires the service to promote itself to the foreground shortly after it starts.
        androidx.core.content.ContextCompat.startForegroundService(Cysavex.getContext(), intent);
    }

    /**
     * Sends the stored tracking properties to the service with no event extra. The context
     * argument is not used; the app context from Cysavex is used instead.
     */
    public static void restartService(Context context) {
        Intent intent = new Intent(Cysavex.getContext(), LocationTrackingService.class);
        LocationTrackingPreferences locationTrackingPreferences = new LocationTrackingPreferences(Cysavex.getContext());
        long appId = locationTrackingPreferences.getTrackAppId();
        boolean is_tracking = locationTrackingPreferences.isLocationTrackingEnabled();

        intent.putExtra("com.cysavex.EXTRA_LOCATION_TRACKING_PROPERTIES_APPID", appId);
        intent.putExtra("com.cysavex.EXTRA_LOCATION_TRACKING_PROPERTIES__IS_TRACKING", is_tracking);
        androidx.core.content.ContextCompat.startForegroundService(Cysavex.getContext(), intent);
    }

    public static void startService(Context context) {
        // Delegates with a fixed default app id when the caller gives none.
        startService(context, 3206l);
    }

    public static void startService(Context context, long appId) {
        LocationTrackingPreferences locationTrackingPreferences = new LocationTrackingPreferences(context);
        // The settings are written before the sender starts, so a later restartService or
        // eventRaised sends tracking enabled with the new app id.
        locationTrackingPreferences.setLocationTrackingEnabled(true);
        locationTrackingPreferences.setTrackAppId(appId);
        LocationEventSender.getInstance().startLocationTracking();
    }

    public static void stopService(Context context) {
        // The sender is stopped before the stored settings are cleared.
        LocationEventSender.getInstance().stopLocationTracking();
        LocationTrackingPreferences locationTrackingPreferences = new LocationTrackingPreferences(context);
        locationTrackingPreferences.clear();
    }
    /**
     * Lat, long and speed are added only for a non-null location, so a null location still yields
     * user_id, app_id and created, the current time in epoch milliseconds.
     */
    public static synchronized Map<String, Object> getTrackingObject(long appId, Location location, long user_id) {
        Map<String, Object> locationMap = new HashMap<>();

        if (location != null) {
            locationMap.put("lat", location.getLatitude());
            locationMap.put("long", location.getLongitude());
            locationMap.put("speed", location.getSpeed());
        }

        locationMap.put("user_id", user_id);
        locationMap.put("app_id", appId);
        locationMap.put("created", new Date().getTime());
        return locationMap;
    }

    /**
     * The app_id and user_id values become path segments by string concatenation: a map with app
     * id 7 and user 12 overwrites the node 7/live/12, and a missing key gives the segment "null".
     */
    public static synchronized void syncLocation(Map<String, Object> trackingObject) {

        String firebaseURL = "https://realtime-db.example/";
        FirebaseDatabase.getInstance(firebaseURL)
            .getReference()
            .child("" + trackingObject.get("app_id"))
            .child("live")
            .child("" + trackingObject.get("user_id"))
            .setValue(trackingObject);
    }

}
