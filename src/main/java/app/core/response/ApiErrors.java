/*
 * Builds ApiException objects with fixed status codes, error codes, titles and messages for the
 * app's network and sync failures. Some methods throw the exception at once and others return it
 * for the caller to throw. checkStatusCode turns HTTP 401 and 403 into thrown exceptions and lets
 * every other code through. fromException sorts a caught exception into an internal status code by
 * its type. Several builders read localized strings from the application context, so that context
 * must exist before they run.
 */
package app.core.response;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.logging.Logger;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ApiErrors {

    /**
     * Only 401 and 403 throw; any other code, such as 200 or 500, returns normally and the caller
     * goes on.
     */
    public static void checkStatusCode(int code) throws ApiException {
        switch (code){
            case 401:
                throwSessionExpired();
                break;
            case 403:
                throwForbidden();
                break;
        }
    }

    /**
     * The status code is stored again as text in the error code, so 404 gives error code "404".
     */
    public static void throwError(int statusCode, String message) throws ApiException {
        ApiException exp = new ApiException();
        exp.setStatusCode(statusCode);
        exp.setMessage(message);
        exp.setStatus("failed");
        exp.setErrorCode(String.valueOf(statusCode));
        throw exp;
    }

    public static void throwFromException(Exception exception) throws ApiException {
        throw fromException(exception);
    }

    /**
     * The order of the type checks matters: UnknownHostException is a subclass of IOException, so
     * it is tested first and gets -4; if the order were swapped it would fall into the IOException
     * branch and get -1.
     */
    public static ApiException fromException(Exception exception) {
        ApiException e = new ApiException();
        e.setMessage(exception.getMessage());
        e.setStatus("failed");

        if (exception instanceof JSONException) {
            e.setStatusCode(3);
            e.setErrorCode(String.valueOf(3));
        } else if (exception instanceof UnknownHostException) {
            e.setStatusCode(-4);
            e.setErrorCode(String.valueOf(-4));
            // Here the exception's own message set above is replaced with localized text.
            e.setTitle(Cysavex.getContext().getString(R.string.title_cannot_connect_to_internet));
            e.setMessage(Cysavex.getContext().getString(R.string.msg_please_check_your_internet_connection_and_try_again));
        } else if (exception instanceof IOException) {
            e.setStatusCode(-1);
            // I/O failures get status -1, while the error code stays "0" as in the generic branch.
            e.setErrorCode(String.valueOf(0));
        } else {
            e.setStatusCode(0);
            e.setErrorCode(String.valueOf(0));
        }

        return e;
    }

    /**
     * The exception is returned rather than thrown, so the caller must throw it; it carries only
     * the error's message with code 0.
     */
    public static ApiException throwFromThrowable(Throwable error) {
        ApiException exp = new ApiException();
        exp.setStatusCode(0);
        exp.setMessage(error.getMessage());
        exp.setStatus("failed");
        exp.setErrorCode(String.valueOf(0));
        return exp;
    }

    public static void throwForbidden() throws ApiException {
        throw forbidden();
    }

    /**
     * Returns the exception for callers that need the object; throwForbidden throws the same
     * exception.
     */
    public static ApiException forbidden() {
        ApiException exp = new ApiException();
        exp.setStatusCode(403);
        exp.setTitle("Forbidden");
        exp.setMessage("Unable to serve as you might not have access rights to requested resource");
        exp.setStatus("failed");
        exp.setErrorCode(String.valueOf(401));
        return exp;
    }

    public static void throwSessionExpired() throws ApiException {
        throw unauthorized();
    }

    public static ApiException unauthorized() {
        ApiException exp = new ApiException();
        exp.setStatusCode(401);
        exp.setTitle("Session expired");
        exp.setMessage("Your session has been expired. Please login again.");
        exp.setStatus("failed");
        exp.setErrorCode(String.valueOf(401));
        return exp;
    }

    /**
     * No error code is set here, so getErrorCode returns null for a cancelled request.
     */
    public static void throwCancelled() throws ApiException {
        ApiException exp = new ApiException();
        exp.setStatusCode(-2);
        exp.setTitle(Cysavex.getContext().getString(R.string.title_alert));
        exp.setMessage(Cysavex.getContext().getString(R.string.msg_request_cancelled_locally));
        throw exp;
    }

    public static void throwLogoutFailed() throws ApiException {
        ApiException exp = new ApiException();
        exp.setStatusCode(-5);
        exp.setTitle(Cysavex.getContext().getString(R.string.title_alert));
        exp.setMessage("Data synced successfully but logout failed. Please try again!!");
        throw exp;
    }

    /**
     * The exception is returned, not thrown. Status -3 is shared with throwDataSyncGenericError
     * and unexpectedStatus, so the status code alone cannot tell them apart.
     */
    public static ApiException throwDataSyncError(String message) {
        ApiException exp = new ApiException();
        exp.setTitle(Cysavex.getContext().getString(R.string.error_data_sync_failed));
        exp.setMessage(message);
        exp.setStatusCode(-3);
        exp.setErrorCode(String.valueOf(-3));
        return exp;
    }
    /**
     * Status 200 marks a failure reported inside a successful HTTP reply; the error code string
     * separates it from throwUpdateRequired, which also uses 200.
     */
    public static void throwSyncFailed(String resp) throws ApiException {
        ApiException e = new ApiException();
        e.setStatusCode(200);
        e.setErrorCode("AX_ERR_99");
        e.setTitle("Can't sync data");
        e.setMessage(resp);
        throw e;
    }
    public static void throwUpdateRequired(String resp) throws ApiException {
        ApiException e = new ApiException();
        e.setStatusCode(200);
        e.setErrorCode("AX_ERR_108");
        e.setTitle("Update App");
        e.setMessage(resp);
        throw e;
    }

    public static ApiException throwDataSyncGenericError() {
        ApiException exp = new ApiException();
        exp.setTitle(Cysavex.getContext().getString(R.string.error_data_sync_failed));
        exp.setMessage(Cysavex.getContext().getString(R.string.error_data_sync_failed_generic_message));
        exp.setStatusCode(-3);
        exp.setErrorCode(String.valueOf(-3));
        return exp;
    }

    /**
     * Logs the failure before building the exception with status -11.
     */
    public static ApiException fromNoServerConnection() {

        ApiException e = new ApiException();
        Logger.error("#YoError", "Connection networkUnreachable");
        e.setTitle(Cysavex.getContext().getString(R.string.title_connection_error));
        e.setMessage(Cysavex.getContext().getString(R.string.error_msg_could_not_reach_to_server));
        e.setStatus("failed");
        e.setStatusCode(-11);
        e.setErrorCode(String.valueOf(-11));
        return e;
    }

    public static ApiException fromFormNotFound() {

        ApiException e = new ApiException();
        e.setTitle(Cysavex.getContext().getString(R.string.title_form_not_found));
        e.setMessage("There are some changes in the application. Please contact the app admin to get the latest app update.");
        e.setStatusCode(4);
        e.setErrorCode(String.valueOf(4));
        return e;
    }

    public static ApiException fromFileNotFound() {

        ApiException e = new ApiException();
        e.setTitle(Cysavex.getContext().getString(R.string.title_file_not_found));
        e.setMessage(Cysavex.getContext().getString(R.string.msg_files_are_not_accessible_or_it_has_been_deleted));
        e.setStatus("failed");
        e.setStatusCode(0);
        e.setErrorCode(String.valueOf(0));
        return e;
    }

    public static void throwUnknownError() throws ApiException {
        throw unexpectedStatus();
    }

    /**
     * No error code is set, so getErrorCode returns null for this exception.
     */
    public static ApiException unexpectedStatus() {
        ApiException exp = new ApiException();
        exp.setStatusCode(-3);
        exp.setTitle("Unknown error");
        exp.setMessage("Something went wrong. We are working on it");
        return exp;
    }
}
