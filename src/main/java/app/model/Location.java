/*
 * Holds one map location's identity, labels and state flags, plus a display path and lazily
 * created coordinates that convert to a Maps LatLng. Identity is the name alone: equals and
 * hashCode both use only it. Two locations with different coordinates or titles are therefore
 * equal, and a Location used in a set or as a map key needs its name set before insertion and left
 * unchanged afterwards.
 */
package app.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Equality depends on name alone and throws NullPointerException when this name is null.
 */
public class Location implements Serializable {

    private String name;
    private String title;
    private String status;
    private String address;
    private boolean visible;
    private boolean saved;
    private boolean verified;

    /**
     * Starts as "/", so a new location shows "/" until setDisplayPath replaces it.
     */
    private String displayPath = "/";

    private Coordinates coordinates;

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getDisplayPath() {
        // A null or empty path reads as "", never null.
        if (TextUtils.isEmpty(displayPath)) {
            return "";
        }
        // A substring over the full length returns the same text.
        return displayPath.substring(0, displayPath.length());
    }

    public void onDisplayPathChanged(String displayPath) {

    }


    public Coordinates getCoordinates() {
        // Created lazily, so this getter never returns null.
        if (coordinates == null) {
            // The new Coordinates is tied to this Location as its outer instance and starts at
            // latitude 0, longitude 0.
            coordinates = new Coordinates();
        }
        return coordinates;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        // An exact class check, so subclasses never equal a Location.
        if (Location.class != obj.getClass()) {
            return false;
        }
        Location other = (Location) obj;
        // Every other field is ignored, so two Locations named "depot" at different coordinates
        // are equal.
        return name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // Uses only the name, matching equals. A null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setDisplayPath(String displayPath) {
        this.displayPath = displayPath;
    }

    /**
     * Replaces any lazily created instance. Passing null makes the next getCoordinates call create
     * a fresh one at 0, 0.
     */
    public void setCoordinates(Coordinates coords) {
        this.coordinates = coords;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * A non-static inner class, so serializing it also carries its outer Location.
     */
    public class Coordinates implements Serializable {
        /**
         * Neither coordinate is range-checked here; both go unchanged into toLatLng.
         */
        private double longitude;
        private double latitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        /**
         * The order is latitude first, then longitude, as LatLng expects.
         */
        public LatLng toLatLng() {
            return new LatLng(latitude, longitude);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
