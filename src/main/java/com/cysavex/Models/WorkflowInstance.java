/*
 * Builds a workflow instance from a JSON object: its main asset form record, its task list, an
 * optional current task, a status, a child-to-parent map and a set of child form records. persist
 * writes all of these to the local database through AndromedaDataManager. createActionForm builds
 * a new ad hoc instance from a Trip and an ItemInfo, saving an asset form, a draft action form,
 * the instance row and one task, in that order. Database work here follows one pattern: create a
 * manager, call initCacheHelper, do the work, then close. The loaded flag, set only by the JSON
 * constructor, decides whether persist first clears each task's old local copy.
 */
package com.cysavex.Models;

import android.content.Context;
import android.util.Log;

import app.analytics.ActionLogger;
import app.analytics.AnalyticsTracker;
import app.base.ItemInfo;
import app.database.AndromedaDataManager;
import app.model.Trip;
import app.network.sync.DataSyncHelper;
import app.util.CommonUtils;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.cache.store.FormValueStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowInstance {
    private long recordId;
    /**
     * Every instance starts with a fresh UUID, and the JSON constructor replaces it with the
     * "wiid" value.
     */
    private String uniqueId = CommonUtils.generateUuid();
    private long taskId;
    private String instanceId;
    private String status;
    /**
     * cacheFormFields does nothing unless this is true.
     */
    private boolean loaded;
    private AssetFormObject formRecord;
    private TaskRecord taskRecord;
    private ArrayList<TaskRecord> tasks;
    /**
     * Child records built from the "fod" array; persist saves them.
     */
    private List<AssetFormObject> childRecords = new ArrayList<>();
    /**
     * Maps each child record's uid (the "to" value) to its parent's uid (the "from" value). The
     * constructor fills it from the "for" array and persist reads it.
     */
    private JSONObject transferMap = new JSONObject();

    public WorkflowInstance(JSONObject workflow) {
        loaded = false;

        try {
            // loaded is set before any parsing, so it is already true if a JSONException ends the
            // constructor early.
            loaded = true;
            // "tafo" and "tt" are read with getJSONObject and getJSONArray, so a missing key
            // throws JSONException. The rest of the constructor is then skipped, leaving tasks,
            // status and the form record unset.
            AssetFormObject assetFormObject = new AssetFormObject(workflow.getJSONObject("tafo"));
            ActionLogger.logWorkflow("WorkFlowInstance Constructor & WFIS is = " + workflow);
            ArrayList<TaskRecord> tasks = new ArrayList<>();
            JSONArray taskArray = workflow.getJSONArray("tt");
            // optString gives "" when "wiid" is missing, and that "" still replaces the generated
            // UUID.
            uniqueId = workflow.optString("wiid");
            for (int i = 0; i < taskArray.length(); i++) {
                tasks.add(new TaskRecord(taskArray.get(i)));
            }

            JSONObject wictRaw = workflow.optJSONObject("wict");
            // An empty "wict" object is treated like a missing one, so no current task is set and
            // taskId stays 0.
            if (wictRaw != null && wictRaw.length() == 0) {
                wictRaw = null;
            }
            if (wictRaw != null) {
                TaskRecord track = new TaskRecord(workflow.getJSONObject("wict"));
                setTaskId(track.getLocalId());
                setTaskRecord(track);
                track.getTaskForm().resetChildrenToDraft();

                // Fields are copied into the current task's form only when its result status is
                // null or "".
                if(track.getResultStatus() == null || (track.getResultStatus() != null &&  track.getResultStatus().equals(""))) {
                    AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
                    dm.initCacheHelper();

                    FormItem assetDef = dm.getFormItemByFormId(track.getFormId());
                    ActionLogger.logWorkflow("WorkFlowInstance Loading copy field");
                    ActionLogger.logWorkflow("WorkFlowInstance Copy Fields Task Tracking Asset Form Object: " + track.getTaskForm().getFieldValueJson());
                    ActionLogger.logWorkflow("WorkFlowInstance Copy Fields Task Tracking Asset Form Object copy fields: " + track.getTaskForm().getChildForms());
                    ActionLogger.logWorkflow("WorkFlowInstance Copy Fields into form id: " + assetDef.getFormId() + " Field json: " + assetDef.getFormFile());
                    Log.e("WorkF asset - ", track.getFormName());
                    AnalyticsTracker.getInstance().trackCopyFieldLoad(uniqueId, track.getTaskId(), track.getTaskForm().getChildForms());
                    // copyFields receives the task form's child forms and the form file of the
                    // FormItem found by the task's form id.
                    track.getTaskForm().copyFields(track.getTaskForm().getChildForms(),assetDef.getFormFile(),track.getTaskForm());
                    dm.close();
                }
            }
            setTasks(tasks);
            setInstanceId(assetFormObject.getUid());
            setFormRecord(assetFormObject);

            // "wis" is read with getInt: 0 gives IN_PROGRESS and any other number gives DONE.
            if (workflow.getInt("wis") == 0) {
                setStatus("IN_PROGRESS");
            } else {
                setStatus("DONE");
            }

            JSONArray linkage = workflow.optJSONArray("for");
            if (linkage != null) {
                for (int i = 0; i < linkage.length(); i++) {
                    JSONObject map = linkage.optJSONObject(i);
                    // If a later entry has the same "to" value as an earlier one, it replaces the
                    // earlier mapping.
                    transferMap.put(map.optString("to"), map.optString("from"));
                }
            }

            JSONArray foods = workflow.optJSONArray("fod");
            if (foods != null) {
                childRecords.clear();
                for (int i = 0; i < foods.length(); i++) {
                    JSONObject jsonObject = foods.getJSONObject(i);
                    AssetFormObject formRecord = new AssetFormObject();
                    // Each child is marked TEMP_CHILD_RECORD and takes its title, subtitle,
                    // picture, form id ("fid") and uid ("foid") from its JSON object.
                    formRecord.setStatus("TEMP_CHILD_RECORD");
                    formRecord.setTitle(jsonObject.optString("title"));
                    formRecord.setSubtitle(jsonObject.optString("subtitle"));
                    formRecord.setThumbnail(jsonObject.optString("picture"));
                    formRecord.setAssetFormId(jsonObject.optLong("fid"));
                    JSONObject locInfo = jsonObject.optJSONObject("location");
                    if (locInfo != null) {
                        // Each coordinate stays 0 when its string is missing or not a number,
                        // because NumberFormatException is caught. For example,
                        // {"lat":"12.5","long":""} gives latitude 12.5 and longitude 0.
                        double lat = 0D, lon = 0D;
                        try {
                            lat = Double.parseDouble(locInfo.optString("lat"));
                        } catch (NumberFormatException ne) {
                        }
                        try {
                            lon = Double.parseDouble(locInfo.optString("long"));
                        } catch (NumberFormatException ex) {
                        }
                        formRecord.setLatitude(lat);
                        formRecord.setLongitude(lon);
                    }
                    formRecord.setUid(jsonObject.optString("foid"));
                    childRecords.add(formRecord);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String createActionForm(Trip trip, ItemInfo item) {
        ActionLogger.logAdhocWorkflowCreate("Started - Asset form id: " + trip.getAssetFormId() + ", Action formId: " + item.getItemId());
        long formRecordId = 0;
        if (AssetFormObject.isStoredUid(trip.getUid())) {
            AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
            dm.initCacheHelper();
            AssetFormObject formObject = dm.getAssetFormObjectByUid(trip.getUid());
            dm.close();
            formRecordId = formObject.getId();

            ActionLogger.logAdhocWorkflowCreate("Asset object exists: " + trip.getUid());
        }

        AssetFormObject assetFormObject = new AssetFormObject();
        // formRecordId is still 0 when the trip uid is not stored, which selects the branch that
        // creates and saves a new record.
        if (formRecordId > 0) {
            assetFormObject.setId(formRecordId);
        } else {
            assetFormObject.setTitle(trip.getTitle());
            assetFormObject.setSubtitle(trip.getTitle());
            JSONArray fieldArray = new JSONArray();
            assetFormObject.setFieldValueJson(fieldArray.toString());
            assetFormObject.setStatus("SAVED");
            assetFormObject.setAssetFormId(trip.getAssetFormId());
            assetFormObject.setUid(trip.getUid());
            assetFormObject.save(Cysavex.getContext());
        }

        ActionLogger.logAdhocWorkflowCreate("Creating Action form object: " + item.getItemId());
        AssetFormObject formObject = new AssetFormObject();
        formObject.setAssetFormId(item.getItemId());
        formObject.setStatus("DRAFT");
        JSONArray fields = new JSONArray();
        formObject.setFieldValueJson(fields.toString());
        Date formDate = new Date();
        // rowVersion is set to the current time in milliseconds since the epoch.
        formObject.setRowVersion(formDate.getTime());
        // The form is saved before its uid is read for the log line and for the task's form name.
        formObject.save(Cysavex.getContext());
        ActionLogger.logAdhocWorkflowCreate("Action form object saved: " + formObject.getUid());

        ActionLogger.logAdhocWorkflowCreate("Copy field process started");
        formObject.copyFieldValues(formObject.getAssetFormId(), trip.getUid());
        ActionLogger.logAdhocWorkflowCreate("Copy field process Finished");

        WorkflowInstance object = new WorkflowInstance();
        object.setInstanceId(trip.getUid());
        object.setStatus("DRAFT");
        // saveRecord fills in the instance's recordId, which the task below uses as its parent
        // form id, so the instance is saved before the task.
        object.saveRecord();

        TaskRecord task = new TaskRecord();
        task.setTaskPriority("fill_form");
        task.setParentFormId(object.getRecordId());
        task.setFormName(formObject.getUid());
        task.setTaskForm(formObject);
        task.setAvatarUrl(item.getItemName());
        task.setFormId(formObject.getAssetFormId());
        task.setStatus("TODO");
        String now = CommonUtils.getUtcTimestamp();
        // One UTC timestamp is used for both the created date and the user data.
        task.setCreatedDate(now);
        task.setUserData(now);
        task.setTabName("Fieldbook");
        task.setSubtitle("adhoc");
        task.save(Cysavex.getContext());
        // The task's local id is read only after task.save, and the same id goes into the
        // current-task link.
        object.setTaskId(task.getLocalId());
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();

        dm.saveCurrentTaskLink(object.getRecordId(), object.getUniqueId(), task.getLocalId(), object.getStatus());
        dm.close();

        AnalyticsTracker.getInstance().trackAdhocTaskCreated(task.getTaskId(), String.valueOf(task.getFormId()));
        return task.getTaskId();
    }

    /**
     * Removes the previous local copy of a task before it is saved again. It finds the stored task
     * by task id and deletes its current-task link. If that task's form record exists, it reloads
     * the children and removes the form from the database. It then drops matching entries from the
     * form-value cache and deletes the files listed in the form's widget fields. If the field JSON
     * cannot be parsed, only a stack trace is printed, after the database and cache removal has
     * already happened.
     */
    private void cacheFormFields(Context context, TaskRecord track, AndromedaDataManager dm) {
        if (loaded) {
            TaskRecord currentTrack = dm.getTaskRecordByTaskId(track.getTaskId());
            if (currentTrack != null) {
                dm.deleteCurrentTaskLink(currentTrack.getLocalId());
                AssetFormObject formObject = dm.getAssetFormObjectByUid(currentTrack.getFormName());
                if (formObject != null) {
                    formObject.reloadChildren();
                    formObject.removeFromDatabase(context);
                    FormValueStore store = CacheFactory.getFormObjectCache();
                    store.removeMatching(formObject.getUid());
                    // The store from CacheFactory is released right after its matching entries are
                    // removed.
                    store.release();
                    DataSyncHelper.FileLists fileList = new DataSyncHelper.FileLists();
                    try {
                        JSONArray array = new JSONArray(formObject.getFieldValueJson());
                        DataSyncHelper.collectWidgetFiles(array, fileList);
                        DataSyncHelper.deleteFiles(fileList.files);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opens its own manager to read the record id stored for a unique id. persist calls this while
     * its own manager is still open.
     */
    public static long lookupRecordId(String uniqueId) {
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();
        long recordId = dm.getWorkflowInstanceId(uniqueId);
        dm.close();
        return recordId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public AssetFormObject getFormRecord() {
        return formRecord;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public TaskRecord getTaskRecord() {
        return taskRecord;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<TaskRecord> getTasks() {
        return tasks;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public WorkflowInstance() {
        loaded = false;
    }

    /**
     * Writes the instance row from the current fields and stores the returned id in recordId, so
     * later saves pass that id back.
     */
    public void saveRecord() {
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();
        recordId = dm.saveWorkflowInstance(recordId, uniqueId, taskId, instanceId, status);
        dm.close();
    }

    /**
     * Writes the whole instance with foreign keys disabled, in this order: the main form record
     * and its cached values, the instance row, the current task and its form, and each task in the
     * list after its old local copy is cleared. It then writes the current-task link and the child
     * records. At the end, foreign keys are enabled again with the key from disableForeignKeys.
     */
    public void persist(Context context) {
        AndromedaDataManager dm = new AndromedaDataManager(context);
        dm.initCacheHelper();
        String helperKey = dm.disableForeignKeys();
        AssetFormObject assetFormObject = getFormRecord();
        assetFormObject.save(context);
        assetFormObject.cacheValues();
        // recordId is replaced by the id stored for uniqueId before the row is saved, so any
        // earlier value in the field is not passed on.
        recordId = lookupRecordId(uniqueId);
        recordId = dm.saveWorkflowInstance(recordId, uniqueId, taskId, instanceId, status);
        if (getTaskRecord() != null) {
            // The current task takes the instance's record id as its parent before it is saved,
            // and taskId is read from it afterwards for the link written below.
            getTaskRecord().setParentFormId(recordId);
            getTaskRecord().save(context);
            setTaskId(getTaskRecord().getLocalId());
            getTaskRecord().getTaskForm().cacheValues();
        }
        FormItem item = dm.getFormItemByFormId(getFormRecord().getAssetFormId());
        // The form item is found by the main record's asset form id, and the badge count is raised
        // for that item's asset form id.
        dm.incrementAppBadgeCount(item.getAssetFormId());

        ArrayList<TaskRecord> trackList = getTasks();
        // Each task is linked to recordId, and its old stored copy is cleared through
        // cacheFormFields before it is saved. Any rejection form is saved along with its task.
        for (int i = 0; i < trackList.size(); i++) {
            TaskRecord task = trackList.get(i);
            task.setParentFormId(recordId);
            cacheFormFields(context, trackList.get(i), dm);
            task.save(context);
            task.getTaskForm().cacheValues();
            if (task.getRejectionForm() != null) {
                task.getRejectionForm().save(context);
                task.getRejectionForm().cacheValues();
            }
        }
        dm.saveCurrentTaskLink(recordId, uniqueId, getTaskId(), status);
        // Children are saved in two passes: first every child with no parent uid, then each child
        // with its parent uid, written with saveToDatabase. This way every child is stored before
        // any parent link is set.
        if (childRecords != null && !childRecords.isEmpty()) {
            for (AssetFormObject child : childRecords) {
                child.setParentUid(null);
                child.save(context);
            }
            for (AssetFormObject child : childRecords) {
                // The parent is looked up by the child's own uid, and a blank result becomes null.
                // For example, transferMap {"c2":"c1"} gives child c2 the parent c1 and leaves c1
                // with no parent.
                child.setParentUid(transferMap.optString(child.getUid(), null));
                if(CommonUtils.isBlank(child.getParentUid())) child.setParentUid(null);
                child.saveToDatabase(context);
            }
        }
        dm.close();
        dm.enableForeignKeys(helperKey);
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setFormRecord(AssetFormObject formRecord) {
        this.formRecord = formRecord;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setTaskRecord(TaskRecord taskRecord) {
        this.taskRecord = taskRecord;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTasks(ArrayList<TaskRecord> tasks) {
        this.tasks = tasks;
    }


}
