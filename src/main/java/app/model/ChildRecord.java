package app.model;

import com.cysavex.Models.AssetFormObject;

public class ChildRecord {
    private String name;
    private String address;

    private AssetFormObject place;
    /**
     * Defaults to an empty string, so getNote returns null only after setNote(null).
     */
    private String note = "";
    private String code;

    private boolean visited;

    public AssetFormObject getPlace() {
        return place;
    }

    public String getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    public String getAddress() {
        return address;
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

    public void setNote(String note) {
        this.note = note;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The code is always taken from the place's uid; a null place throws NullPointerException.
     */
    public void setPlace(AssetFormObject place) {
        this.place = place;
        this.code = place.getUid();
    }


}
