package app.base;

public interface RemoveListener {
    /**
     * pos identifies the entry that was removed.
     */
    public void onRemoved(int pos);
}
