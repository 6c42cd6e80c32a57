package app.base;

/**
 * Ids are returned as long values; isSubmitted and isEditable describe the form state.
 */
public interface FormInfo {
    public String getFormName();

    long getCurrentTaskId();

     long getRecordId();

     String getFormUuid();

    public boolean isSubmitted();

    long getFormId();

    boolean isEditable();
}
