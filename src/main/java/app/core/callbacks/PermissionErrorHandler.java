/*
 * Handles error code AX_ERR_114 by showing a confirm dialog built from the exception's title and
 * message. Its settings button opens this app's details page in the system settings. Returns true
 * only for that code.
 */
package app.core.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cysavex.R;

import app.core.response.ApiException;
import app.util.AppHelpers;

public class PermissionErrorHandler {

    public static boolean handlePermissionError(ApiException apiException, Context context) {
        if ("AX_ERR_114".equals(apiException.getErrorCode())) {
            AppHelpers.showTitledConfirmDialog(
                    context,
                    apiException.getTitle(),
                    apiException.getMessage(),
                    R.string.permission_settings,
                    R.string.ok,
                    true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package" scheme with this app's package name makes the settings
                            // screen open on this app's own details page.
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    },
                    null
            );
            return true;
        }
        return false;
    }

}
