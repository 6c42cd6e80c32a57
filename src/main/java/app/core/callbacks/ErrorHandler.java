/*
 * Turns API failures shared by all screens into user-facing dialogs, fragments or toasts. A true
 * result means the error was consumed and the caller should not show its own message.
 */
package app.core.callbacks;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavex.Acts.fragments.ServerMaintenanceFragment;
import com.cysavex.Models.UserSession;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.response.ApiException;
import app.logging.Logger;
import app.util.DialogFactory;
import app.util.ToastHelper;

public class ErrorHandler {

    /**
     * Checks run in a fixed order, with status codes tested before error codes. So an exception
     * with status 403 and code AX_ERR_108 shows the forbidden dialog, not the update dialog. Any
     * status or code not listed returns false.
     */
    public static boolean handleCommonError(ApiException apiException, Context context) {
        if (apiException.getStatusCode() == -11) {
            Logger.errorWithThrowable("#Internet", "showNoInternet Alert first called from AxCommonErrorHandler", apiException);
            Logger.errorWithThrowable("#Internet", "showNoInternet Context is " + context, apiException);
            DialogFactory.buildNoInternetDialog(context);
            return true;
        } else if (apiException.getStatusCode() == 401) {
            UserSession userSession = UserSession.loadSession(Cysavex.getContext());
            // A 401 is consumed even when no one is logged in. It just shows no dialog then.
            if (userSession.isLoggedIn()) {
                DialogFactory.buildUnauthorizedDialog(context);
            }
            return true;
        } else if (apiException.getStatusCode() == 403) {
            DialogFactory.buildForbiddenDialog(context);
            return true;
        } else if ("AX_ERR_108".equals(apiException.getErrorCode())) {
            DialogFactory.buildForceUpdateDialog(context, apiException);
            return true;
        } else if ("AX_ERR_115".equals(apiException.getErrorCode())) {
            DialogFactory.buildPtcMismatchDialog(context, apiException);
            return true;
        } else if (apiException.getStatusCode() == 502) {
            // A fragment needs an AppCompatActivity's fragment manager; any other context gets a
            // long toast instead.
            if (context instanceof AppCompatActivity) {
                ServerMaintenanceFragment.newInstance().show(((AppCompatActivity) (context)).getSupportFragmentManager(), "Server under maintenance page");
            } else {
                new ToastHelper(context).showLongMessage("Server under maintenance. Please try after some time.");
            }
            return true;
        }
        return false;
    }
}
