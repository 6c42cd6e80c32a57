/*
 * Looks up a task type's tag or subtitle in an ItemList of ListEntry rows by matching each entry's
 * title against the type. Both create and the constructor store the list in a static field, so the
 * most recently built reader decides what every reader sees.
 */
package com.cysavex.Models.config;

import com.cysavex.Models.ListEntry;

import app.logging.Logger;

public class TaskConfigReader {
    private static TaskConfigReader instance;
    /**
     * Static even though the constructor sets it: building a second reader replaces the list for
     * all existing readers.
     */
    private static ItemList config;

    public TaskConfigReader(ItemList config) {
        this.config = config;
    }

    public static TaskConfigReader create(ItemList config) {
        instance = new TaskConfigReader(config);
        return instance;
    }

    /**
     * Linear scan that returns the tag of the first entry whose title equals taskType. It returns
     * null when there is no list or no match, and logs the hit at error level.
     */
    public String getTaskName(String taskType) {
        if (config != null) {
            for (int i = 0; i < config.getItems().size(); i++) {
                ListEntry entry = config.getItems().get(i);
                if (entry.getTitle().equals(taskType)) {
                    Logger.error("TaskConfiguration", entry.getTag());
                    return entry.getTag();
                }
            }
        }
        return null;
    }
    /**
     * Same scan as getTaskName, but returns the matching entry's subtitle.
     */
    public String getTaskIcon(String taskType) {
        if (config != null) {
            for (int i = 0; i < config.getItems().size(); i++) {
                ListEntry entry = config.getItems().get(i);
                if (entry.getTitle().equals(taskType)) {
                    Logger.error("TaskConfiguration", entry.getSubtitle());
                    return entry.getSubtitle();
                }
            }
        }
        return null;
    }
}
