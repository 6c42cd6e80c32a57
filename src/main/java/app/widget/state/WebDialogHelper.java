/*
 * Shows a widget's help text as HTML inside an alert dialog titled with its prompt. createDialog
 * returns a presenter whose activity must be attached before showDialog is called; without an
 * activity showDialog throws ActivityNotFoundException.
 */
package app.widget.state;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.webkit.WebView;

import app.form.widget.BaseWidget;
import app.ui.holders.Extras;

public class WebDialogHelper {

    public ActivityDialog createDialog() {
        return new DialogPresenter();
    }

    public interface ActivityHolder extends Extras {

        void attachActivity(Activity activity);
    }

    public interface DialogDisplay extends Extras {

        void showDialog(BaseWidget widget);
    }

    public interface ActivityDialog extends DialogDisplay, ActivityHolder {
    }


    /**
     * Keeps a strong reference to the attached activity until another one is attached.
     */
    class DialogPresenter implements ActivityDialog{

        Activity activity;

        @Override
        public void attachActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void showDialog(BaseWidget widget) {
            if (activity == null) {
                throw new ActivityNotFoundException();
            }
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(widget.getPrompt())
                    .setNegativeButton("OK", null)
                    .create();
            // The WebView is built on the dialog's context, so it follows the dialog's theme.
            WebView viewer = new WebView(dialog.getContext());
            // A null base URL loads the help text as an HTML string, not from a page.
            viewer.loadDataWithBaseURL(null, widget.getHelpText(), "text/html", "utf-8", null);
            // Adds 20 pixels of spacing left and right of the viewer, none at top or bottom.
            dialog.setView(viewer, 20, 0, 20, 0);
            dialog.show();
        }
    }
}
