/*
 * Builds Place objects from stored PlaceRecord rows. toForm copies each record field into a Place
 * setter whose name often differs from the getter, fills defaults for a blank category and a null
 * contact name, then looks up the stored workflow for the task id to set a minimum count.
 * convertAll applies toForm to each record in order, and because queryRecord opens and closes its
 * own AndromedaDataManager, converting a list reads the database once per record.
 */
package app.mapper;

import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;
import app.model.Place;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormMapper implements Mapper<PlaceRecord, Place> {


    /**
     * A fresh manager per call keeps no connection open between records; toForm treats a null
     * result as no workflow.
     */
    private WorkflowInstance queryRecord(String identifier) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        WorkflowInstance loadRecord = dataManager.getWorkflowByTaskGuid(identifier);
        dataManager.close();

        return loadRecord;

    }

    @Override
    public List<Place> convertAll(List<PlaceRecord> cachedRecords) {
        // A null input list yields an empty list, never null; null elements inside a non-null list
        // are passed to toForm, which dereferences them.
        List<Place> items = new ArrayList<>();
        if (cachedRecords != null) {
            for (PlaceRecord record : cachedRecords) {
                items.add(toForm(record));
            }
        }
        return items;
    }

    // True only for a non-empty map in which no value is -1
    public boolean allUnset(Map<String, Long> cachedRecords) {
        if (cachedRecords == null || cachedRecords.isEmpty()) {
            return false;
        }

        // The loop visits every entry; e.g. {a: 2, b: -1} ends false and {a: 2, b: 0} ends true. A
        // null value met while s is still true throws NullPointerException when unboxed.
        boolean s = true;
        for (Map.Entry<String, Long> map : cachedRecords.entrySet()) {
            s = s && map.getValue() != -1;
        }
        return s;
    }

    public Place toForm(PlaceRecord cachedRecords) {
        Place place = new Place();
        place.setLabel(cachedRecords.getAddress());
        place.setSubtitle(cachedRecords.getArea());
        place.setRegion(cachedRecords.getRegion());
        place.setCity(cachedRecords.getCountry());
        place.setIconUrl(cachedRecords.getPhotoUrl());
        place.setKey(cachedRecords.getTitle());
        place.adjustLatitude(cachedRecords.getLatitude());
        place.adjustLongitude(cachedRecords.getLongitude());
        place.adjustAltitude(cachedRecords.getAltitude());
        place.onRankChanged((int) cachedRecords.getTimestamp());
        // A null code leaves the timestamp text that Place already had.
        if (cachedRecords.getCode() != null) {
            place.setTimestampText(cachedRecords.getCode());
        }
        place.setVersion(cachedRecords.getRating());
        place.setType(cachedRecords.getPhone());
        place.setTaskId(cachedRecords.getWebsite());
        place.setDistrict(cachedRecords.getEmail());
        place.setPostalCode(cachedRecords.getPostcode());
        // A category that CommonUtils.isBlank reports as blank is replaced by the localized
        // system_user string from resources.
        place.setAssignedBy(CommonUtils.isBlank(cachedRecords.getCategory()) ? Cysavex.getContext().getResources().getString(R.string.system_user) : cachedRecords.getCategory());
        place.onTagChanged(cachedRecords.getComment());
        place.setRejectedBy(cachedRecords.getTag());
        place.setCreatedDate(CommonUtils.parseDateOrNow(cachedRecords.getLabel()));
        place.setStatus(cachedRecords.getFileUrl());
        place.setLevel(cachedRecords.getSequence());
        place.setError(cachedRecords.getReference());
        // A null contact name becomes the literal street value "assign", so street is non-null
        // when it is compared below.
        if (cachedRecords.getContactName() == null) {
            place.setStreet("assign");
        } else {
            place.setStreet(cachedRecords.getContactName());
        }
        // The lookup key is the task id, which was copied from the record's website just above.
        WorkflowInstance cachedRecord = queryRecord(place.getTaskId());
        // Street "adhoc" gives 4 regardless of the workflow, which is still read from the database
        // above; otherwise a workflow with a form record gives 3 when allUnset(counts) is true and
        // 4 when it is false (including empty or null counts), and no workflow or no form record
        // gives 0. E.g. street "assign", workflow with form record, counts {x: 5} gives 3.
        if (place.getStreet().equals("adhoc")) {
            place.setMinCount(4);
        } else {
            if (cachedRecord != null && cachedRecord.getFormRecord() != null) {
                if (allUnset(place.getCounts())) {
                    place.setMinCount(3);
                } else {
                    place.setMinCount(4);
                }
            } else {
                place.setMinCount(0);
            }
        }
        return place;
    }
}
