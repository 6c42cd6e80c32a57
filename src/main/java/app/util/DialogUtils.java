/*
 * Static helpers that build an AlertDialog and show it immediately. showMessageDialog turns an
 * ApiException into a titled message, with fallbacks when the title or message is missing. The
 * other three take plain strings and differ only in which buttons and listeners they attach.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.response.ApiException;

public class DialogUtils {

    /**
     * Returns null without showing anything when context is null. Otherwise the title falls back
     * to the generic alert string resource and the message to "Something went wrong". The title
     * parameter labels the positive button, not the dialog.
     */
    public static AlertDialog showMessageDialog(Context context, ApiException apiException, String title, DialogInterface.OnClickListener handler) {
        return (context != null) ?
                new AlertDialog.Builder(context)
                .setTitle(apiException.getTitle() == null ? Cysavex.getContext().getString(R.string.title_alert) : apiException.getTitle())
                .setPositiveButton(title, handler)
                .setMessage(apiException.getMessage() == null ? "Something went wrong" : apiException.getMessage())
                .show() : null;
    }

    /**
     * cancelable decides whether the dialog can be dismissed with back. Each listener receives the
     * dialog and the id of the clicked button.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positiveLabel, String negativeLabel,
                                         boolean cancelable, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);

        builder.setPositiveButton(positiveLabel, yesListener);
        builder.setNegativeButton(negativeLabel, noListener);
        builder.show();
    }

    public static void showSimpleDialog(Context context, String title, String message, String positiveLabel, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);

        // The empty listener is enough, because an AlertDialog button click dismisses the dialog
        // by itself.
        builder.setPositiveButton(positiveLabel, (dialog, which) -> { });

        builder.show();
    }

    /**
     * Same as showSimpleDialog, except the caller supplies the positive button's listener.
     */
    public static void showCustomDialog(Context context, String title, String message, String positiveLabel,
                                         boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positiveLabel, listener);
        builder.show();
    }

}
