/*
 * Lets Robolectric tests wait for the app's background work from the test thread. waitUntil keeps
 * draining the main looper until a condition holds, so results that worker threads post back get
 * delivered. runStartedServices turns the service starts that Robolectric only records into real
 * service instances. It keeps them in a static map, so a repeat start reaches the same live
 * instance, and destroyStoppedServices tears down the ones that stopped themselves. showsText
 * searches a view tree for visible text.
 */
package com.cysavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: run the main looper while the app's background work goes on; read what a screen shows. */
public final class Ui {
    /**
     * Only static helpers; never instantiated.
     */
    private Ui() {
    }

    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 20 seconds from the first call; polling continues until the condition
        // holds or the deadline passes.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Runs everything queued on the main looper, including callbacks posted by background
            // threads since the last pass; a condition that is already true returns after just
            // this one pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that turns true on the final pass still
            // counts as success.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // Gives background threads time to progress before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * One controller per service class, as Android keeps one instance per service. Lives for the
     * whole JVM, across tests.
     */
    private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();

    /**
     * Runs the services the app started, as Android would (Robolectric only records startService): a
     * start of a service that is running goes to that instance (an IntentService queues it).
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        // Runs first so a service that stopped itself gets onDestroy before a fresh instance of
        // its class is built below.
        destroyStoppedServices();
        Application app = RuntimeEnvironment.getApplication();
        // Each recorded start is consumed once; the queue is read again on every pass, so starts
        // made by a service during startCommand are run by this same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                // Expects an explicit component on each intent.
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<?> service = services.get(type);
                // A new instance is built when none is kept, when the kept one belongs to an
                // earlier test's Application, or when it stopped itself.
                if (service == null || service.get().getApplication() != app || shadowOf(service.get()).isStoppedBySelf())
                    services.put(type, service = Robolectric.buildService(type, intent).create());
                // Delivered to onStartCommand with flags 0 and start id 1.
                service.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Android destroys a service that stopped itself once its work is done; Robolectric never calls
     * onDestroy, so what a service clears there (FormCacheService's "running") would stay set.
     */
    static void destroyStoppedServices() {
        // Nothing is destroyed while TestCysavex.workerBusy() reports true; stopped services stay
        // in the map until a later call.
        if (TestCysavex.workerBusy()) return;
        // Destroyed entries are also removed, so the next start of that class builds a new
        // instance.
        services.values().removeIf(service -> {
            boolean stopped = shadowOf(service.get()).isStoppedBySelf();
            if (stopped) service.destroy();
            return stopped;
        });
    }

    /** Whether a shown TextView under root holds this text. */
    public static boolean showsText(View root, String text) {
        // A hidden root hides its whole subtree, so none of its children are searched.
        if (root.getVisibility() != View.VISIBLE) return false;
        // Needs the whole text to match; contentEquals also accepts styled CharSequence text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Depth-first; stops at the first match.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
