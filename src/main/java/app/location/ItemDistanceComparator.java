/*
 * Sorts PlaceRecord items, nearest first, by the distance from the position saved in
 * LocationPreferences to a point built from each record's coordinate getters. The reference point
 * is fixed when the comparator is constructed.
 */
package app.location;

import android.location.Location;

import app.core.settings.LocationPreferences;

import com.cysavex.Models.PlaceRecord;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import java.util.Comparator;

public class ItemDistanceComparator implements Comparator<PlaceRecord> {
    private Location currentLocation;

    /**
     * The saved position is read once here, so later changes to the preferences do not affect a
     * comparator that already exists.
     */
    public ItemDistanceComparator() {
        LocationPreferences locationPreferences = new LocationPreferences(Cysavex.getContext());
        this.currentLocation = new Location("gps");
        this.currentLocation.setLatitude(locationPreferences.getLatitude());
        this.currentLocation.setLongitude(locationPreferences.getLongitude());
    }

    @Override
    public int compare(PlaceRecord o1, PlaceRecord o2) {
        Location itemLocation1 = new Location("gps");
        Location itemLocation2 = new Location("gps");
        itemLocation1.setLatitude(o1.getLongitude());
        itemLocation1.setLongitude(o1.getAltitude());
        itemLocation2.setLatitude(o2.getLongitude());
        itemLocation2.setLongitude(o2.getAltitude());
        // Both distances are in metres and are measured from the same fixed reference point.
        double dist1 = this.currentLocation.distanceTo(itemLocation1);
        double dist2 = this.currentLocation.distanceTo(itemLocation2);
        // Compares the full distances so the ordering stays consistent.
        return Double.compare(dist1, dist2);
    }
}
