package form.validation;

/**
 * Result of a widget's own check; status 0 is failure and 1 is success, and message is only
 * meaningful on failure.
 */
public class FieldCheck {

    public int status;      // 0 - FAILURE, 1 - SUCCESS
    public String message;  // Failure message
}
