/*
 * Static logging front that forwards to a LogPrinter chosen by init from the build type. It uses
 * the Android logger for local, debug, feature, qa and staging, and the no-op logger otherwise.
 * init must run first: before it, the delegate is null and every log call throws
 * NullPointerException. reportException bypasses the delegate and always records to Crashlytics.
 */
package app.logging;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.AppEnvironment;

public class Logger {

    private static LogPrinter delegate;


    public static void init() {
        boolean enabled = isLoggingEnabled();
        if (enabled)
            delegate = LogFactory.create(0);
        else
            delegate = LogFactory.create(1);
    }

    private static boolean isLoggingEnabled() {
        switch (AppEnvironment.getBuildType()) {
            case "local":
            case "debug":
            case "feature":
            case "qa":
            case "staging":
                return true;
        }

        return false;
    }

    public static int error(String TAG, String msg) {
        return delegate.error(TAG, msg);
    }

    public static int errorWithThrowable(String TAG, String msg, Throwable throwable) {
        return delegate.errorWithThrowable(TAG, msg, throwable);
    }

    public static  int debug(String TAG, String msg) {
        return delegate.debug(TAG, msg);
    }

    public static  int info(String TAG, String msg) {
        return delegate.info(TAG, msg);
    }

    public static void reportException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
