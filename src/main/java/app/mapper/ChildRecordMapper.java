package app.mapper;

import com.cysavex.Models.AssetFormObject;

import app.model.ChildRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns asset forms into child records that keep a reference to the source object.
 */
public class ChildRecordMapper implements Mapper<AssetFormObject, ChildRecord> {

    @Override
    public List<ChildRecord> convertAll(List<AssetFormObject> places) {
        List<ChildRecord> stops = new ArrayList<>();

        if (places != null) {
            for (AssetFormObject place : places) {
                ChildRecord stop = toChildRecord(place);
                if (stop != null) {
                    stops.add(stop);
                }
            }
        }

        return stops;
    }

    /**
     * Never returns null; a null place throws here, so null elements in convertAll throw too.
     */
    public ChildRecord toChildRecord(AssetFormObject place) {
        ChildRecord stop = new ChildRecord();

        stop.setName(place.getTitle());
        stop.setSubtitle(place.getSubtitle());
        stop.setAssetFormObject(place);
        stop.setThumbnail(place.getThumbnail());

        return stop;
    }
}
