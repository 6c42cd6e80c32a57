package app.mapper;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.ResponseData;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;

import app.database.AndromedaDataManager;
import app.form.state.FormUtils;
import app.model.AssetRecord;
import app.util.FileUrlCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Like AssetRecordMapper, but also collects file URLs from the field JSON and marks trips whose files
 * are all downloaded.
 */
public class OfflineAssetRecordMapper implements Mapper<AssetFormObject, AssetRecord> {
    @Override
    public List<AssetRecord> convertAll(List<AssetFormObject> items) {
        List<AssetRecord> trips = new ArrayList<>();

        if (items == null) {
            return trips;
        }

        for (AssetFormObject item : items) {
            AssetRecord trip = toAssetRecord(item);
            if (trip != null) {
                trips.add(trip);
            }
        }

        return trips;
    }

    /**
     * Despite the name, each URL is mapped to its download id, with -1 meaning no download was
     * found.
     */
    private Map<String, Long> downloadSizes(List<String> urls) {
        Map<String, Long> map = new HashMap<>();
        for (String url : urls) {
            map.put(url,DownloadManagerHelper.findDownloadIdByUri(url));
        }
        return map;
    }

    /**
     * True only when the map is non-empty and no value equals -1; an empty map gives false.
     */
    public boolean allDownloaded(Map<String, Long> timings) {
        if (timings == null ||
                timings.isEmpty()) {
            return false;
        }

        boolean timing = true;

        for (Map.Entry<String,Long> entry : timings.entrySet()) {
            if (timing == true) {
                if (entry.getValue() != -1L) {
                    timing = true;
                } else {
                    timing = false;
                }
            }

            if (!timing) {
                break;
            }
        }

        return timing;
    }


    public AssetRecord toAssetRecord(AssetFormObject assetFormObject) {
        if (assetFormObject == null) {
            return null;
        }
        AssetRecord trip = new AssetRecord();
        trip.setLocalId(assetFormObject.getId());
        trip.setUid(assetFormObject.getUid());
        trip.setTitle(assetFormObject.getTitle());
        trip.setSubtitle(assetFormObject.getSubtitle());
        trip.setThumbnail(assetFormObject.getThumbnail());
        trip.setAssetFormId(assetFormObject.getAssetFormId());
        trip.setStatus(assetFormObject.getStatus());
        trip.setTargetName(assetFormObject.getTargetName());
        trip.onChange(assetFormObject.getSourceName());

        trip.setRowVersion(assetFormObject.getRowVersion());

        trip.setSectionName(assetFormObject.getSectionName());
        trip.setNote(assetFormObject.getNote());

        if (assetFormObject.getFieldValueJson() == null) {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            AssetFormObject assetFormOb = andromedaDataManager.getRecordByUid(assetFormObject.getUid());
            andromedaDataManager.close();
            if (assetFormOb != null && assetFormOb.getUid().equals(trip.getUid())) {

                trip.setActive(true);
                assetFormObject.setFieldValueJson(assetFormOb.getFieldValueJson());
                trip.setStoredRowVersion(assetFormOb.getRowVersion());
                trip.isValid();
            }
        } else {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            AssetFormObject assetForm = andromedaDataManager.getRecordByUid(assetFormObject.getUid());
            andromedaDataManager.close();
            if (assetForm != null && assetForm.getUid().equals(trip.getUid())) trip.setActive(true);

        }

        // The sync stage is 4 for active trips and 0 otherwise, before the download check can set it
        // to 3.
        if (trip.isActive()) {
            trip.setSyncStage(4);
        } else {
            trip.setSyncStage(0);
        }

        if (assetFormObject.getFieldValueJson() != null) {
            Map<String,String> map = FileUrlCollector.parseEntityForTest(assetFormObject.getFieldValueJson());
            List<String> tags = new ArrayList<>();
            for (Map.Entry<String,String> entry : map.entrySet()) {
                tags.add(entry.getValue());
            }
            trip.setFileUrls(tags);
            trip.setDownloadIds(downloadSizes(tags));

            // Every file having a download id sets the sync stage to 3, overriding the 4 or 0 set above.
            if (allDownloaded(trip.getDownloadIds())) {
                trip.setSyncStage(3);
            }
        } else {
            trip.setFileUrls(new ArrayList<>());
            // With no field JSON the download id map is empty, so allDownloaded is never true for this
            // trip.
            trip.setDownloadIds(downloadSizes(trip.getFileUrls()));
        }

        if ("SAVED".equals(assetFormObject.getStatus())) {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            List<ResponseData> mListById = andromedaDataManager.getFormSummariesForAsset(assetFormObject.getAssetFormId());
            FormUtils.removeHiddenItems(mListById);
            andromedaDataManager.close();
            for (ResponseData responseData : mListById) {
                trip.addAction(responseData.getItemName(), responseData.getItemId(), responseData.getCount());
            }
        }

        return trip;
    }
}
