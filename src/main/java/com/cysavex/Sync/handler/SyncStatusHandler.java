/*
 * Receives app-sync and data-sync results; both shown implementations branch on the payload's
 * complete flag.
 */
package com.cysavex.Sync.handler;

import com.cysavex.Sync.SyncPayload;

public interface SyncStatusHandler {
  void notifyAppSync(SyncPayload status);
  void notifyDataSync(SyncPayload status);
}
