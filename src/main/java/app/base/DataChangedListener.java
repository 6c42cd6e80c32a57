package app.base;

public interface DataChangedListener {
    /**
     * Reports a value change identified by page number and masId together with the key.
     */
    public void onDataChanged(int pageNo, int masId, String value, String key);

}
