/*
 * Foreground service that reads device location from LocationManager and sends accepted fixes and
 * event records through LocationTrackingServiceHandler.syncLocation. onStartCommand reads an app
 * id, a tracking flag and an optional JSON event from the intent, then either stops the service or
 * calls initTracking. initTracking registers battery and provider-change receivers, posts the
 * ongoing notification and requests updates. Fixes pass from onLocationChanged to
 * filterAndAddLocation, which drops inaccurate fixes and fixes the Kalman filter rejects, then to
 * trackLocation, which applies a speed check and stores the last sent fix. The gpsStatus flag,
 * kept by the provider callbacks and the provider-change receiver, goes out with every synced
 * record.
 */
package com.cysavex.location;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cysavex.Models.UserSession;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.firebase.FirebaseApp;

import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsTracker;
import app.util.JsonUtils;
import app.core.settings.LocationPreferences;
import app.core.settings.LocationTrackingPreferences;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTrackingService extends Service implements LocationListener, GpsStatus.Listener {

    /**
     * Loaded when the service object is created; its user id goes into every synced record.
     */
    UserSession user = UserSession.loadSession(Cysavex.getContext());

    private LocationManager locationManager;

    public static final String EXTRA_EVENT = "com.cysavex.EXTRA_EVENT";

    /**
     * Intent extras read by onStartCommand: tracking starts only with a nonzero app id and a true
     * tracking flag.
     */
    public static final String EXTRA_LOCATION_TRACKING_PROPERTIES_APPID = "com.cysavex.EXTRA_LOCATION_TRACKING_PROPERTIES_APPID";
    public static final String EXTRA_LOCATION_TRACKING_PROPERTIES_IS_TRACKING = "com.cysavex.EXTRA_LOCATION_TRACKING_PROPERTIES__IS_TRACKING";


    /**
     * Set by startLogging from initTracking; fixes are filtered and synced only while it is true.
     */
    boolean isLogging;

    /**
     * Guards startUpdatingLocation and initTracking so repeated start commands do not register
     * updates or receivers twice; it becomes true only after requestLocationUpdates succeeds.
     */
    boolean isLocationManagerUpdatingLocation;

    /**
     * Zero means no app id was supplied, which makes onStartCommand stop the service and
     * trackLocation skip its main branch.
     */
    private long appId = 0;
    KalmanLatLong kalmanFilter;

    int gpsCount;
    int batteryScale;
    /**
     * Elapsed-realtime milliseconds when updates started; fix timestamps for the Kalman filter are
     * measured from it.
     */
    long runStartTimeInMillis;
    ArrayList<Integer> batteryLevelArray;
    ArrayList<Float> batteryLevelScaledArray;

    // Maximum consecutive Kalman rejects before the filter is reset.
    private final int consecutiveRejectCount = 3;

    private final IBinder binder = new LocationTrackingServiceBinder();

    /**
     * Sent as gps_status with each record; set false when providers are reported off or out of
     * service.
     */
    boolean gpsStatus = true;

    /**
     * Binding clients get the service object itself and call its public methods directly.
     */
    public class LocationTrackingServiceBinder extends Binder {
        public LocationTrackingService getService() {
            return LocationTrackingService.this;
        }
    }

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    private int FOREGROUND_SERVICE_ID = 126;

    public static final String LOG_TAG = LocationTrackingService.class.getSimpleName();

    /**
     * The channel is created only from Android O on. The builder and manager fields must be set
     * before setStatusMessage, which posts under the same id that startForeground then reuses. Any
     * failure is reported to analytics, and the start goes on.
     */
    private void buildNotification() {
        try {
            String NOTIFICATION_CHANNEL_ID = "com.cysavex.channel.LOCATION_TRACKING_SERVICE";
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Location tracking", NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                notificationChannel.setDescription("Location tracking.");

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            mNotificationBuilder.setSmallIcon(R.drawable.ic_location);
            mNotificationBuilder.setContentTitle(getString(R.string.app_name));
            mNotificationBuilder.setOngoing(true);

            setStatusMessage("Tracking location");

            startForeground(FOREGROUND_SERVICE_ID, mNotificationBuilder.build());
        } catch (Exception e) {
            AnalyticsTracker.getInstance().trackLocationError(e);
        }
    }

    /**
     * Changes the shown text by posting again under FOREGROUND_SERVICE_ID; valid only after
     * buildNotification has set both fields.
     */
    private void setStatusMessage(String message) {
        mNotificationBuilder.setContentText(message);
        mNotificationManager.notify(FOREGROUND_SERVICE_ID, mNotificationBuilder.build());
    }

    private void setStatusMessage(int messageResId) {
        mNotificationBuilder.setContentText(getString(messageResId));
        mNotificationManager.notify(FOREGROUND_SERVICE_ID, mNotificationBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(Cysavex.getContext());
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String eventStr = null;
            boolean stopEvent = false;
            JSONObject eventJson = null;
            if (intent != null) {
                eventStr = intent.getStringExtra(EXTRA_EVENT);
            }
            // Malformed JSON is logged and treated as no event.
            if (eventStr != null) {
                try {
                    eventJson = new JSONObject(eventStr);
                    stopEvent = eventJson.optString("type", "").equals("loc_track_stop");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            boolean isLocationTrackingRequested = false;
            if (intent != null) {
                // A null intent leaves appId unchanged and the tracking flag false, so the service
                // stops itself.
                appId = intent.getLongExtra(EXTRA_LOCATION_TRACKING_PROPERTIES_APPID, 0);
                isLocationTrackingRequested = intent.getBooleanExtra(EXTRA_LOCATION_TRACKING_PROPERTIES_IS_TRACKING, false);
            }


            // Any event is still synced before stopping, using the last sent fix or the saved
            // coordinates.
            if (stopEvent || appId == 0 || !isLocationTrackingRequested) {
                if (eventJson != null) {
                    trackLocation(eventJson);
                }
                stopSelf();

            } else {
                // initTracking runs first so the event record follows the start of tracking; it
                // does nothing if updates are already running.
                initTracking();
                if (eventJson != null) {
                    trackLocation(eventJson);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().trackLocationError(e);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy ");
        if (mNotificationManager != null) {
            mNotificationManager.cancel(FOREGROUND_SERVICE_ID);
        }
        // stopUpdatingLocation acts only while updates are active, so a service that never started
        // them just leaves its foreground state.
        stopForeground(true);
        stopUpdatingLocation();
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(LOG_TAG, "onRebind ");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind ");
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        Log.d(LOG_TAG, "onTaskRemoved ");
        // Restarts only when the stored preference says tracking is enabled.
        LocationTrackingPreferences locationTrackingPreferences = new LocationTrackingPreferences(this);
        if(locationTrackingPreferences.isLocationTrackingEnabled()) {
            LocationTrackingServiceHandler.restartService(this);
        }
        super.onTaskRemoved(rootIntent);
    }

    private BroadcastReceiver gpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only PROVIDERS_CHANGED_ACTION triggers a check; the extra action added to the filter
            // in initTracking reaches this receiver but is ignored.
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                checkGPSStatus(true);
            }

        }
    };

    /**
     * Reads the current provider state and sends the last stored fix: always when both GPS and
     * network are off, otherwise only if shouldUpdateLocation is true. initTracking passes false,
     * the receiver passes true.
     */
    private void checkGPSStatus(boolean shouldUpdateLocation) {
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(!isGpsEnabled && !isNetworkEnabled) {
            // no network provider is enabled
            gpsStatus = false;
            trackLocation(location);
            Log.w(LocationTrackingService.class.getName(), "gpsSwitchStateReceiver.onReceive() location disabled ");
        } else {
            gpsStatus = true;
            if(shouldUpdateLocation) {
                trackLocation(location);
            }
            Log.i(LocationTrackingService.class.getName(), "gpsSwitchStateReceiver.onReceive() location is enabled : isGpsEnabled = " + isGpsEnabled + " isNetworkEnabled = " + isNetworkEnabled);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // status 0 means the provider is out of service
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if(status == 0) {
                notifyLocationProviderStatusUpdated(false);
            } else {
                notifyLocationProviderStatusUpdated(true);
            }
        }

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Enabling any provider sets gpsStatus true, but only disabling GPS sets it false.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            notifyLocationProviderStatusUpdated(true);
        }
        gpsStatus = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            notifyLocationProviderStatusUpdated(false);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

    public void startLogging() {
        isLogging = true;
    }

    public synchronized void saveLocationLog (Location location) {
    }

    /**
     * Depends on locationManager and the battery lists that initTracking creates.
     */
    public void startUpdatingLocation() {

        if (isLocationManagerUpdatingLocation == false) {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Run start in elapsed-realtime milliseconds; below API 17 it stays 0.
                runStartTimeInMillis = SystemClock.elapsedRealtimeNanos() / 1000000;
            }

            try {
                // Setting Criteria to select/choose specific location provider
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_HIGH);
                criteria.setAltitudeRequired(false);
                criteria.setSpeedRequired(true);
                criteria.setCostAllowed(true);
                criteria.setBearingRequired(false);
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);

                // Passed as minTime in milliseconds, so updates come at most every 5 seconds and
                // after at least 2 meters of movement.
                Integer timeInIntervalSeconds = 5000;
                Integer minDistance = 2;

                // The provider is chosen from the criteria, and callbacks run on the calling
                // thread's Looper.
                locationManager.requestLocationUpdates(timeInIntervalSeconds, minDistance, criteria, this, Looper.myLooper());
                isLocationManagerUpdatingLocation = true;

                // The fix counter and the battery samples restart with each new run.
                gpsCount = 0;

                batteryLevelArray.clear();
                batteryLevelScaledArray.clear();
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, e.getLocalizedMessage());
                AnalyticsTracker.getInstance().trackLocationError(e);
            } catch (SecurityException e) {
                Log.e(LOG_TAG, e.getLocalizedMessage());
                AnalyticsTracker.getInstance().trackLocationError(e);
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, e.getLocalizedMessage());
                AnalyticsTracker.getInstance().trackLocationError(e);
            }

        }
    }

    /**
     * Fed by the battery-changed broadcast: a level of 45 on a scale of 100 adds 45 to one list
     * and 0.45 to the other.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryLevelArray.add(level);
            batteryLevelScaledArray.add((float) level / scale); // battery level as a fraction of the scale
            batteryScale = scale;
        }
    };

    /**
     * Removes updates and both receivers only while updates are active, so a second call does
     * nothing.
     */
    public void stopUpdatingLocation() {
        if (isLocationManagerUpdatingLocation == true) {
            locationManager.removeUpdates(this);
            isLocationManagerUpdatingLocation = false;
            unregisterReceiver(batteryInfoReceiver);
            unregisterReceiver(gpsSwitchStateReceiver);
            Log.d("ContentValues", "stopUpdatingLocation: unregister receiver");
        }
    }


    /**
     * gpsCount counts every fix, filtered or not; fixes reach the filter only after startLogging
     * has run.
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.d("ContentValues", "(" + location.getLatitude() + "," + location.getLongitude() + ")");

        gpsCount = gpsCount + 1;

        if (isLogging == true) {
                filterAndAddLocation(location);
        }

    }

    /**
     * Last fix sent through trackLocation, null until the first. It chooses the accuracy limit,
     * feeds the speed check and supplies the location for event records.
     */
    private Location location = null;

    /**
     * Reported speed of the latest fix that passed the accuracy checks.
     */
    float currentSpeed = 0.0f;

    /**
     * Returns false when a fix is dropped; returns true when the fix was passed to trackLocation,
     * and also after an exception is caught and reported.
     */
    private boolean filterAndAddLocation(Location location) {

        try {
            float accuracy = location.getAccuracy();

            // The first fix is accepted with a reported accuracy up to 40 m, later ones only up to
            // 20 m: once a fix is stored, an accuracy of 25 m is dropped.
            if (this.location == null) {

                if (accuracy > 40) {
                    Log.d("ContentValues", "Accuracy is too low.");
                    return false;
                }

            } else {

                if (accuracy > 20) {
                    Log.d("ContentValues", "Accuracy is too low.");
                    return false;
                }

            }

            long timeStamp;
            // Speed given to the filter when the fix reports 0, in meters per second.
            float newSpeed = 3.0f; // meters per second

            long millisS;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                millisS = location.getElapsedRealtimeNanos() / 1000000;
            } else {
                millisS = 1000;
            }

            // Fix time measured from the run start: a start at 10,000 ms and a fix at 15,500 ms
            // give 5,500. Below API 17 this is always 1000, since the run start stays 0.
            timeStamp = millisS - runStartTimeInMillis;

            currentSpeed = location.getSpeed();

            if (location.getSpeed() != 0) {
                newSpeed = location.getSpeed();
            }

            // Raw position, accuracy, elapsed time and speed go in; the filtered position is read
            // back through get_lat and get_lng.
            kalmanFilter.Process(location.getLatitude(), location.getLongitude(), location.getAccuracy(), timeStamp, newSpeed);

            double newLatitude = kalmanFilter.get_lat();
            double newLongitude = kalmanFilter.get_lng();

            Location kalmanNewLocation = new Location ("");
            kalmanNewLocation.setLatitude(newLatitude);
            kalmanNewLocation.setLongitude(newLongitude);

            // A filtered position more than 70 m from the raw fix rejects the fix.
            if (kalmanNewLocation.distanceTo(location) > 70) {

                Log.d("ContentValues", "Kalman Filter detects mal GPS, we should probably remove this from track");

                // rejects that occur should be tracked to avoid the filter diverging to a state where it rejects all updates.
                kalmanFilter.consecutiveRejectCount += 1;

                // The counter resets on each accepted fix, so a fresh filter replaces the old one
                // on the fourth reject in a row (count 4 > 3); the rejected fix is not retried.
                if (kalmanFilter.consecutiveRejectCount > 3) {
                    // too many consecutive rejects, reset the Kalman filter.
                    kalmanFilter = new KalmanLatLong(3.0f);
                }

                return false;
            } else {
                kalmanFilter.consecutiveRejectCount = 0;
            }

            // Sucessfully passed through the Kalman filter
            trackLocation(location);

        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().trackLocationError(e);
        }

        return true;
    }

    /**
     * Sends a record with an empty state and stores the fix as this.location when the app id, fix,
     * user and speed check all pass.
     */
    private void trackLocation(Location location) {
        saveLocationLog (location);
        if (appId != 0 && location != null && user != null && user.getUserId() != 0 && canSpeedCheckForLocation(location)) {
            Map<String, Object> locationObject = LocationTrackingServiceHandler.getTrackingObject(appId, location, user.getUserId());
            locationObject.put("gps_status", gpsStatus);
            locationObject.put("state", "");

            LocationTrackingServiceHandler.syncLocation(locationObject);

            this.location = location;
            return;
        }

        // Reached when a main-branch condition fails; while nothing is stored, the record is still
        // sent but this.location stays null, so the next call can send again.
        if (this.location == null) {
            Map<String, Object> locationObject = LocationTrackingServiceHandler.getTrackingObject(appId, location, this.user.getUserId());
            locationObject.put("gps_status", gpsStatus);
            locationObject.put("state", "");

            LocationTrackingServiceHandler.syncLocation(locationObject);
        }
    }

    /**
     * Accepts a location when moving faster than 1 m/s or when no location has been tracked yet.
     */
    private boolean canSpeedCheckForLocation(Location location) {
        float speed = location.getSpeed();
        // Example: with a stored fix, a fix reporting 0.5 m/s returns false and is not sent, while
        // 1.2 m/s passes.
        if (speed > 1.0f) {
            return true;
        }

        if (this.location == null) {
            return true;
        }

        return false;
    }

    /**
     * Sends an event record with the event JSON as a map under state. It uses the last sent fix
     * or, when there is none, a location built from the coordinates saved in LocationPreferences
     * with speed 0.
     */
    private void trackLocation (final JSONObject event) {
        if (event != null) {
            Map<String, Object> eventMap = JsonUtils.toMap(event);
            Location location = this.location;

            if (location == null) {
                LocationPreferences locationPreferences = new LocationPreferences(Cysavex.getContext());

                location = new Location("");
                location.setLatitude(locationPreferences.getLatitude());
                location.setLongitude(locationPreferences.getLongitude());
                location.setSpeed(0);
            }

            Map<String, Object> locationObject = LocationTrackingServiceHandler.getTrackingObject(appId, location, user.getUserId());
            locationObject.put("gps_status", gpsStatus);
            locationObject.put("state", eventMap);

            LocationTrackingServiceHandler.syncLocation(locationObject);
        }
    }

    /**
     * Only updates the flag; the new value goes out with the next synced record.
     */
    private void notifyLocationProviderStatusUpdated (boolean isLocationProviderAvailable) {
        gpsStatus = isLocationProviderAvailable;
    }

    /**
     * Skipped while updates are running, so a repeated start command only adds its event.
     */
    private void initTracking() {
        if (isLocationManagerUpdatingLocation == false) {
            try {
                // Fetching location service
               locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                kalmanFilter = new KalmanLatLong(3);
                startLogging();
                batteryLevelArray = new ArrayList<>();
                batteryLevelScaledArray = new ArrayList<>();

                registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                buildNotification();
                startUpdatingLocation();
                // If the update request failed, the battery receiver is removed and the
                // provider-change receiver is never registered. The flag stays false, so a later
                // start command runs the whole setup again.
                if (!isLocationManagerUpdatingLocation) {
                    unregisterReceiver(batteryInfoReceiver);
                    return;
                }


                AnalyticsTracker.getInstance().trackLocationStatus(AnalyticsKeys.started);


                // Listen for location provider changes
                IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                intentFilter.addAction("android.intent.action.PROVIDER_CHANGED");
                // Registered only after updates started, in line with stopUpdatingLocation, which
                // unregisters it together with the battery receiver.
                registerReceiver(gpsSwitchStateReceiver, intentFilter);

                // Check GPS status
                checkGPSStatus(false);

            } catch (Exception e) {
                // Failures are reported to analytics; the flag stays false unless updates had
                // already been requested.
                AnalyticsTracker.getInstance().trackLocationError(e);
            }


        }
    }

}
