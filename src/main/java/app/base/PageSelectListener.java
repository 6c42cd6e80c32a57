package app.base;

public interface PageSelectListener {
    /**
     * position is the row whose group was just selected or deselected.
     */
    public void onGroupToggled(int position);
}
