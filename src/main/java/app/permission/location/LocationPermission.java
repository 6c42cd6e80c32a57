/*
 * Requests fine and coarse location and leaves the two Snackbar messages to subclasses, so each
 * feature can explain its own need. The explanation Snackbar lasts ten seconds, and its OK action
 * calls requestPermissions. The settings Snackbar stays until acted on and opens this app's system
 * details page. Both hooks store their Snackbar in settingsSnackbar, so showing one replaces the
 * reference to the other.
 */
package app.permission.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.permission.PermissionRequester;

import com.cysavex.R;
import com.google.android.material.snackbar.Snackbar;

public abstract class LocationPermission extends PermissionRequester {
    public LocationPermission(Context context, View view, int requestCode) {
        super(context, view, requestCode);
    }

    protected abstract int getExplanationMessageRes();

    protected abstract int getNeverAskMessageRes();

    @Override
    protected void showRationale(View view) {
        settingsSnackbar = Snackbar.make(view, getNeverAskMessageRes(), Snackbar.LENGTH_INDEFINITE);
        TextView textView = settingsSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);  // show multiple line
        settingsSnackbar.setAction(R.string.permission_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a "package" URI from this app's package name so the settings screen opens
                // on this app's page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
                settingsSnackbar.dismiss();
            }
        });
        settingsSnackbar.show();

    }

    @Override
    public String[] getPermissions() {
        // Fine and coarse location are always requested together, in this order.
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    protected void showExplanationDialog() {
        // Shows for 10000 ms, ten seconds, then hides on its own unless OK is tapped first.
        settingsSnackbar = Snackbar.make(view, getExplanationMessageRes(), 10000);
        TextView textView = settingsSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);  // show multiple line
        settingsSnackbar.setAction(R.string.permission_snackbar_action_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        settingsSnackbar.show();
    }

    @Override
    protected String getPreferenceKey() {
        // Every subclass inherits this same key.
        return "locationAccess";
    }
}
