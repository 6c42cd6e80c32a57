/*
 * Static permission checks that the requesters share, plus two fixed permission groups.
 */
package app.permission;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class PermissionUtils {
    public static final String[] storagePermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    public static final String[] locationPermissions = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };


    public static boolean isGranted(Context context, String permission) {
        // Apps targeting API 22 or lower go through PermissionChecker, which also takes app-op
        // state into account, and all others use ContextCompat. Zero is PERMISSION_GRANTED.
        return isLegacyTarget(context) ? PermissionChecker.checkSelfPermission(context, permission) == 0 : ContextCompat.checkSelfPermission(context, permission) == 0;
    }

    /**
     * Null gives false and an empty array gives true. Every entry is checked without stopping
     * early, so one denial makes the result false.
     */
    public static boolean areAllGranted(Context context, String[] permissions) {

        if (permissions == null)
            return false;
        boolean allGranted = true;

        String[] array = permissions;
        int length = permissions.length;

        for (int i = 0; i < length; ++i) {
            String permission = array[i];
            allGranted &= isGranted(context, permission);
        }

        return allGranted;
    }

    // Apps targeting API 22 or lower have no runtime permissions
    private static boolean isLegacyTarget(Context context) {
        return context.getApplicationInfo().targetSdkVersion <= 22;
    }
}
