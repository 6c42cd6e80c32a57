/*
 * Requests microphone access, plus an audio-media or storage permission chosen by Android version,
 * on top of PermissionRequester. It overrides two hooks, and each shows a Snackbar. One is an
 * explanation whose OK action calls requestPermissions. The other is a settings prompt whose
 * action opens this app's system details screen, so the user can grant access there. Both
 * Snackbars reuse the same title string, and both hooks share the "microphoneAccess" preference
 * key.
 */
package app.permission.audio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.permission.PermissionRequester;

import com.cysavex.R;
import com.google.android.material.snackbar.Snackbar;

public class AudioCapturePermission extends PermissionRequester {
    public AudioCapturePermission(Context context, View view, int requestCode) {
        super(context, view, requestCode);
    }

    @Override
    protected void showRationale(View view) {
        // With indefinite length, the prompt stays on screen until the user taps the action or it
        // is dismissed in code.
        settingsSnackbar = Snackbar.make(view, R.string.permission_feature_audio_capture_never_ask_snackbar_title, Snackbar.LENGTH_INDEFINITE);
        TextView textView = settingsSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);  // show multiple line
        settingsSnackbar.setAction(R.string.permission_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's page in system settings, using a "package" URI built from the
                // app's package name. The Snackbar is then dismissed, so the prompt is gone once
                // the user is sent to settings.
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

        // API 33 and newer get READ_MEDIA_AUDIO; older levels
        // fall through to WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.RECORD_AUDIO,};
        } else {
            return new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

    }

    @Override
    protected void showExplanationDialog() {
        // Shows for 10000 ms, ten seconds, unlike the indefinite settings prompt. Its OK action
        // starts the system permission request.
        rationaleSnackbar = Snackbar.make(view, R.string.permission_feature_audio_capture_never_ask_snackbar_title, 10000);
        TextView textView = rationaleSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);  // show multiple line
        rationaleSnackbar.setAction(R.string.permission_explanation_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        rationaleSnackbar.show();
    }

    @Override
    protected String getPreferenceKey() {
        return "microphoneAccess";
    }
}
