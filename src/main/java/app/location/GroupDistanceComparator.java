/*
 * Sorts AssetFormObject items by straight-line distance from the latitude and longitude saved in
 * LocationPreferences, nearest first. The reference point is read only once, when the comparator
 * is built. A comparator created before the saved position changes therefore keeps sorting against
 * the old point.
 */
package app.location;

import android.location.Location;

import app.core.settings.LocationPreferences;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import java.util.Comparator;

public class GroupDistanceComparator implements Comparator<AssetFormObject> {
    private Location currentLocation;

    /**
     * Builds the reference Location from the saved preference values. The "gps" provider string
     * only labels the object and plays no part in distanceTo.
     */
    public GroupDistanceComparator() {
        LocationPreferences locationPreferences = new LocationPreferences(Cysavex.getContext());
        this.currentLocation = new Location("gps");
        this.currentLocation.setLatitude(locationPreferences.getLatitude());
        this.currentLocation.setLongitude(locationPreferences.getLongitude());
    }

    @Override
    public int compare(AssetFormObject o1, AssetFormObject o2) {
        Location itemLocation1 = new Location("gps");
        Location itemLocation2 = new Location("gps");
        itemLocation1.setLatitude(o1.getLatitude());
        itemLocation1.setLongitude(o1.getLongitude());
        itemLocation2.setLatitude(o2.getLatitude());
        itemLocation2.setLongitude(o2.getLongitude());
        // distanceTo returns metres as a float, which is widened to double for Double.compare.
        double dist1 = this.currentLocation.distanceTo(itemLocation1);
        double dist2 = this.currentLocation.distanceTo(itemLocation2);
        // Distances are compared exactly, so nearer items always sort first.
        return Double.compare(dist1, dist2);
    }
}
