package app.model;

/**
 * Built from either a Place or an Trip; the other stays null, so callers must check which one is
 * set.
 */
public class TripHolder {
    int kind;
    Trip assetRecord;
    Place taskItem;

    public Trip getAssetRecord() {
        return assetRecord;
    }

    public Place getTaskItem() {
        return taskItem;
    }

    public int getKind() {
        return kind;
    }

    public TripHolder(Place taskItem, int kind) {
        this.taskItem = taskItem;
        this.kind = kind;
    }

    public TripHolder(Trip assetRecord, int kind) {
        this.assetRecord = assetRecord;
        this.kind = kind;
    }
}
