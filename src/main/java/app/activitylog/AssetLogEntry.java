/*
 * Log entry for an asset event; LogEntryBuilder puts the asset name into the title and the form
 * object id into the related entity.
 */
package app.activitylog;

public class AssetLogEntry extends LogEntry {
    private String formObjectId;
    private String assetName;

    public String getFormObjectId() {
        return formObjectId;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setFormObjectId(String formObjectId) {
        this.formObjectId = formObjectId;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

}
