package geofence;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * The CircleFence, a sub class of Fence
 */

public class CircleFence implements Fence {
    private LatLng centre;
    private int radius;

    /**
     * Checks whether a coordinate is inside this fence or not.
     *
     * @param loc the location can be a marker or a position of a user
     * @return true if the location is inside of the fence
     */
    @Override
    public boolean isInside(LatLng loc) {
        float[] res = new float[2];
        // Needs both centre and loc set; an unset centre throws here.
        Location.distanceBetween(loc.latitude, loc.longitude,
                centre.latitude, centre.longitude, res);
        // A point exactly on the boundary counts as inside; res[0] is the distance in metres from
        // loc to the centre.
        return !(res[0] > radius);
    }

    public void setCenter(LatLng centre) {
        this.centre = centre;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
