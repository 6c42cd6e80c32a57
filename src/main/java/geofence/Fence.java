/*
 * Contract for a region that reports whether a coordinate lies within it.
 */
package geofence;

import com.google.android.gms.maps.model.LatLng;

public interface Fence {
    boolean isInside(LatLng loc);
}
