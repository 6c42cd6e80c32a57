package app.model;

/**
 * Built from either a TaskItem or an AssetRecord; the other stays null, so callers must check which one is
 * set.
 */
public class TaskOrAssetEntry {
    int index;
    AssetRecord trip;
    TaskItem place;

    public AssetRecord getTrip() {
        return trip;
    }

    public TaskItem getPlace() {
        return place;
    }

    public int getIndex() {
        return index;
    }

    public TaskOrAssetEntry(TaskItem place, int index) {
        this.place = place;
        this.index = index;
    }

    public TaskOrAssetEntry(AssetRecord trip, int index) {
        this.trip = trip;
        this.index = index;
    }
}
