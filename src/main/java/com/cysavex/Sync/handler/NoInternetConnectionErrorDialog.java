/*
 * Shows a no-internet alert built from the launching intent's title and details. The positive
 * button opens the system wireless settings, and cancel or dismissal finishes the activity.
 * onNewIntent rewrites the dialog's message view with the message and details extras.
 */
package com.cysavex.Sync.handler;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.AppHelpers;

public class NoInternetConnectionErrorDialog extends AppCompatActivity {
  /**
   * Set from the shown dialog's android.R.id.message view and rewritten by updateMessage.
   */
  private TextView messageView;

  private void updateMessage() {
    Intent intent = getIntent();
    String title = intent.getStringExtra("com.cysavex.extras.TITLE");
    String message = intent.getStringExtra("com.cysavex.extras.MESSAGE");
    String details = intent.getStringExtra("com.cysavex.extras.DETAILS");


    // Same format as ErrorDialog: message, then "\nDetails:\n", then details.
    messageView.setText(message + "\nDetails:\n" + details);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String title = intent.getStringExtra("com.cysavex.extras.TITLE");
    String message = intent.getStringExtra("com.cysavex.extras.MESSAGE");
    String details = intent.getStringExtra("com.cysavex.extras.DETAILS");

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(details);

    // Opening settings does not finish the activity, so the alert can still be used after the user
    // returns.
    builder.setPositiveButton(R.string.dialog_label_no_internet_view_network_settings, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int option) {
        try {
          Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          AppHelpers.showToast(Cysavex.getContext(), "Try from Network settings");
        }

      }
    });
    builder.setNegativeButton(R.string.dialog_sync_error_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int option) {
        finish();
      }
    });
    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        finish();
      }
    });

    // show() both creates and displays the dialog, so its views exist for the findViewById calls
    // below.
    AppCompatDialog dialog = builder.show();
    TextView titleView = dialog.findViewById(android.R.id.title);
    messageView = dialog.findViewById(android.R.id.message);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    updateMessage();
  }
}
