/*
 * Serializable record holding identity, display text, file download progress and sync state, plus
 * a list of actions indexed by category. addAction keeps the actions list and the category map in
 * step, and getActionLevel and getActionId read from the map with fallback values when a category
 * is absent. isValid compares the stored row version with the current one, and equals identifies
 * trips by uid.
 */
package app.model;

import com.cysavex.Models.ResponseData;

import app.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Trip implements Serializable {

    /**
     * actions and actionMap are filled together only by addAction; getActions returns the live
     * list, so adding through it leaves actionMap without that entry.
     */
    private List<ResponseData> actions = new ArrayList<ResponseData>();
    private Map<String, ResponseData> actionMap = new HashMap<String, ResponseData>();

    private List<String> fileUrls;

    private String thumbnail;
    private String title;
    /**
     * sectionName is package-private, so code in app.model can read and write it directly as well
     * as through the accessors.
     */
    String sectionName;
    private String targetName;
    private String uid;
    private String subtitle;
    private String note;
    private String status;

    private int downloadProgress;
    private int failedFileCount;
    private int syncStage;
    private int completedFileCount;


    private long rowVersion;
    private long storedRowVersion;
    private long assetFormId;
    private long localId;

    private boolean selected;
    private boolean active;
    private boolean syncing;

    /**
     * Protected and returned live by getDownloadIds; setDownloadIds replaces the map object rather
     * than copying into it.
     */
    protected Map<String, Long> downloadIds = new HashMap<>();

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getAssetFormId() {
        return assetFormId;
    }

    public String getNote() {
        return note;
    }

    public List<String> getFileUrls() {
        return fileUrls;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }


    public boolean isActive() {
        return active;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTargetName() {
        return targetName;
    }

    public long getLocalId() {
        return localId;
    }

    public String getStatus() {
        return status;
    }

    public int getCompletedFileCount() {
        return completedFileCount;
    }

    public boolean isValid() {
        if (CommonUtils.isBlank(String.valueOf(rowVersion))) {
            return false;
        } else if (CommonUtils.isBlank(String.valueOf(storedRowVersion))) {
            return false;
        } else if (storedRowVersion < rowVersion) {
            return false;
        }
        return true;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ResponseData> getActions() {
        return actions;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the count of the action recorded for the category, or 1 when none was added. For
     * example, after addAction("a", 10, 3), getActionLevel("a") is 3 and getActionLevel("b") is 1.
     */
    public int getActionLevel(String category) {
        ResponseData segment = actionMap.get(category);
        if (segment != null) {
            return segment.getCount();
        }
        return 1;
    }

    /**
     * Returns the recorded action's item id, or -1 when the category was never added.
     */
    public long getActionId(String category) {
        ResponseData segment = actionMap.get(category);
        if (segment != null) {
            return segment.getItemId();
        }
        return -1;
    }

    public int getFailedFileCount() {
        return failedFileCount;
    }

    public int getSyncStage() {
        return syncStage;
    }

    public Map<String, Long> getDownloadIds() {
        return downloadIds;
    }


    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setAssetFormId(long assetFormId) {
        this.assetFormId = assetFormId;
    }


    /**
     * fileUrls starts as null, unlike actions and downloadIds, so getFileUrls can return null
     * before setFileUrls is called.
     */
    public void setFileUrls(List<String> fileUrls) {
        this.fileUrls = fileUrls;
    }


    public void setFailedFileCount(int failedFileCount) {
        this.failedFileCount = failedFileCount;
    }

    public void setSyncStage(int syncStage) {
        this.syncStage = syncStage;
    }

    public void setCompletedFileCount(int completedFileCount) {
        this.completedFileCount = completedFileCount;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public void setStoredRowVersion(long storedRowVersion) {
        this.storedRowVersion = storedRowVersion;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void onChange(String trip) {

    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Adding a category twice replaces its entry in actionMap but appends a second element to
     * actions, so the list can hold more entries than the map.
     */
    public void addAction(String category, long duration, int count) {
        ResponseData segment = new ResponseData(duration, category, count);
        actionMap.put(category, segment);
        actions.add(segment);
    }

    public void setDownloadIds(Map<String, Long> downloadIds) {
        this.downloadIds = downloadIds;
    }


    /**
     * Equality goes by uid alone; hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Any non-Trip argument throws ClassCastException, and a null uid throws
        // NullPointerException.
        Trip other = (Trip) obj;
        if (uid.equals(other.getUid())) {
            return true;
        }
        return false;
    }
}
