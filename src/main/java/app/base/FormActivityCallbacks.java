package app.base;

import android.content.Intent;

import app.form.widget.MediaItem;

/**
 * Callbacks from a form screen back to its hosting activity.
 */
public interface FormActivityCallbacks {

    public void onClose();

    public void showToast(String message);

    public void onReload();

    public void onItemChosen(MediaItem ans);

    public void handleResult(int requestCode, Intent data);

    /**
     * Lets the activity veto submission.
     */
    public boolean canSubmit();

}
