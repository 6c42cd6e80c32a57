/*
 * Shows alert dialogs for DialogMessage objects in three ways: a confirmation or plain message
 * chosen by the message type, a navigation dialog whose extra buttons move a Screen between steps,
 * and a non-cancelable OK dialog that calls back a WidgetActionListener. Listeners that outlive
 * the call reach the screen or the callback only through weak references, and they do nothing once
 * those references are cleared. AppHelpers builds the dialogs, except in showCallbackMessage,
 * which uses AlertDialog.Builder directly.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cysavex.R;
import com.cysavex.Widgets.WidgetListManager.WidgetActionListener;
import com.cysavex.Widgets.WidgetListManager.WidgetStateListener;

import app.flow.action.Screen;
import app.util.AppHelpers;

import java.lang.ref.WeakReference;

public class DialogHelper {

    /**
     * Only the OK button of the type 1 confirmation reaches stateListener, and cancel does
     * nothing. A message of any type other than 1, 2 or 3 shows no dialog at all.
     */
    public static void showMessage(Context context, DialogMessage message, final WidgetStateListener stateListener) {

        // type 1 asks for confirmation, types 2 and 3 only show the message
        if(message.getType() == 1) {
            AppHelpers.showTitledConfirmDialog(context, message.getTitle(), message.getMessage(), R.string.ok, R.string.alert_dialog_cancel, true,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    stateListener.onStateOne();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        } else if (message.getType() == 2 || message.getType() == 3) {

            AppHelpers.showMessageDialog(context, message.getTitle(), message.getMessage(), context.getResources().getString(R.string.ok));
        }
    }

    public static void showNavigationMessage(Context context, DialogMessage message, Screen screen) {

        if(screen != null) {
            // The click listeners hold only this weak reference, so an open dialog does not keep
            // the screen reachable. Each listener reads it again and skips its work once it has
            // been cleared.
            WeakReference<Screen> screenRef = new WeakReference<Screen>(screen);
            DialogInterface.OnClickListener descListener = null, nextListener = null;
            String actionName = null, descName = null;

            if(message.getStyle().equals("warning")) {
                // The label is captured once, when the dialog is built, and later picks the step.
                // "Next" shows the second step, "Submit" dismisses the screen, and any other label
                // returns to the first step, always after hiding the screen.
                String title = screen.getNextLabel();
                actionName = title;
                nextListener = (dialog, which) ->{
                    if(screenRef.get() != null) {

                        screenRef.get().hide();
                        if (title.equals("Next")) {
                            screenRef.get().showSecondStep();
                        } else if(title.equals("Submit")) {
                            screenRef.get().dismiss();
                        } else {
                            screenRef.get().showFirstStep();
                        }
                    }
                };
            }
            // A description button is offered only when the screen has a description, and it hides
            // and refreshes the screen. Otherwise descName and descListener are passed as null.
            if(screen.getDescription() != null) {
                descName = screen.getDescription();
                descListener = (dialog, which) -> {
                    if(screenRef.get() != null) {
                        screenRef.get().hide();
                        screenRef.get().refresh();
                    }
                };
            }
            // The OK listener checks the weak reference and only hides the screen if it was not
            // already collected.
            AppHelpers.showThreeButtonDialog(context, message.getTitle(), message.getMessage(), "ok", actionName, descName, false,  (dialog, which) -> { Screen s = screenRef.get(); if(s != null) s.hide(); }, nextListener, descListener);
        } else if(message != null) {
            AppHelpers.showMessageDialog(context, message.getTitle(), message.getMessage(), context.getResources().getString(R.string.ok));
        }
    }

    public static void showCallbackMessage(Context context, DialogMessage message, final WeakReference<WidgetActionListener> callbackRef) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(message.getTitle());
        // Not cancelable, so the OK button is the only way the user closes the dialog, and closing
        // it always goes through the callback check.
        builder.setCancelable(false);
        builder.setMessage(message.getMessage());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                /* User clicked OK */
                if(callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onAction();
                }
            }
        });
        /* Show */
        builder.show();
    }
}
