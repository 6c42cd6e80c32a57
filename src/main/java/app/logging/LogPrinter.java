/*
 * Common logging calls that Logger forwards to, implemented for Android and as no-ops.
 */
package app.logging;

public interface LogPrinter {
    int error(String TAG, String msg);
    int errorWithThrowable(String TAG, String msg, Throwable throwable);
    int debug(String TAG, String msg);
    int info(String TAG, String msg);
}
