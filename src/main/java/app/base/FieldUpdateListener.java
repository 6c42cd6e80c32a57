package app.base;

public interface FieldUpdateListener {
    /**
     * Position identifies which field changed; newValue carries its updated text.
     */
    public void onFieldUpdated(String newValue, int position);
}
