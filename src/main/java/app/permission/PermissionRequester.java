/*
 * Runs a runtime-permission flow that subclasses shape by supplying the permission list, a
 * preference key and two UI hooks, and checkAndRequest chooses which hook to run. A
 * SharedPreferences flag per key records whether the permission has ever been asked, because the
 * system rationale check is false both before the first request and after a permanent refusal. The
 * context must be an AppCompatActivity, since requests and rationale checks cast it.
 */
package app.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

public abstract class PermissionRequester {

    protected Context context;
    protected View view;
    private SharedPreferences prefs;
    protected int requestCode;
    protected Snackbar rationaleSnackbar;
    protected Snackbar settingsSnackbar;

    protected PermissionRequester(Context context, View view, int requestCode) {
        this.context = context;
        this.view = view;
        this.requestCode = requestCode;
        // Every subclass shares this one preferences file, and only the key from getPreferenceKey
        // keeps their flags apart.
        this.prefs = context.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE);
    }

    protected abstract void showRationale(View view);

    public abstract String[] getPermissions();

    protected abstract void showExplanationDialog();

    protected abstract String getPreferenceKey();

    /**
     * Stops at the first permission that needs a rationale; null gives false.
     */
    private boolean shouldShowRationale(String[] permissions) {
        if (permissions == null)
            return false;
        boolean result = false;
        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity) this.context, p)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final void requestPermissions() {
        ActivityCompat.requestPermissions((AppCompatActivity) this.context, this.getPermissions(), this.requestCode);
    }

    public final boolean hasPermissions() {
        return PermissionUtils.areAllGranted(this.context, this.getPermissions());
    }

    public final void dismissSnackbars() {
        if (this.settingsSnackbar != null)
            this.settingsSnackbar.dismiss();
        if (this.rationaleSnackbar != null)
            this.rationaleSnackbar.dismiss();
    }

    public final boolean isFirstRequest() {
        // Defaults to true while nothing is stored under the key.
        return this.prefs.getBoolean(this.getPreferenceKey(), true);
    }

    /**
     * Does nothing when all permissions are granted, which includes an empty list. A pending
     * rationale means an earlier refusal, so the flag is cleared and the explanation is shown.
     * Otherwise a first request goes to the system, and any later one goes to showRationale.
     */
    public final void checkAndRequest() {
        String[] permissions = this.getPermissions();
        if (!PermissionUtils.areAllGranted(this.context, permissions)) {
            if (permissions.length > 0 && this.shouldShowRationale(permissions)) {
                this.setFirstRequest(false);
                this.showExplanationDialog();
            } else if (this.isFirstRequest())
                this.requestPermissions();
            else
                this.showRationale(this.view);
        }
    }

    public final void setFirstRequest(boolean isFirstRequest) {
        this.prefs.edit().putBoolean(this.getPreferenceKey(), isFirstRequest).apply();
    }
}
