/*
 * Shows the title and message from the launching Intent in an alert dialog hosted by an otherwise
 * empty activity, and finishes the activity however the dialog closes. The Sync now button checks
 * the network first. When offline it shows a no-internet error instead of syncing; otherwise it
 * starts a data sync through SyncStarter. Creation also records in SystemPreferences that the
 * reminder was shown today. A later Intent delivered to the running activity changes the text of
 * the dialog already on screen.
 */
package com.cysavex.Sync.remind;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.cysavex.R;
import com.cysavex.Utilities.sync.SyncStarter;

import app.util.AppHelpers;
import app.util.DialogFactory;
import app.core.settings.SystemPreferences;

/**
 * This is just to show the data sync dialogue popup.
 */
public class SyncDataDialog extends AppCompatActivity {

    private TextView titleView;
    private TextView messageView;

    /**
     * Does nothing until onCreate has looked up both views, so an Intent that arrives before then
     * is ignored. A missing extra gives null text.
     */
    private void updateFromIntent(Intent intent) {
        if (titleView != null && messageView != null) {
            String title = intent.getStringExtra("com.cysavex.TITLE");
            String message = intent.getStringExtra("com.cysavex.Message");

            titleView.setText(title);
            messageView.setText(message);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("com.cysavex.TITLE");
        String message = intent.getStringExtra("com.cysavex.Message");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_data_sync_reminder_sync_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!AppHelpers.isNetworkConnected()) {
                    DialogFactory.showNoInternetErrorActivity();
                    finish();
                    return;
                }

                SyncStarter syncStarter = new SyncStarter();
                syncStarter.startDataSyncOnWifi();

                finish();
            }
        });
        builder.setNegativeButton(R.string.dialog_data_sync_reminder_not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        AppCompatDialog dialog = builder.show();
        // The framework's title and message views are kept so that onNewIntent can change the text
        // of this same dialog.
        titleView = dialog.findViewById(android.R.id.title);
        messageView = dialog.findViewById(android.R.id.message);

        SystemPreferences systemPreferences = new SystemPreferences(this);
        // Runs once per creation, after the dialog is shown; text updates delivered through
        // onNewIntent do not record it again.
        systemPreferences.saveDataSyncDialogShownToday();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateFromIntent(intent);
    }
}
