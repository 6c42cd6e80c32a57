package form.validation;

import java.io.Serializable;

/**
 * A model class to store validation result
 */

public class ValidationResult implements Serializable{

    /**
     * A new instance starts with status 0, so a path that returns without setting status reports
     * failure.
     */
    public int status;          // 0 - FAILURE, 1 - SUCCESS
    public String message;
    public int index;           // Index of element for which validation failed, -1 if parent element
    public int priority;
    public int rowCount;
    public int maxCount;
}
