package app.base;

public interface UpdateListener {
    /**
     * Called on back press in place of the default back behaviour.
     */
    public void handleBackPressed();
}
