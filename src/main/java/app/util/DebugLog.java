/*
 * Writes error logs only while the public, mutable static debugEnabled flag is true.
 */
package app.util;

import android.util.Log;

public class DebugLog {

    public static  boolean debugEnabled = true;

    public static void error(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }
}
