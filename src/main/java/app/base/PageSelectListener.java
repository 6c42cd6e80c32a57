package app.base;

public interface PageSelectListener {
    /**
     * actionCode tells the listener which page action was chosen.
     */
    public void onPageSelected(int actionCode);
}
