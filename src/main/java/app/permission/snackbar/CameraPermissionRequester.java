/*
 * Requests the camera with the CAMERA permission and "cameraAccess" key that it inherits from
 * SnackbarPermissionRequester, but shows non-cancelable dialogs in place of both snackbars. The
 * explanation dialog's OK runs the system request again. The rationale dialog, shown after the
 * flag says it has asked before, opens this app's system settings page instead. Both dialogs use
 * the same title and the scanner explanation text, and both are stored in one field.
 */
package app.permission.snackbar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cysavex.R;

public class CameraPermissionRequester extends SnackbarPermissionRequester {
    /**
     * The last dialog shown by either method; each new dialog replaces the reference.
     */
    protected AlertDialog dialog;

    public CameraPermissionRequester(Context context, View parentViewForSnackbar, int permissionRequestCode) {
        super(context, parentViewForSnackbar, permissionRequestCode);
    }

    @Override
    protected void showRationale(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.permission_feature_video_capture_explanation_dialog_title);
        builder.setMessage(this.getExplanationMessageRes());
        builder.setNegativeButton(R.string.permission_explanation_not_now, null);
        builder.setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (CameraPermissionRequester.this.dialog != null && CameraPermissionRequester.this.dialog.isShowing())
                    CameraPermissionRequester.this.dialog.dismiss();
                // Opens the app details screen for this package through a "package:" URI, where
                // the user can grant the camera permission by hand.
                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", CameraPermissionRequester.this.context.getPackageName(), (String) null);
                settingsIntent.setData(uri);
                CameraPermissionRequester.this.context.startActivity(settingsIntent);
                // Also closes a settings snackbar left over from the parent's showRationale, if
                // one exists.
                if (CameraPermissionRequester.this.settingsSnackbar != null)
                    CameraPermissionRequester.this.settingsSnackbar.dismiss();
            }
        });
        this.dialog = builder.show();
        // Back press and outside touches are blocked, so only Not now or Settings closes the
        // dialog.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void showExplanationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.permission_feature_video_capture_explanation_dialog_title);
        builder.setMessage(this.getExplanationMessageRes());
        builder.setNegativeButton(R.string.permission_explanation_not_now, null);
        builder.setPositiveButton(R.string.permission_explanation_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (CameraPermissionRequester.this.dialog != null && CameraPermissionRequester.this.dialog.isShowing())
                    CameraPermissionRequester.this.dialog.dismiss();

                CameraPermissionRequester.this.requestPermissions();
            }
        });
        this.dialog = builder.show();
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getExplanationMessageRes() {
        return R.string.permission_feature_scanner_explanation_dialog_message;
    }

    @Override
    protected int getSettingsMessageRes() {
        // Message for the parent's settings snackbar.
        return R.string.permission_feature_scanner_never_ask_snackbar_title;
    }
}
