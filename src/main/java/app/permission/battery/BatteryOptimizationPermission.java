/*
 * Asks Android to exempt the app from battery optimization. It declares
 * REQUEST_IGNORE_BATTERY_OPTIMIZATIONS as its permission, and its Snackbar text comes from two
 * subclass hooks. The explanation Snackbar's OK action calls requestPermissions. The settings
 * Snackbar's action calls requestIgnoreBatteryOptimization instead of opening the app details
 * page. That method opens the system exemption request only when the app is not already exempt.
 */
package app.permission.battery;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.permission.PermissionRequester;

import com.cysavex.R;
import com.google.android.material.snackbar.Snackbar;

public abstract class BatteryOptimizationPermission extends PermissionRequester {
    protected BatteryOptimizationPermission(Context context, View view, int requestCode) {
        super(context, view, requestCode);
    }


    @Override
    protected void showRationale(View view) {
        settingsSnackbar = Snackbar.make(view, getTitleRes(), Snackbar.LENGTH_INDEFINITE);
        TextView textView = settingsSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);  // show multiple line
        settingsSnackbar.setAction(R.string.permission_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned flag is not used; the Snackbar is dismissed whether or not the
                // system request opened.
                requestIgnoreBatteryOptimization();
                settingsSnackbar.dismiss();
            }
        });
        settingsSnackbar.show();

    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};
    }

    @Override
    protected void showExplanationDialog() {
        // This explanation stays until acted on, unlike the ten-second one in LocationPermission.
        rationaleSnackbar = Snackbar.make(view, getExplanationMessageRes(), Snackbar.LENGTH_INDEFINITE);
        TextView textView = rationaleSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        rationaleSnackbar.setAction(R.string.permission_explanation_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        rationaleSnackbar.show();
    }

    protected abstract int getExplanationMessageRes();

    protected abstract int getTitleRes();

    /**
     * Returns true when no action is needed: below API 23 (M), where this check does not exist, or
     * when the app is already exempt. Otherwise it starts the system request for this package and
     * returns false right away, before the user answers. So false means a request was shown, not
     * that it was refused.
     */
    public boolean requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Intent intent = new Intent();
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The exemption request expects a "package:" URI naming this app.
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);
                return false;
            }
        }
        return true;
    }

    @Override
    protected String getPreferenceKey() {
        // Every subclass inherits this same key.
        return "dozeBatteryAccess";
    }

}
