/*
 * Shows an indefinite snackbar whose text may wrap to five lines, and hands it back so the caller
 * can dismiss it later.
 */
package app.util;

import android.view.View;
import android.widget.TextView;

import com.cysavex.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {

    public static Snackbar createSnackbar(View view, int messageId) {
        Snackbar snackbar = Snackbar.make(view, messageId, Snackbar.LENGTH_INDEFINITE);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.show();
        return snackbar;
    }
}
