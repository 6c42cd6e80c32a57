/*
 * Told when a request's task has been cancelled.
 */
package app.core.callbacks;

public interface CancelListener {

    void onCancel(String requestId , BackgroundTask task);
}
