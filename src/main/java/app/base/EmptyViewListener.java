package app.base;

/**
 * onShow and onHide mark visibility changes rather than creation or destruction.
 */
public interface EmptyViewListener {

    public void onShow();

    public void onHide();
}
