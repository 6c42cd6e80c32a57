/*
 * Asks for the CAMERA permission through indefinite snackbars, and subclasses supply only the two
 * message strings. The explanation snackbar's OK action requests again, and the settings snackbar,
 * used after the user has been asked before, opens the app's system settings page. Both snackbars
 * are stored in base-class fields, so dismissSnackbars can close them.
 */
package app.permission.snackbar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cysavex.R;
import com.google.android.material.snackbar.Snackbar;

import app.permission.PermissionRequester;

public abstract class SnackbarPermissionRequester extends PermissionRequester {
    protected SnackbarPermissionRequester(Context context, View parentViewForSnackbar, int permissionRequestCode) {
        super(context, parentViewForSnackbar, permissionRequestCode);
    }

    @Override
    protected void showRationale(View view) {
        // -2 is Snackbar.LENGTH_INDEFINITE, so the snackbar stays until its action runs or it is
        // dismissed.
        this.settingsSnackbar = Snackbar.make(view, this.getSettingsMessageRes(), -2);
        TextView mainTextView = this.settingsSnackbar.getView().findViewById(R.id.snackbar_text);
        // Lets long messages wrap to five lines instead of being cut off by the snackbar's default
        // limit.
        mainTextView.setMaxLines(5);
        this.settingsSnackbar.setAction(R.string.permission_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", SnackbarPermissionRequester.this.context.getPackageName(), (String) null);
                settingsIntent.setData(uri);
                SnackbarPermissionRequester.this.context.startActivity(settingsIntent);
                // Closes the snackbar after sending the user to settings.
                SnackbarPermissionRequester.this.settingsSnackbar.dismiss();
            }
        });
        this.settingsSnackbar.show();
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"android.permission.CAMERA"};
    }

    @Override
    protected void showExplanationDialog() {
        // Anchors on the stored view, unlike showRationale, which uses the view passed in.
        this.rationaleSnackbar = Snackbar.make(this.view, this.getExplanationMessageRes(), -2);
        TextView nameTextView = this.rationaleSnackbar.getView().findViewById(R.id.snackbar_text);
        nameTextView.setMaxLines(5);
        this.rationaleSnackbar.setAction(R.string.permission_explanation_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnackbarPermissionRequester.this.requestPermissions();
            }
        });
        this.rationaleSnackbar.show();
    }

    @Override
    protected String getPreferenceKey() {
        return "cameraAccess";
    }

    protected abstract int getExplanationMessageRes();

    protected abstract int getSettingsMessageRes();
}
