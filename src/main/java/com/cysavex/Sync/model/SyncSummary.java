/*
 * Every list and the file-list object is created once, is final and is handed out live, so callers
 * fill them in place rather than replacing them. Each of the four fields has two getters that
 * return the very same object. A change made through one name therefore shows through the other.
 */
package com.cysavex.Sync.model;

import app.network.sync.DataSyncHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of one sent data-sync page, by category (SyncExtractor.summarize), for the clean-up
 * after the server accepted the page. The sent records' ids serve both their log entries and the
 * records themselves, hence two names for each list.
 */
public class SyncSummary {
    private final List<String> afoIds = new ArrayList<>();
    private final List<String> taskIds = new ArrayList<>();
    private final List<String> deletedAfoIds = new ArrayList<>();
    private final DataSyncHelper.FileLists syncResult = new DataSyncHelper.FileLists();

    /** Sent records (normal assets and added or updated drafts). */
    public List<String> getAfoIds() {
        return afoIds;
    }

    /**
     * Same list object as getAfoIds(), so adding an id through either getter adds it to both.
     */
    public List<String> getDeletedLogIds() {
        return afoIds;
    }

    /** Sent tasks, rejected ones with their rejected task id too. */
    public List<String> getTaskIds() {
        return taskIds;
    }

    /**
     * Same list object as getTaskIds().
     */
    public List<String> getSyncedLogIds() {
        return taskIds;
    }

    /** Drafts deleted on the device whose deletion was sent. */
    public List<String> getDeletedAfoIds() {
        return deletedAfoIds;
    }

    /**
     * Same list object as getDeletedAfoIds().
     */
    public List<String> getRemovedFormIds() {
        return deletedAfoIds;
    }

    /** The media files of the sent records. */
    public DataSyncHelper.FileLists getSyncResult() {
        return syncResult;
    }

    /**
     * Same object as getSyncResult().
     */
    public DataSyncHelper.FileLists getFileLists() {
        return syncResult;
    }
}
