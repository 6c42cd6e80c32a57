/*
 * Converts asset form objects into Location objects. Subtitle becomes the address, uid the name,
 * and thumbnail the display path; title, status and coordinates carry over directly.
 */
package app.mapper;

import com.cysavex.Models.AssetFormObject;

import app.model.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationMapper implements Mapper<AssetFormObject, Location> {
    @Override
    public List<Location> convertAll(List<AssetFormObject> models) {
        List<Location> locations = new ArrayList<>();

        for (AssetFormObject model : models) {
            locations.add(mapLocation(model));
        }

        return locations;
    }

    public Location mapLocation(AssetFormObject model) {
        Location location = new Location();

        location.setTitle(model.getTitle());
        location.setAddress(model.getSubtitle());
        location.setName(model.getUid());
        location.setDisplayPath(model.getThumbnail());
        // The status value is stored through setStatus.
        location.setStatus(model.getStatus());

        // Latitude and longitude are written onto the coordinates object from getCoordinates, and
        // that object is then set back on the location.
        Location.Coordinates coordinates;
        coordinates = location.getCoordinates();
        coordinates.setLatitude(model.getLatitude());
        coordinates.setLongitude(model.getLongitude());

        location.setCoordinates(coordinates);

        return location;
    }
}
