/*
 * Shows Android Toast messages, either through static helpers that take a Context or through
 * instance methods that use the Context given to the constructor.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();

    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

    }

    /**
     * Returns the toast without showing it, so the caller must call show() itself.
     */
    public Toast createLongToast(String text) {
        return Toast.makeText(context, text, Toast.LENGTH_LONG);

    }


    public void showLongMessage(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();

    }

    public void showShortMessage(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
