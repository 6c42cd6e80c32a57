/*
 * Dispatches dialog-click broadcasts by their status extra to onDialogOk or onDialogCancel, which
 * subclasses override; other actions and statuses are ignored.
 */
package com.cysavex.Utilities.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DialogClickReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.cysavex.DIALOG_CLICK_RECEIVER".equals(action)) {
      String status = intent.getStringExtra("com.cysavex.extras.DIALOG_CLICK_STATUS");
      // The status extra must be present, because switching on a null String throws
      // NullPointerException.
      switch (status) {
        case "com.cysavex.DIALOG_ACTION_OK":
          onDialogOk(intent);
          break;
        case "com.cysavex.DIALOG_ACTION_CANCEL":
          onDialogCancel(intent);
          break;
      }
    }
  }

  protected void onDialogOk(Intent intent) {}
  protected void onDialogCancel(Intent intent) {}
}
