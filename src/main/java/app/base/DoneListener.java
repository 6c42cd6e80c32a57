package app.base;

public interface DoneListener {
    /**
     * Takes no arguments; a tap on any page is reported the same way.
     */
    public void onPageClicked();
}
