package app.base;

/**
 * setLoading toggles a loading state; onDismiss reports that the dialog closed.
 */
public interface DialogController {

    public void onDismiss();

    public void setLoading(boolean loading);
}
