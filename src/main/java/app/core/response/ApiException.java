/*
 * Unchecked exception carrying a status code, title, message and error code; callers fill these
 * through setters after construction. The constructor sets a default localized alert title, so the
 * application context must be ready first. getMessage and toString return only the value given to
 * setMessage.
 */
package app.core.response;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

public class ApiException extends RuntimeException {
    private int statusCode;
    private String message;
    private String title;
    private String errorCode;
    /**
     * Starts as an empty string, so getDetails returns "" rather than null.
     */
    private String details="";

    public ApiException() {
        title = Cysavex.getContext().getString(R.string.title_alert);
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getErrorCode(){
        return errorCode;
    }
    public String getDetails(){ return details; }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatus(String failed) {

    }

    public void setErrorCode(String apiErrorCode) {
        this.errorCode = apiErrorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Overridden because no message is passed to the RuntimeException constructor; without this,
     * getMessage would return null.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return this.message;
    }
}
