/*
 * Runs a unit of work off the main thread and delivers its outcome through a TaskHandler. run()
 * calls doInBackground and the handler's mapResult on the calling thread, then posts handleResult
 * to the main looper. Any throwable is reported, turned into an API-style error, passed through
 * mapError and posted to handleError. The cancelled flag is checked between every step and again
 * on the main thread.
 */
package app.core.callbacks;

import android.os.Handler;
import android.os.Looper;

import app.core.response.ApiErrors;
import app.core.response.ApiException;
import app.logging.Logger;
import app.util.WidgetFactory;

public abstract class BackgroundTask<D, E extends Throwable> implements Runnable {

    private Handler mainHandler;
    private TaskHandler callback;

    private boolean cancelled;

    public BackgroundTask(TaskHandler callback) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The interrupt argument is ignored. Setting the flag and dropping the callback stops any
     * later step from reaching the handler.
     */
    public void cancel(boolean interrupt) {
        cancelled = true;
        this.callback = null;
    }

    protected abstract D doInBackground();

    @Override
    public final void run() {
        try {
            if (isCancelled())
                return;
            D result = doInBackground();
            if (isCancelled())
                return;
            // mapResult runs on the worker thread, so only the handle step reaches the main
            // thread.
            Object mapped = callback.mapResult(result);
            if (isCancelled())
                return;
            mainHandler.post(new Runnable() {
                @Override
                public synchronized void run() {
                    // Cancel may be called after the post but before this runs, so the flag is
                    // checked once more here.
                    if (isCancelled()) {
                        return;
                    }
                    callback.handleResult(mapped);
                }
            });
        } catch (Throwable throwable) {
            // Every throwable is reported, even one from a task already cancelled.
            Logger.reportException(throwable);
            if (isCancelled())
                return;
            if (throwable instanceof ApiException) {
                // An HTML page (one that contains "<!DOCTYPE") in the message is replaced with a
                // short readable text.
                if (throwable.getMessage().contains("<!DOCTYPE")) {
                    ((ApiException) throwable).setMessage("Please contact administrator.");
                }
            } else if (!(throwable instanceof WidgetFactory.WidgetLoadException)) {
                //Map throwable to an api exception
                throwable = ApiErrors.throwFromThrowable(throwable);
            }

            if (isCancelled())
                return;
            // The possibly converted throwable is mapped here on the worker thread, just as
            // results are.
            final Object mapped = callback.mapError(throwable);
            if (isCancelled())
                return;
            mainHandler.post(new Runnable() {
                @Override
                public synchronized void run() {
                    if (isCancelled()) {
                        return;
                    }
                    callback.handleError(mapped);
                }
            });
        }
    }

}
