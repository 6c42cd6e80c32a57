/*
 * Sets a view's background using the call the running platform supports: setBackgroundDrawable
 * below API 16 (Jelly Bean), and setBackground from API 16 on. setBackgroundById first resolves
 * the drawable resource through ContextCompat, using the view's own context.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ViewBackgrounds {
    public static void setBackgroundById(View v, int drawable) {
        final int sdk = Build.VERSION.SDK_INT;
        final Context context = v.getContext();
        Drawable myDrawable = ContextCompat.getDrawable(context, drawable);
        // The two conditions together cover every SDK value, so exactly one branch runs.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(myDrawable);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(myDrawable);
        }
    }

    /**
     * A null drawable is passed straight through, which clears the background with either call.
     */
    public static void setBackground(View v, Drawable drawable) {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(drawable);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        }
    }
}
