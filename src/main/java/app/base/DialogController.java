package app.base;

/**
 * setScrollEnabled lets the host's scrolling view take touches or not; onMapItemAdded reports a newly added map item.
 */
public interface DialogController {

    public void onMapItemAdded();

    public void setScrollEnabled(boolean enabled);
}
