/*
 * The class is unchecked, so it can pass through script callbacks without throws clauses. Each
 * constructor fixes errorCode for the life of the object.
 */
package com.cysavex.Widgets.WidgetListManager;

/**
 * Raised by form scripts and the widget layer. The error code tells handleWidgetServiceException
 * what to show: 2 means the script version is not supported, 3 carries a dialog message from
 * closeForm, and any other code (a wrapped failure is 1) is shown as a plain script error.
 */
public class WidgetServiceException extends RuntimeException {
    public static final int SCRIPT_ERROR = 1;

    private final int errorCode;

    public WidgetServiceException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public WidgetServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Example: wrapping an IllegalStateException with message "x" gives message "x", that
     * exception as the cause, and code SCRIPT_ERROR.
     */
    public WidgetServiceException(RuntimeException cause) {
        super(cause.getMessage(), cause);
        this.errorCode = SCRIPT_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
