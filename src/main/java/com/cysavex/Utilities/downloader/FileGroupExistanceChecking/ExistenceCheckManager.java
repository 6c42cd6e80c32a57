/*
 * Records each file group under its key and submits a new ExistenceCheckTask for it to the shared
 * TaskExecutor.
 */
package com.cysavex.Utilities.downloader.FileGroupExistanceChecking;

import app.core.callbacks.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

public class ExistenceCheckManager {

    private ExistenceCheckTask.ExistenceListener listener;
    private Map<String, FileGroup> tasks;

    public ExistenceCheckManager() {
        tasks = new HashMap<>();
    }

    public void checkGroup(String key, FileGroup group) {
        tasks.put(key, group);
        ExistenceCheckTask task = new ExistenceCheckTask(key, group, listener);
        TaskExecutor.getInstance().submit(task);
    }

    /**
     * Each task copies the listener when checkGroup creates it, so set the listener first; a later
     * change reaches only later checks.
     */
    public void setListener(ExistenceCheckTask.ExistenceListener listener) {
        this.listener = listener;
    }
}
