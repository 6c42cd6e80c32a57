/*
 * Requests location, plus storage below API 33, through the base flow. After a refusal it shows a
 * blocking dialog whose OK asks again, and once the flag says it has asked before, a refusal only
 * gets a toast. Its flag is stored under "basicAccess".
 */
package app.permission.basic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cysavex.R;

import app.permission.PermissionRequester;
import app.permission.PermissionUtils;

public class BasicAccessPermissionRequester extends PermissionRequester {
    /**
     * Holds the last explanation dialog shown, so the OK listener can dismiss it.
     */
    protected AlertDialog dialog;

    public BasicAccessPermissionRequester(Context context, View view, int requestCode) {
        super(context, view, requestCode);
    }

    @Override
    protected void showRationale(View view) {
        // Offers no route to settings; the toast reuses the explanation message.
        Toast.makeText(this.context, R.string.permission_feature_basic_never_explanation_dialog_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public String[] getPermissions() {
        // From API 33 (TIRAMISU) storage is left out, so hasPermissions then depends on the two
        // location permissions alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
            };
        }
        return new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    }

    @Override
    protected void showExplanationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.permission_feature_basic_never_explanation_dialog_title);
        builder.setMessage(R.string.permission_feature_basic_never_explanation_dialog_message);
        builder.setNegativeButton(R.string.permission_explanation_not_now, null);
        builder.setPositiveButton(R.string.permission_explanation_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (BasicAccessPermissionRequester.this.dialog != null && BasicAccessPermissionRequester.this.dialog.isShowing())
                    BasicAccessPermissionRequester.this.dialog.dismiss();

                BasicAccessPermissionRequester.this.requestPermissions();
            }
        });
        // Back press and outside touches cannot close the dialog, so only Not now or OK ends it.
        // OK dismisses the dialog before it requests.
        this.dialog = builder.show();
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Checks the fixed location set from PermissionUtils, whatever getPermissions returns on this
     * API level.
     */
    public boolean hasLocationPermissions() {
        return PermissionUtils.areAllGranted(this.context, PermissionUtils.locationPermissions);
    }

    /**
     * Checks storage on every API level, including 33 and above, where getPermissions leaves it
     * out.
     */
    public boolean hasStoragePermissions() {
        return PermissionUtils.areAllGranted(this.context, PermissionUtils.storagePermissions);
    }

    @Override
    protected String getPreferenceKey() {
        return "basicAccess";
    }
}
