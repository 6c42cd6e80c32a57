/*
 * Returns measurements of a view as floats, with 0 for a null view: the sum of its left and right
 * margins, and its current width in pixels.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    public static float getHorizontalMargins(View view) {
        if (view == null) {
            return 0.0f;
        }
        // The cast requires MarginLayoutParams; any other LayoutParams type throws
        // ClassCastException, and null params give 0. For example, margins of 8 and 12 give 20.0.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return params == null ? 0.0f : params.leftMargin + params.rightMargin;
    }

    public static float getViewWidth(View view) {
        if (view == null) {
            return 0.0f;
        }
        // getWidth is 0 until the view has been laid out.
        return view.getWidth();
    }
}
