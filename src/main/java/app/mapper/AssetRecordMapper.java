package app.mapper;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.ResponseData;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;
import app.form.state.FormUtils;
import app.model.AssetRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a AssetRecord from an AssetFormObject, filling activity and sync stage from the local data store.
 */
public class AssetRecordMapper implements Mapper<AssetFormObject, AssetRecord> {
    @Override
    public List<AssetRecord> convertAll(List<AssetFormObject> places) {
        List<AssetRecord> trips = new ArrayList<>();

        if (places == null) {
            return trips;
        }

        for (AssetFormObject place : places) {
            AssetRecord trip = toAssetRecord(place);
            if (trip != null) {
                trips.add(trip);
            }
        }

        return trips;
    }

    public AssetRecord toAssetRecord(AssetFormObject place) {
        if (place == null) {
            return null;
        }
        AssetRecord trip = new AssetRecord();
        trip.setLocalId(place.getId());
        trip.setUid(place.getUid());
        trip.setTitle(place.getTitle());
        trip.setSubtitle(place.getSubtitle());
        trip.setThumbnail(place.getThumbnail());
        trip.setAssetFormId(place.getAssetFormId());
        trip.setStatus(place.getStatus());
        trip.setTargetName(place.getTargetName());
        trip.onChange(place.getSourceName());

        trip.setRowVersion(place.getRowVersion());

        trip.setSectionName(place.getSectionName());
        trip.setNote(place.getNote());

        // When the object has no field JSON it is copied from the stored item of the same uid,
        // mutating the input; a record only on the server (none stored) keeps none.
        if (place.getFieldValueJson() == null) {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            AssetFormObject assetFormObject = andromedaDataManager.getRecordByUid(place.getUid());
            andromedaDataManager.close();
            if (assetFormObject != null && assetFormObject.getUid().equals(trip.getUid())) {

                trip.setActive(true);
                place.setFieldValueJson(assetFormObject.getFieldValueJson());
                trip.setStoredRowVersion(assetFormObject.getRowVersion());
                trip.isValid();
            }
        } else {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            // A stored string record for the uid marks the trip active with sync stage 4, otherwise
            // it is 0.
            if (andromedaDataManager.hasRecordWithUid(place.getUid())) {
                trip.setActive(true);
                trip.setSyncStage(4);
            } else {
                trip.setSyncStage(0);
            }
            andromedaDataManager.close();
        }

        // Only saved forms get segments, built from their responses after hidden items are
        // removed.
        if ("SAVED".equals(place.getStatus())) {
            AndromedaDataManager databaseDataManager = new AndromedaDataManager(Cysavex.getContext());
            databaseDataManager.initCacheHelper();
            List<ResponseData> mListById = databaseDataManager.getFormSummariesForAsset(place.getAssetFormId());
            FormUtils.removeHiddenItems(mListById);
            databaseDataManager.close();
            for (ResponseData responseData : mListById) {
                trip.addAction(responseData.getItemName(), responseData.getItemId(), responseData.getCount());
            }
        }

        return trip;
    }
}
