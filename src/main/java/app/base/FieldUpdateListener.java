package app.base;

public interface FieldUpdateListener {
    /**
     * sectionName identifies the home page section; count is how many items it now has.
     */
    public void onSectionCountChanged(String sectionName, int count);
}
