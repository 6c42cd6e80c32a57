/*
 * Holds the file names that ExistenceCheckTask looks up in the storage directory; the list may be
 * null.
 */
package com.cysavex.Utilities.downloader.FileGroupExistanceChecking;

import java.util.List;

public class FileGroup {
    private List<String> files;

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public void addFile(String file) {

    }
}
