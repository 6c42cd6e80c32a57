package app.model;

/**
 * Built from either a TaskItem or an AssetRecord; the other stays null, so callers must check which one is
 * set.
 */
public class TaskOrAssetEntry {
    int kind;
    AssetRecord assetRecord;
    TaskItem taskItem;

    public AssetRecord getAssetRecord() {
        return assetRecord;
    }

    public TaskItem getTaskItem() {
        return taskItem;
    }

    public int getKind() {
        return kind;
    }

    public TaskOrAssetEntry(TaskItem taskItem, int kind) {
        this.taskItem = taskItem;
        this.kind = kind;
    }

    public TaskOrAssetEntry(AssetRecord assetRecord, int kind) {
        this.assetRecord = assetRecord;
        this.kind = kind;
    }
}
