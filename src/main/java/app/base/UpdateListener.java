package app.base;

public interface UpdateListener {
    /**
     * Takes no arguments, so listeners must fetch the new state themselves.
     */
    public void onUpdate();
}
