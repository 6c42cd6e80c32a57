// Stand-in for com.google.mlkit.common.MlKitException (ML Kit, not served here).
package com.google.mlkit.common;

/**
 * Of ML Kit's many error code constants, only INVALID_ARGUMENT is defined here.
 */
public class MlKitException extends Exception {

    private static final long serialVersionUID = 1L;

    /** The code ML Kit uses for an invalid argument. */
    public static final int INVALID_ARGUMENT = 3;

    private final int errorCode;

    public MlKitException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
