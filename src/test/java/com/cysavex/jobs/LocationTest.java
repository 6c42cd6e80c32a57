/*
 * Checks location features while the user is signed in as id 7 with fine and coarse location
 * granted, both set up before every test. Live tracking is started for app 1 through the service
 * handler, a GPS fix is simulated on the shadow LocationManager, and the result is read back from
 * Firebase Realtime Database with read, which waits by idling the main looper. Other tests open
 * the tracking map, hand a fused fix to a screen's location client through reflection, and check
 * the battery optimisation request against the shadow PowerManager.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.cysavex.Acts.MyTasks;
import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.R;
import com.cysavex.Ui;
import com.cysavex.location.LocationClient;
import com.cysavex.location.TextMapActivity;
import com.google.android.gms.location.LocationResult;
import com.cysavex.location.LocationTrackingServiceHandler;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.permission.battery.BatteryDozePermission;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import app.core.settings.LocationPreferences;

/** Location: live tracking, the tracking map, current location, battery exemption. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * The Robolectric application, set again before each test.
     */
    private Application app;

    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the signed-in state is in place before any screen or service
        // reads it.
        app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putLong("userid", 7).putBoolean("isLoggedIn", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A workflow starts tracking for app 1; a GPS fix goes through the filter to /1/live/7. */
    @Test
    public void liveTrackingWritesFixToRealtimeDatabase() {
        // App id 1 becomes the first segment of the database path that is read below.
        LocationTrackingServiceHandler.startService(app, 1);
        // The started tracking service only runs when the test runs it.
        Ui.runStartedServices();

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setAccuracy(5);
        fix.setSpeed(4);
        // Both timestamps are set to now, so the fix is current by wall-clock and elapsed time.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix enters through the GPS provider, as a real receiver would see it.
        shadowOf(manager).simulateLocation(fix);
        // Idling delivers the location callback and the database write queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // The path is app id, then live, then user id: 1 from startService and 7 from the prefs.
        Map<?, ?> live = (Map<?, ?>) read("1/live/7");
        assertEquals(52.52, (Double) live.get("lat"), 1e-9);
        assertEquals(13.405, (Double) live.get("long"), 1e-9);
        // A GPS fix is written with gps_status true.
        assertEquals(true, live.get("gps_status"));
    }

    /** The live tracking map opens on the record the tracking writes; the map itself needs Play services. */
    @Test
    public void trackingMapOpens() {
        TextMapActivity map = Robolectric.buildActivity(TextMapActivity.class).setup().get();
        // Only the map fragment's presence is checked; nothing is drawn.
        assertNotNull(map.getSupportFragmentManager().findFragmentById(R.id.googleMap));
    }

    /** Hands the screen's location client a fused fix, as Play services' callback does. */
    static void deliverFix(android.app.Activity screen, double latitude, double longitude) throws Exception {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // mLocationClient is a private field of BaseActivity; Field.get throws if screen is not a
        // BaseActivity.
        Field client = BaseActivity.class.getDeclaredField("mLocationClient");
        // LocationResult.create wraps the single fix as Play services' callback would deliver it.
        client.setAccessible(true);
        ((LocationClient) client.get(screen)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    }

    /** A fused fix reaches a screen's location client: stored for the distance sort, and My Tasks offers a refresh. */
    @Test
    public void currentLocationIsStoredAndAnnounced() throws Exception {
        MyTasks tasks = Robolectric.buildActivity(MyTasks.class).setup().get();
        deliverFix(tasks, 48.1, 11.6);
        // Lets the work posted from the callback run: the stored location and the refresh offer.
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh LocationPreferences reads back what the client stored.
        LocationPreferences stored = new LocationPreferences(app);
        assertEquals(48.1, stored.getLatitude(), 1e-9);
        assertEquals(11.6, stored.getLongitude(), 1e-9);
        assertTrue(Ui.showsText(tasks.getWindow().getDecorView(), app.getString(R.string.label_refresh_task_objects)));
    }

    /** Before a tracked form goes on, the app asks once to be exempt from battery optimisation. */
    @Test
    public void asksForBatteryOptimisationExemption() {
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(form);
        // While not exempt, the call returns false and starts the system exemption request.
        assertFalse(new BatteryDozePermission(form, button, 122).requestIgnoreBatteryOptimization());
        Intent asked = shadowOf(form).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        // The request names this package in a package: URI.
        assertEquals("package:" + app.getPackageName(), asked.getDataString());

        // Once the package is exempt, the same call returns true and starts nothing more.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertTrue(new BatteryDozePermission(form, button, 122).requestIgnoreBatteryOptimization());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    static Object read(String path) {
        // A one-element array lets the anonymous listener hand its value out.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Idling runs the listener; if it never fires or is cancelled, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}
