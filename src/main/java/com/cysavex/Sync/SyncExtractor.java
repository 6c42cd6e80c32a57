/*
 * Turns AFO records, draft records and tasks, held as JSON objects, into ordered upload batches,
 * and later merges or summarizes those batches. extract fills static LinkedHashMaps keyed by
 * "afoid" or "tid". buildBatches then drains them in a fixed order: one NORMAL_TASK batch per task
 * together with the AFOs it references, then one batch per remaining AFO, added draft and updated
 * draft, each with its dependencies placed first. Rejected tasks and deleted drafts are attached
 * last. All state is static and shared between calls, so clear has to run between extractions.
 */
package com.cysavex.Sync;

import com.cysavex.Sync.model.SyncBatch;
import com.cysavex.Sync.model.SyncBatch.SyncStage;
import com.cysavex.Sync.model.SyncSummary;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;
import app.form.model.ChoiceItem;
import app.form.model.FormSection;
import app.logging.Logger;
import app.network.sync.DataSyncHelper;
import app.util.AppHelpers;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncExtractor {

    private static final String TAG = "a";

    /**
     * The list that buildBatches returns is this field itself, not a copy, so clear also empties
     * any list a caller still holds.
     */
    private static ArrayList<SyncBatch> batches = new ArrayList<>();

    /**
     * Pending AFOs keyed by "afoid". Insertion order decides which entry starts the next batch,
     * and containsAfo consults only this map when resolving references.
     */
    private static LinkedHashMap<String, JSONObject> afoMap = new LinkedHashMap<>();
    /**
     * Added and updated drafts keyed by "afoid". They are drained after afoMap, but references
     * found inside them are still looked up in afoMap.
     */
    private static LinkedHashMap<String, JSONObject> draftAddedMap = new LinkedHashMap<>();
    private static LinkedHashMap<String, JSONObject> draftUpdatedMap = new LinkedHashMap<>();

    /**
     * Pending tasks keyed by "tid". Each buildBatches iteration seeds a batch from the first entry
     * and then removes the ids that batch recorded.
     */
    private static LinkedHashMap<String, JSONObject> taskMap = new LinkedHashMap<>();
    /**
     * Rejected tasks (by "tid") and deleted drafts (by "afoid") never seed a batch; addLeftovers
     * moves them whole into the first batch.
     */
    private static LinkedHashMap<String, JSONObject> rejectedTaskMap = new LinkedHashMap<>();
    private static LinkedHashMap<String, JSONObject> deletedDraftMap = new LinkedHashMap<>();
    /**
     * Every afoid seen by fillAfoMap plus each task's "tfo" afoid, in arrival order. Duplicates
     * are kept, and only clear empties it.
     */
    private static ArrayList<String> afoIds = new ArrayList<>();

    /**
     * Concatenates, in list order, each partial's normal assets, added, updated and deleted
     * drafts, normal tasks, final payload and sync result files into one FINAL_PAYLOAD batch. Each
     * element is copied inside its own try, so an element that is not a JSON object is printed and
     * skipped while the rest still merge.
     */
    public static SyncBatch mergeBatches(List<SyncBatch> partials) {
        SyncBatch combined = new SyncBatch(SyncStage.FINAL_PAYLOAD);  //all-in-one place

        for (SyncBatch b : partials) {

            // --- Normal Assets ---
            for (int i = 0; i < b.getNormalAssets().length(); i++) {
                try {
                    combined.getNormalAssets().put(b.getNormalAssets().getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // --- Added Asset Drafts ---
            for (int i = 0; i < b.getAddedAssetDrafts().length(); i++) {
                try {
                    combined.getAddedAssetDrafts().put(b.getAddedAssetDrafts().getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // --- Updated Asset Drafts ---
            for (int i = 0; i < b.getUpdatedAssetDrafts().length(); i++) {
                try {
                    combined.getUpdatedAssetDrafts().put(b.getUpdatedAssetDrafts().getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // --- Deleted Drafts ---
            for (int i = 0; i < b.getDeletedDrafts().length(); i++) {
                try {
                    combined.getDeletedDrafts().put(b.getDeletedDrafts().getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // --- Normal Tasks ---
            for (int i = 0; i < b.getNormalTasks().length(); i++) {
                try {
                    combined.getNormalTasks().put(b.getNormalTasks().getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // --- Final Payload ---
            for (int i = 0; i < b.getFinalPayload().length(); i++) {
                try {
                    combined.getFinalPayload().put(b.getFinalPayload().getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // --- Sync Result ---
            try {
                // A partial with no sync result contributes no files.
                if (b.getSyncResult() != null) {
                    combined.getSyncResult().files.addAll(b.getSyncResult().files);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // One big bucket
        return combined;
    }


    /**
     * Empties every static map and list, including the returned batch list. Call it before each
     * extract, because the fill methods only add entries and buildBatches appends to any earlier
     * results.
     */
    public static void clear() {
        taskMap.clear();
        afoMap.clear();

        draftAddedMap.clear();
        draftUpdatedMap.clear();

        rejectedTaskMap.clear();
        deletedDraftMap.clear();

        batches.clear();
        afoIds.clear();
    }

    /**
     * Places one AFO and, before it, every AFO it references, so the payload runs dependencies
     * first: if A references B and B references C, the array ends up C, B, A. The batch's
     * getErrorMessages list doubles as the set of afoids already placed in that batch.
     */
    private static void addAfoWithDependencies(JSONObject afo, SyncBatch normalBatch) {
        try {
            String afoId = afo.optString("afoid");
            // An AFO already placed in this batch is not added again.
            if (normalBatch.getErrorMessages().contains(afoId))
                return;
            // Recording the id before recursing makes a reference cycle such as A→B→A stop at the
            // second visit of A instead of recursing without end.
            normalBatch.getErrorMessages().add(afoId);
            addDependencies(afo.optJSONArray("ff"), normalBatch);
            // Task batches keep referenced AFOs in getNormalAssets, because their stage payload
            // holds the task itself; every other stage puts the AFO into its stage payload.
            if (normalBatch.getStage() == SyncStage.NORMAL_TASK)
                normalBatch.getNormalAssets().put(afo);
            else
                normalBatch.getStagePayload().put(afo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains uploadMap one batch at a time. The first remaining entry seeds a batch, then every id
     * the batch recorded is removed from uploadMap. That includes the seed, because fillAfoMap
     * keys each object by its own "afoid". When uploadMap is afoMap, AFOs pulled in as
     * dependencies are removed as well, so they never get a batch of their own.
     */
    private static void collectBatches(LinkedHashMap<String, JSONObject> uploadMap,
                                       ArrayList<SyncBatch> batches,
                                       SyncStage stage) {
        while (uploadMap.size() > 0) {
            SyncBatch uploadBatches = pollBatchFromMap(uploadMap, stage);
            batches.add(uploadBatches);
            if (uploadBatches.getErrorMessages() != null)
                for (String id : uploadBatches.getErrorMessages()) {
                    uploadMap.remove(id);
                    Logger.debug(TAG, "Removing Id: " + id);
                    Logger.debug(TAG, "AFO HashMap Size: " + uploadMap.size());
                }
        }
    }

    /**
     * Order matters. Tasks go first, so the AFOs they reference leave afoMap and travel with the
     * task; then standalone AFOs, then added and updated drafts, then leftovers. Because afoMap is
     * fully drained before the draft maps, references inside drafts no longer match any afoMap
     * entry.
     */
    public static ArrayList<SyncBatch> buildBatches() {
        while (taskMap.size() > 0) {
            SyncBatch taskBatchList = pollTaskBatch();
            batches.add(taskBatchList);

            // getErrorMessages holds the afoids pulled into this task batch. Removing them means a
            // later task that references the same AFO finds it missing, so each AFO travels with
            // the first task that needs it.
            if (taskBatchList.getErrorMessages() != null)
                for (String id : taskBatchList.getErrorMessages()) {
                    afoMap.remove(id);
                    Logger.debug(TAG, "Removing Id: " + id);
                    Logger.debug(TAG, "AFO HashMap Size: " + afoMap.size());
                }

            // getFailedFiles holds the tid of the task that seeded this batch. Removing it is what
            // shrinks taskMap and lets the loop end.
            if (taskBatchList.getFailedFiles() != null)
                for (String id : taskBatchList.getFailedFiles()) {
                    taskMap.remove(id);
                    Logger.debug(TAG, "Removing Id: " + id);
                    Logger.debug(TAG, "Task HashMap Size: " + taskMap.size());
                }

            // Also drops from afoMap the record each normal task carries under "tfo", so that
            // record is not batched again as a standalone AFO.
            removeTfoAfos(taskBatchList);
        }

        collectBatches(afoMap, batches, SyncStage.NORMAL_ASSET);
        collectBatches(draftAddedMap, batches, SyncStage.ASSET_ADDED_DRAFT);
        collectBatches(draftUpdatedMap, batches, SyncStage.ASSET_UPDATED_DRAFT);

        addLeftovers();

        return batches;
    }

    /**
     * Each fill method skips a null array. All maps are filled before any batching, so reference
     * lookups find every AFO, including ones listed after the record that references them.
     */
    public static ArrayList<SyncBatch> extract(JSONArray afoArray, JSONArray afoAddedDraftArray, JSONArray afoUpdateDraftArray, JSONArray deletedDraftArray, JSONArray taskArray, JSONArray rejectedTaskArray) {

        fillAfoMap(afoArray, afoMap);
        fillAfoMap(afoAddedDraftArray, draftAddedMap);
        fillAfoMap(afoUpdateDraftArray, draftUpdatedMap);
        fillDeletedAfoMap(deletedDraftArray, deletedDraftMap);

        fillTaskMap(taskArray, taskMap);
        fillRejectedTaskMap(rejectedTaskArray);

        return buildBatches();
    }

    /**
     * Recursive: dependencies of dependencies come first. An AFO already placed in the batch is
     * not added again.
     */
    private static void addDependencies(JSONArray ffArray, SyncBatch batch) {
        // Each widget is handled according to its "type". Reference lists hold objects with a
        // "foid", child records hold plain id strings, and subforms hold a nested widget array
        // that is walked the same way.
        if (ffArray != null)
            try {
                for (int i = 0; i < ffArray.length(); i++) {
                    JSONObject widget = ffArray.getJSONObject(i);
                    String type = widget.optString("type");
                    String subType = widget.optString("sub_type");
                    // A missing "value" reads as blank.
                    String value = widget.optString("value");

                    if (!CommonUtils.isBlank(value))
                        switch (type) {
                            case "choicelist-widget":
                                if ("reference_list".equals(subType))
                                    try {
                                        JSONArray childItemsArray = new JSONArray(value);
                                        for (int k = 0; k < childItemsArray.length(); k++) {
                                            JSONObject reference = childItemsArray.optJSONObject(k);
                                            String id = reference.optString("foid");

                                            Logger.debug(TAG, "Reference found: " + id + ", So adding it in dependencies.");

                                            AppHelpers.logToConsole("Reference found: " + id + ", So adding it in dependencies.");
                                            // Only afoMap is consulted. An id missing from it,
                                            // because it was already carried by an earlier batch
                                            // or was never loaded, is logged and skipped.
                                            if (containsAfo(id))
                                                addAfoWithDependencies(afoMap.get(id), batch);
                                            else Logger.error("DataSyncExtractorHelper", "Reference AFO not available in 'afoHashMap'");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                break;

                            case "childrecords-widget":
                                // There is no inner try here: a value that is not a JSON array
                                // aborts the rest of this level, including the file collection
                                // below.
                                JSONArray valueArray = new JSONArray(value);
                                for (int k = 0; k < valueArray.length(); k++) {
                                    Logger.debug(TAG, "Child found: " + valueArray.optString(k) + ", So adding it in dependencies.");
                                    String id = valueArray.optString(k);
                                    if (containsAfo(id))
                                        addAfoWithDependencies(afoMap.get(id), batch);
                                    else Logger.error("DataSyncExtractorHelper", "Child AFO not available in 'afoHashMap'");
                                }
                                break;

                            case "subform-widget":
                                Logger.debug(TAG, "Subform found: Traversing it");
                                // Nested widgets resolve into the same batch, so their references
                                // also land before the record that owns the subform.
                                addDependencies(new JSONArray(value), batch);
                                break;
                        }
                }

                // Runs once per widget level, after that level's references, and hands the widgets
                // to DataSyncHelper together with the batch's sync result. Each nested subform
                // level makes its own call.
                DataSyncHelper.collectWidgetFiles(ffArray, batch.getSyncResult());
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Same widget walk as addDependencies, applied to a task's own form widgets. It differs only
     * in logging, and its subforms continue through addDependencies.
     */
    private static void addWidgetDependencies(JSONArray ffArray, SyncBatch batch) {
        if (ffArray != null)
            try {
                for (int i = 0; i < ffArray.length(); i++) {
                    JSONObject widget = ffArray.getJSONObject(i);
                    String type = widget.optString("type");
                    String subType = widget.optString("sub_type");
                    String value = widget.optString("value");

                    if (!CommonUtils.isBlank(value))
                        switch (type) {
                            case "choicelist-widget":
                                if ("reference_list".equals(subType))
                                    try {
                                        JSONArray childItemsArray = new JSONArray(value);
                                        for (int k = 0; k < childItemsArray.length(); k++) {
                                            JSONObject reference = childItemsArray.optJSONObject(k);
                                            String id = reference.optString("foid");

                                            AppHelpers.logToConsole("Reference found: " + id + ", So adding it in dependencies.");
                                            if (containsAfo(id))
                                                addAfoWithDependencies(afoMap.get(id), batch);
                                            else Logger.error("DataSyncExtractorHelper", "Reference AFO not available in 'afoHashMap'");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                break;

                            case "childrecords-widget":
                                JSONArray valueArray = new JSONArray(value);
                                for (int k = 0; k < valueArray.length(); k++) {
                                    Logger.debug(TAG, "Child found: " + valueArray.optString(k) + ", So adding it in dependencies.");
                                    String id = valueArray.optString(k);
                                    if (containsAfo(id))
                                        addAfoWithDependencies(afoMap.get(id), batch);
                                    else Logger.error("DataSyncExtractorHelper", "Child AFO not available in 'afoHashMap'");
                                }
                                break;

                            case "subform-widget":
                                Logger.debug(TAG, "Subform found: Traversing it");
                                addDependencies(new JSONArray(value), batch);
                                break;
                        }
                }

                DataSyncHelper.collectWidgetFiles(ffArray, batch.getSyncResult());
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * AFOs referenced by the widgets of the task's "tfo" are placed first. Then the task goes into
     * the stage payload and its "tid" into getFailedFiles, which buildBatches uses to remove the
     * task from taskMap.
     */
    private static void addTaskWithDependencies(JSONObject task, SyncBatch taskBatch) {
        try {
            addWidgetDependencies(task.optJSONObject("tfo").optJSONArray("ff"), taskBatch);
            taskBatch.getStagePayload().put(task);
            taskBatch.getFailedFiles().add(task.optString("tid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A repeated afoid replaces the stored object but keeps its first position in the
     * LinkedHashMap, while afoIds gets the id appended again.
     */
    private static void fillAfoMap(JSONArray afoArray, LinkedHashMap<String, JSONObject> map) {
        if (afoArray != null)
            for (int i = 0; i < afoArray.length(); i++) {
                String afoId = afoArray.optJSONObject(i).optString("afoid");
                map.put(afoId, afoArray.optJSONObject(i));
                afoIds.add(afoId);
            }
    }

    /**
     * Deleted drafts are only collected here. addLeftovers attaches them to a batch, and they
     * never resolve references.
     */
    private static void fillDeletedAfoMap(JSONArray deletedAfoArray, LinkedHashMap<String, JSONObject> map) {
        if (deletedAfoArray != null)
            for (int i = 0; i < deletedAfoArray.length(); i++) {
                JSONObject deletedAfo = deletedAfoArray.optJSONObject(i);
                map.put(deletedAfo.optString("afoid"), deletedAfo);
                Logger.error("Delete AFO", "Filling up deleted AFO id map: " + deletedAfo.optString("afoid"));
            }
    }

    /**
     * Rejected tasks are collected here and later placed in a batch's final payload by
     * addLeftovers; no references are resolved for them.
     */
    private static void fillRejectedTaskMap(JSONArray rejectedTaskArray) {
        if (rejectedTaskArray != null)
            for (int i = 0; i < rejectedTaskArray.length(); i++) {
                JSONObject rejectedTask = rejectedTaskArray.optJSONObject(i);
                rejectedTaskMap.put(rejectedTask.optString("tid"), rejectedTask);
                Logger.error("Rejected Task", "Filling up rejected task id map: " + rejectedTask.optString("tid"));
            }
    }

    /**
     * Tasks are keyed by "tid". The id appended to afoIds is the "tfo" object's "afoid", while
     * removeTfoAfos and markBatchError read "tfoid" from that same object.
     */
    private static void fillTaskMap(JSONArray taskArray, LinkedHashMap<String, JSONObject> map) {
        if (taskArray != null)
            for (int i = 0; i < taskArray.length(); i++) {
                JSONObject task = taskArray.optJSONObject(i);
                map.put(taskArray.optJSONObject(i).optString("tid"), task);
                String id = task.optJSONObject("tfo").optString("afoid");
                afoIds.add(id);
            }
    }

    /**
     * Flattens batches into id lists for reporting. The afoids of normal assets and of added and
     * updated drafts go into one list, deleted drafts into another, and task ids come from normal
     * tasks and from the final payload, where rejected tasks are stored.
     */
    public static SyncSummary summarize(List<SyncBatch> batches) {
        SyncSummary summary = new SyncSummary();

        for (SyncBatch batch : batches) {
            // ---------- Normal Assets ----------
            for (int i = 0; i < batch.getNormalAssets().length(); i++) {
                try {
                    JSONObject asset = batch.getNormalAssets().getJSONObject(i);
                    summary.getAfoIds().add(asset.optString("afoid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // ---------- Added Drafts ----------
            for (int i = 0; i < batch.getAddedAssetDrafts().length(); i++) {
                try {
                    JSONObject draft = batch.getAddedAssetDrafts().getJSONObject(i);
                    summary.getAfoIds().add(draft.optString("afoid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // ---------- Updated Drafts ----------
            for (int i = 0; i < batch.getUpdatedAssetDrafts().length(); i++) {
                try {
                    JSONObject draft = batch.getUpdatedAssetDrafts().getJSONObject(i);
                    summary.getAfoIds().add(draft.optString("afoid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // ---------- Deleted Assets ----------
            for (int i = 0; i < batch.getDeletedDrafts().length(); i++) {
                try {
                    JSONObject draft = batch.getDeletedDrafts().getJSONObject(i);
                    summary.getDeletedAfoIds().add(draft.optString("afoid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // ---------- Normal Tasks ----------
            for (int i = 0; i < batch.getNormalTasks().length(); i++) {
                try {
                    JSONObject task = batch.getNormalTasks().getJSONObject(i);
                    summary.getTaskIds().add(task.optString("tid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // ---------- Rejected Tasks (stored in finalPayload) ----------
            for (int i = 0; i < batch.getFinalPayload().length(); i++) {
                try {
                    JSONObject task = batch.getFinalPayload().getJSONObject(i);
                    Logger.error("Rejected Task", task.optString("tid"));
                    // Each rejected task adds both its "tid" and its "rtid", so one entry yields
                    // two ids; a missing "rtid" adds an empty string.
                    summary.getTaskIds().add(task.optString("tid"));
                    summary.getTaskIds().add(task.optString("rtid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // ---------- Results from merged syncResult ----------
            summary.getSyncResult().files.addAll(batch.getSyncResult().files);
        }

        return summary;
    }

    /**
     * Returns the static list itself, so callers see later fills and the emptying done by clear.
     */
    public static ArrayList<String> getAfoIds() {
        return afoIds;
    }

    /**
     * Moves every deleted draft into the batch in insertion order. Each entry is removed through
     * the iterator, so the map is empty afterwards.
     */
    private static void addDeletedDrafts(SyncBatch batch) {
        Iterator<Map.Entry<String, JSONObject>> iterator = deletedDraftMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JSONObject> entry = iterator.next();
            batch.getDeletedDrafts().put(entry.getValue());
            iterator.remove();
        }
    }

    // Rejected tasks and deleted drafts go into the first batch, or into a batch of their own if there is none.
    private static void addLeftovers() {
        if (rejectedTaskMap.size() > 0) {
            SyncBatch rejectedTaskBatch = new SyncBatch(SyncStage.REJECTED_TASKS);
            if (batches.size() > 0)
                addRejectedTasks(batches.get(0));
            else {
                addRejectedTasks(rejectedTaskBatch);
                batches.add(rejectedTaskBatch);
            }
        }

        // If there were no other batches, the rejected-task batch created above now counts. For
        // example, with no tasks or AFOs, two rejected tasks and one deleted draft yield a single
        // REJECTED_TASKS batch holding all three.
        if (deletedDraftMap.size() > 0) {
            SyncBatch deletedDraftBatch = new SyncBatch(SyncStage.DELETED_DRAFT);
            if (batches.size() > 0)
                addDeletedDrafts(batches.get(0));
            else {
                addDeletedDrafts(deletedDraftBatch);
                batches.add(deletedDraftBatch);
            }
        }
    }

    /**
     * Rejected tasks go into getFinalPayload, which summarize reads back as task ids. The iterator
     * removal leaves the map empty.
     */
    private static void addRejectedTasks(SyncBatch batch) {
        Iterator<Map.Entry<String, JSONObject>> iterator = rejectedTaskMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JSONObject> entry = iterator.next();
            batch.getFinalPayload().put(entry.getValue());
            iterator.remove();
        }
    }

    private static boolean containsAfo(String id) {
        return afoMap.containsKey(id);
    }

    /**
     * Seeds a batch from the first entry in insertion order without removing it; the caller
     * removes it afterwards using the ids the batch recorded.
     */
    private static SyncBatch pollBatchFromMap(LinkedHashMap<String, JSONObject> uploadMap, SyncStage stage) {
        Map.Entry<String, JSONObject> entry = uploadMap.entrySet().iterator().next();
        SyncBatch afoBatch = new SyncBatch(stage);
        try {
            addAfoWithDependencies(entry.getValue(), afoBatch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return afoBatch;
    }

    /**
     * The first remaining task seeds a NORMAL_TASK batch. buildBatches removes it afterwards
     * through getFailedFiles.
     */
    private static SyncBatch pollTaskBatch() {
        Map.Entry<String, JSONObject> entry = taskMap.entrySet().iterator().next();
        SyncBatch taskBatch = new SyncBatch(SyncStage.NORMAL_TASK);
        try {
            addTaskWithDependencies(entry.getValue(), taskBatch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskBatch;
    }

    /**
     * For each normal task in the batch, removes the "tfoid" of its "tfo" record from afoMap. A
     * missing key throws, which stops the remaining removals and is only logged.
     */
    private static void removeTfoAfos(SyncBatch taskBatch) {
        if (taskBatch.getNormalTasks() == null || taskBatch.getNormalTasks().length() == 0)
            return;

        try {
            for (int i = 0; i < taskBatch.getNormalTasks().length(); i++) {
                String tfoAfoId = taskBatch.getNormalTasks().getJSONObject(i).getJSONObject("tfo").getString("tfoid");
                afoMap.remove(tfoAfoId);
                Logger.debug(TAG, "Removing AFO as if its TFO as it is already in TFO: " + tfoAfoId);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "Failed Removing AFO from sync if its TFO");
            e.printStackTrace();
        }
    }

    /**
     * Stores toSync.title as the record title for the afoid of the last normal asset and for the
     * "tfoid" of the last normal task's "tfo", opening and closing a separate AndromedaDataManager
     * for each. Because dependencies are appended before the records that reference them, the last
     * asset is not referenced by any earlier asset in the array. The two updates are tried
     * separately, and the label is set to toSync.title only when an update runs; a null taskBatch
     * returns the item as constructed.
     */
    public static ChoiceItem markBatchError(SyncBatch taskBatch, FormSection toSync) {
        ChoiceItem choiceItem = new ChoiceItem();
        if (taskBatch != null) {
            try {
                JSONArray afoJsonArray = taskBatch.getNormalAssets();
                if (afoJsonArray.length() > 0) {
                    JSONObject parentAfo = afoJsonArray.optJSONObject(afoJsonArray.length() - 1);
                    AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
                    dataManager.initCacheHelper();
                    String foId = parentAfo.optString("afoid");
                    dataManager.setRecordTitle(foId, toSync.title);
                    choiceItem.label = toSync.title;
                    dataManager.close();

                    Logger.error("DataSync", "Parent AFO updated with error: " + toSync.title + " and afoId is: " + foId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray taskJsonArray = taskBatch.getNormalTasks();
                if (taskJsonArray.length() > 0) {
                    JSONObject lastTask = taskJsonArray.optJSONObject(taskJsonArray.length() - 1);

                    AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
                    dataManager.initCacheHelper();
                    String foId = lastTask.optJSONObject("tfo").optString("tfoid");

                    dataManager.setRecordTitle(foId, toSync.title);
                    choiceItem.label = toSync.title;
                    dataManager.close();

                    Logger.error("DataSync", "Parent TFO updated with error: " + toSync.title + " and tfoId is: " + foId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return choiceItem;
    }
}
