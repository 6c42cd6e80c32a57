/*
 * convertAll maps each non-null place in order and skips nulls, and a null list gives an empty
 * list. Every store access opens its own AndromedaDataManager, calls initCacheHelper, and closes
 * it before the next step. Unlike OfflinePlaceMapper, this mapper gathers no file URLs or download
 * ids, so the sync stage is only 4 or 0.
 */
package app.mapper;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.ResponseData;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;
import app.form.state.FormUtils;
import app.model.Trip;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Trip from an AssetFormObject, filling activity and sync stage from the local data store.
 */
public class PlaceMapper implements Mapper<AssetFormObject, Trip> {
    @Override
    public List<Trip> convertAll(List<AssetFormObject> places) {
        List<Trip> records = new ArrayList<>();

        if (places == null) {
            return records;
        }

        for (AssetFormObject place : places) {
            Trip record = toAssetRecord(place);
            if (record != null) {
                records.add(record);
            }
        }

        return records;
    }

    /**
     * place must be non-null for a record to be built; a null place gives null, which convertAll
     * skips.
     */
    public Trip toAssetRecord(AssetFormObject place) {
        if (place == null) {
            return null;
        }
        Trip record = new Trip();
        record.setLocalId(place.getId());
        record.setUid(place.getUid());
        record.setTitle(place.getTitle());
        record.setSubtitle(place.getSubtitle());
        record.setThumbnail(place.getThumbnail());
        record.setAssetFormId(place.getAssetFormId());
        record.setStatus(place.getStatus());
        record.setTargetName(place.getTargetName());
        record.onChange(place.getSourceName());

        record.setRowVersion(place.getRowVersion());

        record.setSectionName(place.getSectionName());
        record.setNote(place.getNote());

        // When the object has no field JSON it is copied from the stored item of the same uid,
        // mutating the input; a record only on the server (none stored) keeps none.
        if (place.getFieldValueJson() == null) {
            // This branch sets no sync stage, so such a record keeps the default value of Trip.
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            AssetFormObject assetFormObject = andromedaDataManager.getRecordByUid(place.getUid());
            andromedaDataManager.close();
            if (assetFormObject != null && assetFormObject.getUid().equals(record.getUid())) {

                // A stored match records its row version as the stored row version, so the Trip
                // holds both the incoming and the stored versions.
                record.setActive(true);
                place.setFieldValueJson(assetFormObject.getFieldValueJson());
                record.setStoredRowVersion(assetFormObject.getRowVersion());
                record.isValid();
            }
        } else {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            // A stored string record for the uid marks the record active with sync stage 4, otherwise
            // it is 0.
            if (andromedaDataManager.hasRecordWithUid(place.getUid())) {
                record.setActive(true);
                record.setSyncStage(4);
            } else {
                record.setSyncStage(0);
            }
            // The manager is closed only after hasRecordWithUid, which needs it open.
            andromedaDataManager.close();
        }

        // Only SAVED objects get actions. Their asset form's summaries pass through
        // FormUtils.removeHiddenItems, and each one left becomes one action with its item name, id
        // and count.
        if ("SAVED".equals(place.getStatus())) {
            AndromedaDataManager databaseDataManager = new AndromedaDataManager(Cysavex.getContext());
            databaseDataManager.initCacheHelper();
            List<ResponseData> mListById = databaseDataManager.getFormSummariesForAsset(place.getAssetFormId());
            FormUtils.removeHiddenItems(mListById);
            databaseDataManager.close();
            for (ResponseData responseData : mListById) {
                record.addAction(responseData.getItemName(), responseData.getItemId(), responseData.getCount());
            }
        }

        return record;
    }
}
