/*
 * Two no-argument void hooks, onShow and onHide, for implementers to handle.
 */
package app.base;

public interface Lifecycle {

    public void onShow();

    public void onHide();
}
