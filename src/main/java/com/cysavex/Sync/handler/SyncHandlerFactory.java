/*
 * Picks notifications when the app is in the background and dialogs with toasts otherwise. The
 * choice is made once, in the constructor, so a reused factory keeps the state seen at creation.
 */
package com.cysavex.Sync.handler;

import com.cysavex.Utilities.audiorecorder.Cysavex;

public class SyncHandlerFactory {
  private SyncStatusHandler handler;

  public SyncHandlerFactory() {

    if (Cysavex.isAppBackground()) {
      handler = new NotificationSyncHandler();
    } else {
      handler = new ErrorDialogSyncHandler();
    }
  }

  public SyncStatusHandler getHandler() {
    return handler;
  }
}
