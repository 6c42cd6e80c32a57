package app.base;

public interface TaskSelectedListener {
    /**
     * pos identifies the task row that was tapped.
     */
    public void onTaskSelected(int pos);
}
