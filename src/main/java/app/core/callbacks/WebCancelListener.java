/*
 * Handles a cancel by taking the task off the shared executor and cancelling its web request by
 * id.
 */
package app.core.callbacks;

import app.logging.Logger;

import com.cysavex.Utilities.audiorecorder.Cysavex;

public class WebCancelListener implements CancelListener {
    @Override
    public void onCancel(String requestId, BackgroundTask task) {
        TaskExecutor.getInstance().remove(task);
        Cysavex.getWebClient().cancelRequest(requestId);
        Logger.info("TAG", "Cancelled");
    }
}
