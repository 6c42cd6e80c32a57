package app.base;

public interface RemoveListener {
    /**
     * pos identifies the task row that was tapped.
     */
    public void onTaskSelected(int pos);
}
