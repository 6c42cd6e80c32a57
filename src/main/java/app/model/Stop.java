package app.model;

import com.cysavex.Models.AssetFormObject;

public class Stop {
    private String name;
    private String subtitle;

    private AssetFormObject assetFormObject;
    /**
     * Defaults to an empty string, so getThumbnail returns null only after setThumbnail(null).
     */
    private String thumbnail = "";
    private String uid;

    private boolean visited;

    public AssetFormObject getAssetFormObject() {
        return assetFormObject;
    }

    public String getUid() {
        return uid;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getName() {
        return name;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The uid is always taken from the asset form object's uid; a null object throws NullPointerException.
     */
    public void setAssetFormObject(AssetFormObject assetFormObject) {
        this.assetFormObject = assetFormObject;
        this.uid = assetFormObject.getUid();
    }


}
