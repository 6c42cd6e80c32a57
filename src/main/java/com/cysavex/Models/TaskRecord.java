/*
 * Models one task with its form, status and display fields, parsed from a JSON object and
 * persisted through AndromedaDataManager. The JSON constructor maps short keys onto fields, turns
 * the numeric ts code into a status string, and attaches a rejection form when one is present.
 * save writes the task form first, then looks up an existing row by taskId to choose between
 * update and insert, and records the row id in localId. store removes the task form and the row.
 * Each database call opens its own manager and closes it before returning.
 */
package com.cysavex.Models;

import android.content.Context;

import app.analytics.AnalyticsTracker;
import app.database.AndromedaDataManager;
import app.util.CommonUtils;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskRecord implements Serializable {
    private String remarks;
    private String subtitle;
    private long formId;
    private long localId;
    private long parentFormId;
    private String formName;
    private String userData;
    private String taskName;
    private String status;
    private String draftNote;
    /**
     * Each instance starts with a freshly generated id. The JSON constructor replaces it with tid,
     * which becomes an empty string when tid is absent.
     */
    private String taskId = CommonUtils.generateUuid();
    private boolean internalRequest;
    private String tagTitle;
    private String createdDate;
    private String reportName;
    private int rejectionFormId;
    private int assignStatus;
    private String taskUrl;
    private String avatarUrl;
    private String taskDescription;
    /**
     * Starts as an empty string and is replaced only when a rejection form is attached.
     */
    private String rejectionFormName = "";
    private String resultStatus;
    private String trackingRef;
    private String trackingCode;
    /**
     * save and store call methods on taskForm directly, so a null task form throws. rejectionForm
     * stays null unless the JSON carries a non-empty rtfo.
     */
    private AssetFormObject taskForm, rejectionForm;
    private String taskPriority;
    private String tabName;

    public long getParentFormId() {
        return parentFormId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public String getRejectionFormName() {
        return rejectionFormName;
    }

    public String getTaskPriority() {
        return taskPriority;
    }

    /**
     * Returns false when status was never set, as when ts is 1 on a new record.
     */
    public boolean isDone(){

        return "DONE".equals(getStatus());
    }

    public boolean isInternalRequest() {
        return internalRequest;
    }

    public TaskRecord() {
    }

    public void save(Context context) {
        // The form is saved before the record row, so if saving the form throws, the task row is
        // neither inserted nor updated.
        getTaskForm().save(context);
        AndromedaDataManager db = new AndromedaDataManager(context);
        db.initCacheHelper();
        // An existing row keeps its id and is updated in place; otherwise the id returned by the
        // insert is stored, so localId is current after save.
        long _id = lookupLocalId(taskId);
        if (_id > 0L) {
            localId = _id;
            db.updateTaskRecord(this);
        } else {
            localId = db.insertTaskRecord(this);
        }
        db.close();
    }

    /**
     * Uses the application context from Cysavex rather than a caller context; a result of 0 or
     * less is treated by save as no row.
     */
    public static long lookupLocalId(String taskId) {
        AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
        db.initCacheHelper();
        long id = db.getTaskLocalId(taskId);
        db.close();
        return id;
    }

    /**
     * Opens a short-lived manager on the application context and returns whatever
     * getTaskGuidForRecord gives for this row id and field name.
     */
    public static String lookupFieldValue(long localId, String fieldName){
        AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
        db.initCacheHelper();
        String value = db.getTaskGuidForRecord(localId, fieldName);
        db.close();
        return value;
    }

    public TaskRecord(Object object) {
        // The argument must be a JSONObject; anything else throws ClassCastException before the
        // try block is reached.
        JSONObject jsonObject = (JSONObject) object;
        try {
            // ttfo, fid and ud are read with get calls and so are required. A missing one throws
            // into the catch, which leaves the fields set so far in place and the rest at their
            // defaults. Because ttfo and fid are read first, a missing one of them leaves even
            // taskId as the generated id.
            JSONObject taskFormObject = jsonObject.getJSONObject("ttfo");
            long taskFormId = jsonObject.getLong("fid");
            AssetFormObject taskForm = new AssetFormObject(taskFormObject, taskFormId);
            taskId = jsonObject.optString("tid");

            setTaskName(jsonObject.optString("tn"));
            setTaskUrl(jsonObject.optString("tu"));
            setTaskForm(taskForm);
            setFormName(taskForm.getUid());
            setFormId(jsonObject.getLong("fid"));
            setUserData(jsonObject.getString("ud"));
            setAvatarUrl(jsonObject.optString("tav"));
            setTaskPriority(jsonObject.optString("tp", "none"));
            setTaskDescription(jsonObject.optString("td"));

            setTabName(jsonObject.optString("tab"));
            setTrackingRef(jsonObject.optString("tr"));
            setTrackingCode(jsonObject.optString("trc", ""));
            setInternalRequest(jsonObject.optBoolean("itr"));
            setCreatedDate(jsonObject.optString("cd"));
            String resultStatus = jsonObject.optString("rst", "");
            // A literal text value of null, like a missing key, is stored as an empty string.
            setResultStatus(resultStatus.equals("null") ? "" : resultStatus);
            setReportName(jsonObject.optString("trn", ""));
            // The assign status defaults to 1 when tas is absent.
            setAssignStatus(jsonObject.optInt("tas", 1));

            int ts = jsonObject.optInt("ts");
            draftNote = "";
            setRejectionFormId(jsonObject.optInt("rejection_form", 0));

            switch (ts) {
                case 0:
                    status = "TODO";
                    break;
                case 1:
                    // status is left unchanged
                    break;
                case 2:
                    status = "DONE";
                    break;
                case 3:
                    status = "REJECT";
                    break;
                default:
                    status = "TODO";
                    break;
            }

            // This needs both the key and a non-empty object, and then getLong makes
            // rejection_form required. If rejection_form is missing, the call throws after every
            // other field is set, and rejectionForm stays null.
            if (jsonObject.has("rtfo") && !CommonUtils.isEmptyJsonObject(jsonObject.optString("rtfo"))) {
                JSONObject rejectionFormObject = jsonObject.optJSONObject("rtfo");
                long rejectionFormId = jsonObject.getLong("rejection_form");
                AssetFormObject rejectionForm = new AssetFormObject(rejectionFormObject, rejectionFormId);
                setRejectionForm(rejectionForm);
                setRejectionFormName(rejectionForm.getUid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setAssignStatus(int assignStatus) {
        this.assignStatus = assignStatus;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setInternalRequest(boolean internalRequest) {
        this.internalRequest = internalRequest;
    }

    public void setTrackingRef(String trackingRef) {
        this.trackingRef = trackingRef;
    }

    public void setTagTitle(String tagTitle) {
        this.tagTitle = tagTitle;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * Deletes rather than writes: the task form is removed from the database first, then this
     * record's row, and then a deletion event carrying the task id is tracked.
     */
    public void store(Context context) {
        AndromedaDataManager db = new AndromedaDataManager(context);
        db.initCacheHelper();
        getTaskForm().removeFromDatabase(context);
        db.deleteTaskRecord(this);
        AnalyticsTracker.getInstance().trackTaskDeleted(getTaskId());
        db.close();
    }

    public void setRejectionForm(AssetFormObject rejectionForm) {
        this.rejectionForm = rejectionForm;
    }

    public String getTabName() {
        return tabName;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setDraftNote(String draftNote) {
        this.draftNote = draftNote;
    }

    public int getAssignStatus() {
        return assignStatus;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setRejectionFormId(int rejectionFormId) {
        this.rejectionFormId = rejectionFormId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public String getTrackingRef() {
        return trackingRef;
    }

    /**
     * save always overwrites localId, so a value set here lasts only until the next save.
     */
    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getReportName() {
        return reportName;
    }

    /**
     * Any string is accepted, but isDone matches only the exact uppercase DONE.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public AssetFormObject getRejectionForm() {
        return rejectionForm;
    }

    public void setTaskForm(AssetFormObject taskForm) {
        this.taskForm = taskForm;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getDraftNote() {
        return draftNote;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setParentFormId(long parentFormId) {
        this.parentFormId = parentFormId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getRejectionFormId() {
        return rejectionFormId;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public long getFormId() {
        return formId;
    }

    public long getLocalId() {
        return localId;
    }

    public void setRejectionFormName(String rejectionFormName) {
        this.rejectionFormName = rejectionFormName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskPriority(String taskPriority) {
        this.taskPriority = taskPriority;
    }

    public String getStatus() {
        return status;
    }

    public AssetFormObject getTaskForm() {
        return taskForm;
    }

    public String getFormName() {
        return formName;
    }

    public String getUserData() {
        return userData;
    }

    public String getTaskUrl() {
        return taskUrl;
    }
}
