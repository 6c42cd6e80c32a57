/*
 * Requests external storage access through PermissionRequester. It explains the request in an
 * AlertDialog instead of a Snackbar and shows a long Toast for the never-ask case. The dialog's OK
 * button dismisses it and calls requestPermissions, while Not now only closes it. The dialog is
 * kept in a field so the click handler can reach it.
 */
package app.permission.storage;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.permission.PermissionRequester;

import com.cysavex.R;

public class StoragePermission extends PermissionRequester {
    protected AlertDialog dialog;

    public StoragePermission(Context context, View view, int requestCode) {
        super(context, view, requestCode);
    }

    @Override
    protected void showRationale(View view) {
        // Only shows a message; unlike the other requesters, it offers no action that opens the
        // settings screen.
        Toast.makeText(context, R.string.permission_feature_storage_never_ask_snackbar_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public String[] getPermissions() {
        // READ_EXTERNAL_STORAGE exists from API 16 (JELLY_BEAN), so older levels ask for write
        // access only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    @Override
    protected void showExplanationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.permission_feature_storage_explanation_dialog_title);
        builder.setMessage(R.string.permission_feature_storage_never_ask_snackbar_message);
        builder.setNegativeButton(R.string.permission_explanation_not_now, null);
        builder.setPositiveButton(R.string.permission_explanation_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Inside the listener, "dialog" names the callback parameter, so the field is
                // reached through StoragePermission.this. The field is already set when a button
                // is clicked, because builder.show() returns before any user input.
                if (StoragePermission.this.dialog != null && StoragePermission.this.dialog.isShowing()) {
                    StoragePermission.this.dialog.dismiss();
                }
                requestPermissions();
            }
        });
        dialog = builder.show();
        // Back presses and outside touches cannot close the dialog, so the user has to pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected String getPreferenceKey() {
        return "storageAccess";
    }


}
