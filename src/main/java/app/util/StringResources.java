/*
 * Returns a plural string for a count, or a separate empty-state string when the count is zero.
 * Example: value 0 returns the text of emptyId and ignores formatArgs; value 3 returns
 * quantityId's plural form for 3, formatted with formatArgs.
 */
package app.util;

import android.content.res.Resources;

import com.cysavex.Utilities.audiorecorder.Cysavex;

public class StringResources {
    public static String getQuantityOrString(int quantityId, int emptyId, int value, Object... formatArgs) {
        Resources resources = Cysavex.getContext().getResources();
        if (value == 0) {
            return resources.getString(emptyId);
        }
        return resources.getQuantityString(quantityId, value, formatArgs);
    }
}
