package app.base;

/**
 * Times are returned as long values; isSubmitted and isEditable describe the form state.
 */
public interface FormInfo {
    public String getFormName();

    long getCreatedTime();

     long getLastModified();

     String getFormUuid();

    public boolean isSubmitted();

    long getFormId();

    boolean isEditable();
}
