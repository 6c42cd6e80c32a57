/*
 * Mutable holder for one download batch: the file list, a name, a cancelled flag, and a sizes map
 * that DownloadTask fills with what getDownloadIdsByUri returns once the files are enqueued.
 */
package com.cysavex.Utilities.downloader.progress;

import java.util.List;
import java.util.Map;

public class DownloadRequest {
    private List<String> files;
    /**
     * Once true, DownloadTask.run stops rescheduling itself; notifyProgress sets it when the
     * summed progress reaches 100 per entry in the sizes map.
     */
    private boolean cancelled;
    private Map<String, Long> sizes;
    private String name;

    public Map<String, Long> getSizes() {
        return sizes;
    }

    public List<String> getFiles() {
        return files;
    }

    public String getName() {
        return name;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setSizes(Map<String, Long> sizes) {
        this.sizes = sizes;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public void setName(String name) {
        this.name = name;
    }
}
