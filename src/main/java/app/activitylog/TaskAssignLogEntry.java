package app.activitylog;

public class TaskAssignLogEntry extends TaskLogEntry {
    /**
     * Appended after "assigned to" in the title; when null, the title is the task title alone.
     */
    private String assignee;

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    private String avatarUrl;
    private String assetFormTitle;
    private int assetObjectId;
    private int formVersion;
    private String objectType;

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setAssetFormTitle(String assetFormTitle) {
        this.assetFormTitle = assetFormTitle;
    }

    public void setAssetObjectId(int assetObjectId) {
        this.assetObjectId = assetObjectId;
    }

    public void setFormVersion(int formVersion) {
        this.formVersion = formVersion;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
}
