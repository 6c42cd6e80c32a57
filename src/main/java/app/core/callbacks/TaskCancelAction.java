/*
 * Pairs a task with its request id and listener so a single call can cancel both.
 */
package app.core.callbacks;

public class TaskCancelAction {

    private BackgroundTask task;
    private CancelListener cancelListener;
    private String requestId;

    public TaskCancelAction(BackgroundTask task, CancelListener cancelListener, String requestId) {
        this.task = task;
        this.cancelListener = cancelListener;
        this.requestId = requestId;
    }

    public void cancel() {
        // The task is marked cancelled before the listener runs, so a task that is still running
        // drops its outcome.
        task.cancel(true);
        cancelListener.onCancel(requestId, task);
    }
}
