/*
 * Helpers that copy a widget's configured text sizes onto TextViews: the prompt size for a single
 * label, the unit size for groups of labels, and the value size for hints. Sizes are applied in
 * pixels, and a size of zero or less leaves the view's current size alone.
 */
package app.form.widget;

import android.util.TypedValue;
import android.widget.TextView;

public class TextSizeUtils {
    private static void setSizeIfPositive(TextView tv, float size) {
        if (size > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public static void applyLabelSize(TextView label, BaseWidget widget) {
        setSizeIfPositive(label, widget.getPromptTextSize());
    }

    public static void applyLabelSizes(BaseWidget widget, TextView... labels) {
        // The vararg forms skip null views; the single-view forms do no null check.
        for (TextView tv : labels) {
            if (tv != null) {
                setSizeIfPositive(tv, widget.getUnitTextSize());
            }
        }
    }

    public static void applyHintSize(TextView hint, BaseWidget widget) {
        setSizeIfPositive(hint, widget.getValueTextSize());
    }

    public static void applyHintSizes(BaseWidget widget, TextView... hints) {
        for (TextView tv : hints) {
            if (tv != null) {
                setSizeIfPositive(tv, widget.getValueTextSize());
            }
        }
    }
}
