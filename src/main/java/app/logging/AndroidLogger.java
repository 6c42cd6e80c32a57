/*
 * Sends each call to android.util.Log at the matching level and returns its result, the number of
 * bytes written.
 */
package app.logging;

import android.util.Log;

public class AndroidLogger implements LogPrinter {
    @Override
    public int error(String TAG, String msg) {
        return Log.e(TAG, msg);
    }

    @Override
    public  int errorWithThrowable(String TAG, String msg, Throwable throwable) {
        return Log.e(TAG, msg, throwable);
    }

    @Override
    public int debug(String TAG, String msg) {
        return Log.d(TAG, msg);
    }

    @Override
    public int info(String TAG, String msg) {
        return Log.i(TAG, msg);
    }
}
