package app.base;

public interface DoneListener {
    /**
     * Takes no arguments, so it signals completion only.
     */
    public void onDone();
}
