package com.cysavex.Sync.remind;

/**
 * SyncReminder is to remind the user that they have some un-synced task
 * or change.
 */
public interface SyncReminder {
    /**
     * Used to show reminder to user to sync data
     */
    void show();
}
