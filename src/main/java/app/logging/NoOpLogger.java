/*
 * Discards every message and returns 0; Logger.init picks it for build types outside the logging
 * list.
 */
package app.logging;

public class NoOpLogger implements LogPrinter {
    @Override
    public int error(String TAG, String msg) {
        return 0;
    }

    @Override
    public int errorWithThrowable(String TAG, String msg, Throwable throwable) {
        return 0;
    }

    @Override
    public int debug(String TAG, String msg) {
        return 0;
    }

    @Override
    public int info(String TAG, String msg) {
        return 0;
    }
}
