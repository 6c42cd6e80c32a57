/*
 * Activity that shows a non-cancelable progress dialog while SDK29StorageMigrationService runs.
 * onResume registers a local receiver if a migration is still running, or finishes at once if it
 * is not. The receiver finishes the activity when a status broadcast carries the MIGRATION_ENDED
 * extra. Registration is paired with unregistering in onPause.
 */
package com.cysavex.Utilities.migrations.Handler;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ProgressViewDialog extends AppCompatActivity {

    private ProgressDialog progressDialog;

    // closes the dialog once the migration service reports that it has ended
    private BroadcastReceiver migrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress broadcasts share this action but carry only the count extras, so the
            // hasExtra check below ignores them.
            if (intent != null && "com.cysavex.extras.STORAGE_MIGRATION_STATUS".equals(intent.getAction())) {
                if (intent.hasExtra("com.cysavex.extras.MIGRATION_ENDED")) {
                    finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        // Back cannot dismiss the dialog; it goes away only when the activity finishes.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Migration is in process");
        progressDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the receiver registered only while the activity is resumed; an end broadcast sent
        // while it is paused is missed, but onResume then sees isMigrating() false and finishes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(migrationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so reopening the activity after the migration has ended closes
        // it immediately.
        if (SDK29StorageMigrationService.isMigrating()) {
            IntentFilter intFilter = new IntentFilter();
            intFilter.addAction("com.cysavex.extras.STORAGE_MIGRATION_STATUS");
            LocalBroadcastManager.getInstance(this).registerReceiver(migrationReceiver, intFilter);
        } else {
            finish();
        }
    }
}
