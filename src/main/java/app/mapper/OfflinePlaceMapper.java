/*
 * Builds Trip records from asset form objects. Activity, stored row version and any missing field
 * JSON come from the local AndromedaDataManager store. File URLs are then collected from the field
 * JSON, and a download id is looked up for each. The sync stage ends as 4 when a stored record
 * exists and 0 otherwise, or 3 when every URL has a download id. Each store access opens a new
 * manager, calls initCacheHelper, and closes it after the read.
 */
package app.mapper;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.ResponseData;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;

import app.database.AndromedaDataManager;
import app.form.state.FormUtils;
import app.model.Trip;
import app.util.FileUrlCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Like PlaceMapper, but also collects file URLs from the field JSON and marks records whose files
 * are all downloaded.
 */
public class OfflinePlaceMapper implements Mapper<AssetFormObject, Trip> {
    @Override
    public List<Trip> convertAll(List<AssetFormObject> items) {
        List<Trip> records = new ArrayList<>();

        if (items == null) {
            return records;
        }

        for (AssetFormObject item : items) {
            Trip record = toAssetRecord(item);
            if (record != null) {
                records.add(record);
            }
        }

        return records;
    }

    /**
     * Maps each URL to the id from findDownloadIdByUri, and allDownloaded treats -1 as not
     * downloaded. Duplicate URLs collapse into one entry, so the map can be smaller than the list.
     */
    private Map<String, Long> downloadSizes(List<String> urls) {
        Map<String, Long> map = new HashMap<>();
        for (String url : urls) {
            map.put(url,DownloadManagerHelper.findDownloadIdByUri(url));
        }
        return map;
    }

    /**
     * Returns true only for a non-empty map in which no value equals -1. For {a=5, b=-1} the loop
     * stops at the -1 entry and returns false, and a null or empty map also gives false.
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


    public Trip toAssetRecord(AssetFormObject assetFormObject) {
        if (assetFormObject == null) {
            return null;
        }
        Trip record = new Trip();
        record.setLocalId(assetFormObject.getId());
        record.setUid(assetFormObject.getUid());
        record.setTitle(assetFormObject.getTitle());
        record.setSubtitle(assetFormObject.getSubtitle());
        record.setThumbnail(assetFormObject.getThumbnail());
        record.setAssetFormId(assetFormObject.getAssetFormId());
        record.setStatus(assetFormObject.getStatus());
        record.setTargetName(assetFormObject.getTargetName());
        record.onChange(assetFormObject.getSourceName());

        record.setRowVersion(assetFormObject.getRowVersion());

        record.setSectionName(assetFormObject.getSectionName());
        record.setNote(assetFormObject.getNote());

        // With no field JSON, the stored record with the same uid supplies it by setting it on the
        // input object. That record also marks the Trip active and gives its row version as the
        // stored row version.
        if (assetFormObject.getFieldValueJson() == null) {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            AssetFormObject assetFormOb = andromedaDataManager.getRecordByUid(assetFormObject.getUid());
            andromedaDataManager.close();
            if (assetFormOb != null && assetFormOb.getUid().equals(record.getUid())) {

                record.setActive(true);
                assetFormObject.setFieldValueJson(assetFormOb.getFieldValueJson());
                record.setStoredRowVersion(assetFormOb.getRowVersion());
                record.isValid();
            }
        } else {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            AssetFormObject assetForm = andromedaDataManager.getRecordByUid(assetFormObject.getUid());
            andromedaDataManager.close();
            // When field JSON is already present, a stored record with the same uid only marks the
            // Trip active. The JSON and stored row version stay as received.
            if (assetForm != null && assetForm.getUid().equals(record.getUid())) record.setActive(true);

        }

        // The sync stage is 4 for active records and 0 otherwise, before the download check can set it
        // to 3.
        if (record.isActive()) {
            record.setSyncStage(4);
        } else {
            record.setSyncStage(0);
        }

        // This check runs after the store lookup, so field JSON copied from the store is scanned
        // here too.
        if (assetFormObject.getFieldValueJson() != null) {
            // Only the values of the collected map are kept as URLs, so two keys with the same URL
            // give duplicate list entries.
            Map<String,String> map = FileUrlCollector.parseEntityForTest(assetFormObject.getFieldValueJson());
            List<String> tags = new ArrayList<>();
            for (Map.Entry<String,String> entry : map.entrySet()) {
                tags.add(entry.getValue());
            }
            record.setFileUrls(tags);
            // For example, an active record whose two URLs map to ids 12 and 15 goes from stage 4
            // to 3, but stays at 4 if either id is -1.
            record.setDownloadIds(downloadSizes(tags));

            // Every file having a download id sets the sync stage to 3, overriding the 4 or 0 set above.
            if (allDownloaded(record.getDownloadIds())) {
                record.setSyncStage(3);
            }
        } else {
            record.setFileUrls(new ArrayList<>());
            // With no field JSON the download id map is empty, so allDownloaded is never true for this
            // record.
            record.setDownloadIds(downloadSizes(record.getFileUrls()));
        }

        // For SAVED objects, the form summaries of the asset form are loaded and passed through
        // FormUtils.removeHiddenItems before the manager closes. Each remaining summary becomes an
        // action with its item name, id and count.
        if ("SAVED".equals(assetFormObject.getStatus())) {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            List<ResponseData> mListById = andromedaDataManager.getFormSummariesForAsset(assetFormObject.getAssetFormId());
            FormUtils.removeHiddenItems(mListById);
            andromedaDataManager.close();
            for (ResponseData responseData : mListById) {
                record.addAction(responseData.getItemName(), responseData.getItemId(), responseData.getCount());
            }
        }

        return record;
    }
}
