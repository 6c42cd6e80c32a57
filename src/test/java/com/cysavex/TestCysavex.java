/*
 * Replaces the app's Application class in tests so each Robolectric test starts like a fresh
 * Android process pointed at a local StubServer. onCreate starts the server once and stores its
 * URL in the API settings. It then installs a handler that records uncaught exceptions, clears the
 * singletons a previous test left, starts the providers and runs the app's own onCreate. afterTest
 * waits for background work and rethrows any recorded exception.
 */
package com.cysavex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.callbacks.TaskExecutor;
import app.core.response.SessionInterceptor;
import app.core.settings.ApiPreferences;
import app.core.settings.ClientPreferences;
import app.database.AndromedaDataManager;
import app.search.query.store.SearchableStoreImpl;
import app.search.query.store.SqlSearchableDatabase;
import com.cysavex.room.AndromedaDB;
import stubserver.StubServer;

/**
 * The app's own Application, pointed at the replacement server before it starts: the server runs on
 * a free loopback port for the whole test run, and the app's setting (apiPrefs / API_BASE_URL) names
 * it, as a user of the "local" build would set it on the login screen.
 */
public class TestCysavex extends Cysavex implements TestLifecycleApplication {
    /**
     * Static, so one server serves every test in the JVM; onCreate starts it only while the field
     * is null.
     */
    public static StubServer server;
    /**
     * Holds the latest exception from any thread, so a later one overwrites an earlier one;
     * afterTest reports it and clears it.
     */
    private static Throwable uncaught;

    @Override
    public void onCreate() {
        // Set by Android's runtime on a device; the app sends it as its User-Agent.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        try {
            // Port 0 lets the server take a free port, and the relative seed path resolves against
            // the working directory.
            if (server == null) server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Runs before super.onCreate, so the app already has this run's base URL when it starts.
        new ApiPreferences(this).setApiBaseUrl(server.baseUrl());
        // On a device an exception that no thread catches ends the app; here it fails the test it
        // came from (Mixpanel's handler, installed by the app, would end the whole test JVM).
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // Installed only while no default handler is set, so in later tests the handler from
            // the first test stays and still writes to the shared static field.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                e.printStackTrace();
                uncaught = e;
            });
        }
        // Each test is a new process on Android: the singletons an earlier test's Application made
        // (the local broadcast manager with its screens, the databases over its closed files) go.
        clearStatic(LocalBroadcastManager.class, "mInstance");
        clearStatic(AndromedaDB.class, "instance");
        clearStatic(AndromedaDataManager.DatabaseHelper.class, "instance");
        clearStatic(SqlSearchableDatabase.class, "instance");
        clearStatic(SearchableStoreImpl.class, "instance");
        // Providers start before super.onCreate, in Android's order, so the app's startup can
        // already use them.
        installProviders();
        super.onCreate();
        // Android makes one Application per process, Robolectric one per test: the request cookie's
        // static settings, made with the first test's Application, are pointed at this one.
        try {
            java.lang.reflect.Field settings = SessionInterceptor.class.getDeclaredField("clientSettings");
            settings.setAccessible(true);
            settings.set(null, new ClientPreferences(this));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Required by TestLifecycleApplication; there is nothing to do before a test.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Android ends a process with its threads. A test's app ends with its background requests and
     * its services' worker threads done, so that what they post to the main thread (a ping result
     * broadcast) is cleared with this test and none of them runs on into the next test's app; the
     * services that stopped themselves are destroyed.
     */
    @Override
    public void afterTest(Method method) {
        try {
            java.lang.reflect.Field field = TaskExecutor.class.getDeclaredField("executor");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(TaskExecutor.getInstance());
            // Waits at most 10 seconds; after that afterTest goes on even if work is still
            // running, and the wait itself reports no failure.
            long end = System.currentTimeMillis() + 10000;
            // Polls while a pool thread is active, a task is queued or a non-main looper is busy.
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || workerBusy()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Ui.destroyStoppedServices();
        // uncaught is cleared before the throw, so the error fails only this test and not the next
        // one.
        if (uncaught != null) {
            Throwable e = uncaught;
            uncaught = null;
            throw new AssertionError("Uncaught on a background thread of the app", e);
        }
    }

    /** Whether a looper thread other than the main one (an IntentService's worker) is running a message. */
    static boolean workerBusy() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper and loopers of dead threads are skipped; a live looper that is not
            // idle counts as busy.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) return true;
        }
        return false;
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            // A field name missing from the class throws IllegalStateException, so every test
            // fails at startup.
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Android starts the manifest's content providers before Application.onCreate; Robolectric doesn't. */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                // create(provider) passes the manifest's ProviderInfo, so each provider gets the
                // authority declared there.
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server again from its seed, on the same port. */
    public static void resetServer() throws IOException {
        // Reusing the port keeps the base URL already stored in the app's settings valid; the old
        // server stops first, so the port is free for the new one.
        int port = server.port();
        server.stop();
        server = StubServer.start(port, Paths.get("stubs/server/seed.json"));
    }
}
