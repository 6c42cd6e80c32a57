/*
 * Thin wrapper that forwards to Log.i with the given tag and text.
 */
package app.util;

import android.util.Log;

public class LogInfo {

    public static void info(String tag, String value) {
        Log.i(tag, value);
    }
}
