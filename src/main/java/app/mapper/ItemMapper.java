/*
 * convertAll walks the list in order and turns each place into a Stop that carries the place's
 * title, subtitle and thumbnail. A null list gives an empty list.
 */
package app.mapper;

import com.cysavex.Models.AssetFormObject;

import app.model.Stop;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns asset forms into child records that keep a reference to the source object.
 */
public class ItemMapper implements Mapper<AssetFormObject, Stop> {

    @Override
    public List<Stop> convertAll(List<AssetFormObject> places) {
        List<Stop> stops = new ArrayList<>();

        if (places != null) {
            for (AssetFormObject place : places) {
                Stop stop = toChildRecord(place);
                if (stop != null) {
                    stops.add(stop);
                }
            }
        }

        return stops;
    }

    /**
     * place must not be null, because its getters are called without a check.
     */
    public Stop toChildRecord(AssetFormObject place) {
        Stop stop = new Stop();

        stop.setName(place.getTitle());
        stop.setSubtitle(place.getSubtitle());
        stop.setAssetFormObject(place);
        stop.setThumbnail(place.getThumbnail());

        return stop;
    }
}
