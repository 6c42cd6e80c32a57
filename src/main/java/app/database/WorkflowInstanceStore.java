/*
 * Stores and reads workflow instances in SQLite, tying each instance to its asset form object, its
 * current task and its other tasks. A caller builds the store with a DatabaseHelper and must call
 * open() before any other method, because every query goes through the database field that open()
 * fills. Write methods change WorkFlowInstanceTable directly. Read methods either run a joined
 * query and pass the cursor to parseWorkflowInstance, which builds one full WorkflowInstance, or
 * pass a query to getWorkflowThinObjects, which turns each row into a light PlaceRecord for lists.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.logging.Logger;

import java.util.ArrayList;

public class WorkflowInstanceStore {
    /**
     * Kept only to hand to each FormDao built while parsing, so that DAO works against the same
     * context.
     */
    private final Context context;
    /**
     * Log tag passed to Logger; it is the simple class name, so log lines read
     * "WorkflowInstanceStore".
     */
    private final String TAG = WorkflowInstanceStore.class.getSimpleName();
    /**
     * Null until open() runs; any query or write called before open() fails on this field.
     */
    private SQLiteDatabase database;
    /**
     * Shared helper: open() takes the writable database from it, and parseWorkflowInstance passes
     * it on to FormDao.
     */
    private AndromedaDataManager.DatabaseHelper dbHelper;

    /**
     * Only stores its arguments and opens nothing; call open() next, e.g. new
     * WorkflowInstanceStore(ctx, helper).open().
     */
    public WorkflowInstanceStore(Context context, AndromedaDataManager.DatabaseHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }

    /**
     * Expects a cursor whose columns carry the aliases built in getWorkflowByTaskGuid; an alias
     * missing from the query gives index -1 from getColumnIndex. The cursor is closed before this
     * returns, so callers must not use it again. An empty cursor yields an instance with default
     * fields, an empty task list and a blank asset form.
     */
    private WorkflowInstance parseWorkflowInstance(Cursor mCursor) {
        int WG_GUID_COL = mCursor.getColumnIndex("WGUID");
        int RT_GUID_COL = mCursor.getColumnIndex("TGUID");
        int RT_ID_COL = mCursor.getColumnIndex("WFIID");
        int CRT_COL = mCursor.getColumnIndex("WICT");
        int ASSET_FORM_COL = mCursor.getColumnIndex("AFO");
        int STATUS_COL = mCursor.getColumnIndex("WSTATUS");
        int AFROW_ID_COL = mCursor.getColumnIndex("AFO_ID");
        int AFO_ID_COL = mCursor.getColumnIndex("AFOID");
        int AFO_TITLE_COL = mCursor.getColumnIndex("AFOTITLE");
        int AF_ID_COL = mCursor.getColumnIndex("AFID");
        int AFO_SUBTITLE_COL = mCursor.getColumnIndex("AFOSUBTIT");
        int AFO_FIELD_JSON_COL = mCursor.getColumnIndex("AFOJSON");
        int AFO_LNG_COL = mCursor.getColumnIndex("LNG");
        int AFO_LAT_COL = mCursor.getColumnIndex("LAT");
        int AFOSTATUS_COL = mCursor.getColumnIndex("AFO_STATUS");
        int AFO_UDT_COL = mCursor.getColumnIndex("AFOUDT");

        int TASK_ROW_ID_COL = mCursor.getColumnIndex("TASKID");
        int TASK_NAME_COL = mCursor.getColumnIndex("TNAME");
        int TASK_USER_COL = mCursor.getColumnIndex("TUSER");
        int TASK_WORKFLOW_ID_COL = mCursor.getColumnIndex("TWID");
        int TASK_TRACKING_FORM_OBJ_ID_COL = mCursor.getColumnIndex("TRACKFORMOBJ");
        int TASK_UPDATED_DATE_COL = mCursor.getColumnIndex("TDATE");
        int TASK_FORM_RECORD_ID_COL = mCursor.getColumnIndex("TFORMID");
        int TASK_STATUS_COL = mCursor.getColumnIndex("TSTATUS");
        int TASK_ACTION_VERB_COL = mCursor.getColumnIndex("TRACKING_ACTION_VERB");
        int TASK_TYPE_COL = mCursor.getColumnIndex("TASK_TYPE");
        int TASK_DATA_JSON_COL = mCursor.getColumnIndex("TASK_DATA_JSON");
        int TASK_IS_INTERNAL_REQUEST = mCursor.getColumnIndex("IS_REJECTABLE");
        int TASK_DESCRIPTION = mCursor.getColumnIndex("TASK_DESCRIPTION");
        int assignedById_INDEX = mCursor.getColumnIndex("assignedById");
        int ASSIGNED_BY_INDEX = mCursor.getColumnIndex("assignedBy");
        int rejectedById_INDEX = mCursor.getColumnIndex("rejectedById");
        int REJECTED_BY_INDEX = mCursor.getColumnIndex("rejectedBy");
        int rejectedByName_INDEX = mCursor.getColumnIndex("rejectedByName");
        int REJECTION_COMMENTS_INDEX = mCursor.getColumnIndex("rejectionComments");
        int CREATED_DATE_INDEX = mCursor.getColumnIndex("createdDate");
        int CREATION_TYPE_INDEX = mCursor.getColumnIndex("creationType");

        int REJECTED_SOURCE_TASK_ID = mCursor.getColumnIndex("REJECTED_SOURCE_TASK_ID");
        int DRAFT_NOTE = mCursor.getColumnIndex("REJECTED_TASK_ID");
        int ASSIGNMENT_STATUS = mCursor.getColumnIndex("ASSIGNMENT_STATUS");
        int AFO_ICON_COL = mCursor.getColumnIndex("AFICON");
        int TASK_FORM_NAME_COL = mCursor.getColumnIndex("TFANME");
        int TFROW_ID_COL = mCursor.getColumnIndex("TFO_ID");
        int TFO_ID_COL = mCursor.getColumnIndex("TFOID");
        int TFO_TITLE_COL = mCursor.getColumnIndex("TFOTITLE");
        int TF_ID_COL = mCursor.getColumnIndex("TFID");
        int TFO_SUBTITLE_COL = mCursor.getColumnIndex("TFOSUBTIT");
        int TFO_FIELD_JSON_COL = mCursor.getColumnIndex("TFOJSON");
        int TFO_LNG_COL = mCursor.getColumnIndex("TFOLNG");
        int TFO_LAT_COL = mCursor.getColumnIndex("TFOLAT");
        int TFO_TO_ID_COL = mCursor.getColumnIndex("TFOTOID");
        WorkflowInstance workflowInstance = new WorkflowInstance();
        AssetFormObject assetForm = new AssetFormObject();
        // The instance's own asset form object is read from the first row
        if (mCursor.moveToFirst()) {
            // Only the first row supplies the instance's asset form, since every row of that query
            // joins the same W and AFO rows.
            assetForm.setId(mCursor.getLong(AFROW_ID_COL));
            assetForm.setUid(mCursor.getString(AFO_ID_COL));
            assetForm.setTitle(mCursor.getString(AFO_TITLE_COL));
            assetForm.setFieldValueJson(mCursor.getString(AFO_FIELD_JSON_COL));
            assetForm.setAssetFormId(mCursor.getLong(AF_ID_COL));
            assetForm.setStatus(mCursor.getString(AFOSTATUS_COL));
            assetForm.setSubtitle(mCursor.getString(AFO_SUBTITLE_COL));
            assetForm.setLongitude(mCursor.getDouble(AFO_LNG_COL));
            assetForm.setLatitude(mCursor.getDouble(AFO_LAT_COL));
            assetForm.setThumbnail(mCursor.getString(AFO_ICON_COL));
            try {
                // Long.parseLong throws NumberFormatException for a null or non-numeric time, so
                // that case leaves the row version unset and the rest of the row still loads.
                assetForm.setRowVersion(Long.parseLong(mCursor.getString(AFO_UDT_COL)));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            assetForm.reloadChildren();
        }
        TaskRecord taskRecord = null;
        ArrayList<TaskRecord> tasks = new ArrayList<>();
        // Rewinds to the first row, because the task loop must walk every row, the first included.
        mCursor.moveToFirst();
        while (mCursor.isAfterLast() == false) {
            taskRecord = new TaskRecord();
            AssetFormObject trackingAssetForm = new AssetFormObject();
            FormDao formDao = new FormDao(context, dbHelper);
            formDao.open();
            formDao.getForm(mCursor.getLong(TASK_FORM_RECORD_ID_COL));
            formDao.releaseResources();
            // Rewritten on each row; all rows share one instance, so the values from the last row
            // read are the ones kept.
            workflowInstance.setRecordId(mCursor.getLong(RT_ID_COL));
            workflowInstance.setUniqueId(mCursor.getString(WG_GUID_COL));
            workflowInstance.setTaskId(mCursor.getLong(CRT_COL));
            workflowInstance.setInstanceId(mCursor.getString(ASSET_FORM_COL));
            workflowInstance.setStatus(mCursor.getString(STATUS_COL));
            // TASKID is compared below with the instance's task id to find the current task, so it
            // must be read as the same long value.
            taskRecord.setLocalId(mCursor.getLong(TASK_ROW_ID_COL));
            taskRecord.setTaskId(mCursor.getString(RT_GUID_COL));
            taskRecord.setTaskName(mCursor.getString(TASK_FORM_NAME_COL));
            taskRecord.setTaskUrl(mCursor.getString(TASK_USER_COL));
            taskRecord.setParentFormId(mCursor.getLong(TASK_WORKFLOW_ID_COL));
            taskRecord.setFormName(mCursor.getString(TASK_TRACKING_FORM_OBJ_ID_COL));
            taskRecord.setStatus(mCursor.getString(TASK_STATUS_COL));
            taskRecord.setFormId(mCursor.getLong(TASK_FORM_RECORD_ID_COL));
            taskRecord.setUserData(mCursor.getString(TASK_UPDATED_DATE_COL));
            taskRecord.setAvatarUrl(mCursor.getString(TASK_ACTION_VERB_COL));
            // Only the stored value 1 counts as true; 0, 2 or a NULL column, which getInt reads as
            // 0, all give false.
            boolean isRequest = mCursor.getInt(TASK_IS_INTERNAL_REQUEST) == 1 ? true : false;
            taskRecord.setInternalRequest(isRequest);
            // Column values land in the setters used here; code reading TaskRecord must use the
            // matching getters, e.g. assignedById comes back through the remarks property.
            taskRecord.setRemarks(mCursor.getString(assignedById_INDEX));
            taskRecord.setTabName(mCursor.getString(ASSIGNED_BY_INDEX));
            taskRecord.setTagTitle(mCursor.getString(rejectedById_INDEX));
            taskRecord.setTrackingRef(mCursor.getString(REJECTED_BY_INDEX));
            taskRecord.setTrackingCode(mCursor.getString(REJECTION_COMMENTS_INDEX));
            taskRecord.setCreatedDate(mCursor.getString(CREATED_DATE_INDEX));
            taskRecord.setTaskDescription(mCursor.getString(TASK_DESCRIPTION));
            taskRecord.setSubtitle(mCursor.getString(CREATION_TYPE_INDEX));
            taskRecord.setResultStatus(mCursor.getString(REJECTED_SOURCE_TASK_ID));
            taskRecord.setDraftNote(mCursor.getString(DRAFT_NOTE));
            taskRecord.setReportName(mCursor.getString(rejectedByName_INDEX));
            taskRecord.setAssignStatus(mCursor.getInt(ASSIGNMENT_STATUS));
            // The tracking form is built from the TFO alias columns, so each task carries the form
            // object joined through its TRACKING_FORM_OBJECT_ID.
            trackingAssetForm.setId(mCursor.getLong(TFROW_ID_COL));
            trackingAssetForm.setUid(mCursor.getString(TFO_ID_COL));
            trackingAssetForm.setTitle(mCursor.getString(TFO_TITLE_COL));
            trackingAssetForm.setFieldValueJson(mCursor.getString(TFO_FIELD_JSON_COL));
            trackingAssetForm.setAssetFormId(mCursor.getLong(TF_ID_COL));
            trackingAssetForm.setSubtitle(mCursor.getString(TFO_SUBTITLE_COL));
            trackingAssetForm.setLongitude(mCursor.getDouble(TFO_LNG_COL));
            trackingAssetForm.setLatitude(mCursor.getDouble(TFO_LAT_COL));
            // Called after all fields are set, so the child objects are rebuilt from the field
            // JSON just stored.
            trackingAssetForm.reloadChildren();
            taskRecord.setTaskForm(trackingAssetForm);
            taskRecord.setTaskPriority(mCursor.getString(TASK_TYPE_COL));
            // The instance's current task is kept apart from its other tasks
            if (taskRecord.getLocalId() == workflowInstance.getTaskId())
                workflowInstance.setTaskRecord(taskRecord);
            else
                tasks.add(taskRecord);

            // Advancing is the only way the loop ends; isAfterLast turns true once the last row is
            // passed.
            mCursor.moveToNext();
        }
        // Example: rows with TASKID 7 and 9 and WICT 9 leave task 9 as the current task record and
        // only task 7 in this list, in createdDate order.
        workflowInstance.setTasks(tasks);
        workflowInstance.setFormRecord(assetForm);
        mCursor.close();
        return workflowInstance;
    }

    /**
     * Writes guid and object uid only; with CONFLICT_REPLACE a row that clashes on a unique key is
     * removed and replaced. Returns the new row id, or -1 if the insert fails.
     */
    public long insertWorkflowInstance(long recordId, String instanceTemplateGuid, String instanceObjUid) {
        ContentValues values = new ContentValues();
        values.put("guid", instanceTemplateGuid);
        values.put("ASSET_FORM_OBJECT_ID", instanceObjUid);
        return database.insertWithOnConflict("WorkFlowInstanceTable", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteWorkflowInstance(long recordId) {
        // The id is joined into the where text as a number; an id with no row deletes nothing, yet
        // the debug line is still logged.
        database.delete("WorkFlowInstanceTable", "WORKFLOW_INSTANCE_ID=" + recordId, null);
        Logger.debug(TAG, "WFI deleted from local db : " + recordId);
    }

    public void deleteWorkflowsByAppId(long appId) {
        // The query does not use appId; it removes every instance whose object belongs to a known form
        String q = "DELETE FROM WorkFlowInstanceTable WHERE WORKFLOW_INSTANCE_ID"
                + " IN (" + "SELECT WORKFLOW_INSTANCE_ID FROM WorkFlowInstanceTable as W  JOIN "
                + "AssetFormObjectsTable  JOIN formsTable  ON ( W.ASSET_FORM_OBJECT_ID="
                + "ASSET_FORM_OBJECT_UID AND ASSET_FORM_ID=FORM_ID)" + ")";
        Log.d(AndromedaDataManager.logTag, "deleteWorflowByAppId q = " + q);
        // rawQuery only compiles the statement; the DELETE runs when the cursor is first stepped,
        // so moveToNext must stay before close.
        Cursor c = database.rawQuery(q, null);
        c.moveToNext();
        c.close();
    }


    /**
     * Reads the instance table alone, with no join, so tasks and form records stay unset; an empty
     * table gives an empty list.
     */
    public ArrayList<WorkflowInstance> getAllWorkflowInstances() {
        String[] columns = new String[]{"WORKFLOW_INSTANCE_ID", "CURRENT_TASK_ID", "ASSET_FORM_OBJECT_ID", "KEY_STATUS",
                "guid"};
        Cursor mCursor = database.query("WorkFlowInstanceTable", columns, null, null, null,
                null, null);
        // Indexes are looked up once before the loop, since the column order is fixed for the
        // whole cursor.
        int WID_COL = mCursor.getColumnIndex("WORKFLOW_INSTANCE_ID");
        int TID_COL = mCursor.getColumnIndex("CURRENT_TASK_ID");
        int AFID_COL = mCursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
        int STATUS_COL = mCursor.getColumnIndex("KEY_STATUS");
        int GUID_COL = mCursor.getColumnIndex("guid");
        ArrayList<WorkflowInstance> instances = new ArrayList<>();
        mCursor.moveToFirst();
        while (mCursor.isAfterLast() == false) {
            WorkflowInstance workflowInstance = new WorkflowInstance();
            workflowInstance.setRecordId(mCursor.getInt(WID_COL));
            workflowInstance.setTaskId(mCursor.getInt(TID_COL));
            workflowInstance.setInstanceId(mCursor.getString(AFID_COL));
            workflowInstance.setStatus(mCursor.getString(STATUS_COL));
            workflowInstance.setUniqueId(mCursor.getString(GUID_COL));
            instances.add(workflowInstance);
            mCursor.moveToNext();
        }
        mCursor.close();
        return instances;
    }


    /**
     * Runs any query whose columns carry the aliases read below; selectionArgs must match the
     * query's ? markers in count and order. Each row becomes one PlaceRecord, with the cursor
     * closed before returning.
     */
    public ArrayList<PlaceRecord> getWorkflowThinObjects(String[] selectionArgs, String query) {
        Cursor mCursor = database.rawQuery(query, selectionArgs);
        int WG_GUID_COL = mCursor.getColumnIndex("WGUID");
        int RT_GUID_COL = mCursor.getColumnIndex("TGUID");

        int FORMID_COL = mCursor.getColumnIndex("FORMID");
        int ICON_COL = mCursor.getColumnIndex("ICON");
        int AFOTITLE_COL = mCursor.getColumnIndex("AFOTITLE");
        int AFOSUBTITLE_COL = mCursor.getColumnIndex("AFOSUBTITLE");
        int AFOLNG_COL = mCursor.getColumnIndex("AFOLNG");
        int AFOLAT_COL = mCursor.getColumnIndex("AFOLAT");
        int TORECORDID_COL = mCursor.getColumnIndex("WID");
        int TASK_ACTION_VERB_COL = mCursor.getColumnIndex("TAV");
        int TASK_TYPE_COL = mCursor.getColumnIndex("TASK_TYPE");
        int TASK_DESCRIPTION = mCursor.getColumnIndex("TASK_DESCRIPTION");
        int ASSIGNEDbyIdCOL = mCursor.getColumnIndex("assignedById");
        int ASSIGNED_BY_INDEX = mCursor.getColumnIndex("assignedBy");
        int rejectedById_INDEX = mCursor.getColumnIndex("rejectedById");
        int REJECTED_BY_INDEX = mCursor.getColumnIndex("rejectedBy");
        int REJECTION_COMMENTS_INDEX = mCursor.getColumnIndex("rejectionComments");
        int CREATED_DATE_INDEX = mCursor.getColumnIndex("createdDate");
        int CREATION_TYPE_INDEX = mCursor.getColumnIndex("creationType");

        int rejectedByName_INDEX = mCursor.getColumnIndex("rejectedByName");
        int ASSIGNMENT_STATUS = mCursor.getColumnIndex("ASSIGNMENT_STATUS");
        int TASK_STATUS_COL = mCursor.getColumnIndex("taskStatus");
        ArrayList<PlaceRecord> taskRecords = new ArrayList<>();
        mCursor.moveToFirst();
        while (mCursor.isAfterLast() == false) {
            PlaceRecord placeRecord = new PlaceRecord();
            placeRecord.setAddress(mCursor.getString(AFOTITLE_COL));
            // The title is written to logcat only while the Cysavex.logCat flag is on.
            if (Cysavex.logCat) {
                Log.d(AndromedaDataManager.logTag, "getWFIsAsThinObjects AFOTITLE");
                Log.d(AndromedaDataManager.logTag, mCursor.getString(AFOTITLE_COL));
            }
            placeRecord.setArea(mCursor.getString(AFOSUBTITLE_COL));
            // Each alias is stored through the setter shown here, so screens reading these records
            // must use the matching getters.
            placeRecord.setLongitude(mCursor.getDouble(AFOLAT_COL));
            placeRecord.setAltitude((mCursor.getDouble(AFOLNG_COL)));
            placeRecord.setPhotoUrl(mCursor.getString(ICON_COL));
            placeRecord.setTitle(mCursor.getString(WG_GUID_COL));
            placeRecord.setTimestamp(mCursor.getInt(FORMID_COL));
            placeRecord.setPhone(mCursor.getString(TASK_ACTION_VERB_COL));
            // Set to true for every record built here.
            placeRecord.setSyncFlag(true);
            placeRecord.setWebsite(mCursor.getString(RT_GUID_COL));
            placeRecord.setEmail(mCursor.getString(TASK_TYPE_COL));
            placeRecord.setCategory(mCursor.getString(ASSIGNED_BY_INDEX));
            placeRecord.setComment(mCursor.getString(REJECTED_BY_INDEX));
            placeRecord.setTag(mCursor.getString(rejectedByName_INDEX));
            placeRecord.setLabel(mCursor.getString(CREATED_DATE_INDEX));
            placeRecord.setPostcode(mCursor.getString(TASK_DESCRIPTION));
            placeRecord.setContactName(mCursor.getString(CREATION_TYPE_INDEX));
            // ASSIGNMENT_STATUS is read as an int; a NULL column reads as 0.
            placeRecord.setSequence(mCursor.getInt(ASSIGNMENT_STATUS));
            placeRecord.setFileUrl(mCursor.getString(TASK_STATUS_COL));
            taskRecords.add(placeRecord);
            mCursor.moveToNext();
        }
        mCursor.close();
        return taskRecords;
    }


    /**
     * A selectedApp of 0 drops the form filter, and an empty status drops the status filter.
     * Status must not be null, since equals is called on it. The title is wrapped in % signs, so
     * any % or _ inside it also acts as a wildcard.
     */
    public ArrayList<PlaceRecord> getWorkflowObjectsByTitle(int selectedApp, String title, String status) {
        String whereFormId = "FO.ASSET_FORM_OBJECT_TITLE LIKE ?";
        int selectedForm = selectedApp;
        // The left join on TaskTable RT fills rejectedByName from the task named in
        // REJECTED_SOURCE_TASK_ID; a task without one still appears, with that column NULL.
        String includeQuery = "SELECT T.guid as TGUID, W.guid as WGUID, FO.ASSET_FORM_OBJECT_UID as FORMID,F.KEY_ICON as ICON,FO.ASSET_FORM_OBJECT_TITLE as AFOTITLE,FO.ASSET_FORM_OBJECT_SUBTITLE as AFOSUBTITLE ,FO.KEY_LONGITUDE as AFOLNG,FO.ASSET_FORM_OBJECT_FIELD_JSON as AFOLAT, W.WORKFLOW_INSTANCE_ID as WID, TF.FORM_ID as TFID, TF.FORM_NAME as TFNAME, T.TRACKING_ACTION_VERB as TAV, T.TASK_TYPE as TASK_TYPE, T.TASK_DESCRIPTION, T.assignedById,  T.assignedBy,  T.rejectedById,  T.rejectedBy,  T.rejectionComments ,  T.createdDate,  T.UPDATED_DATE,  T.creationType,  T.ASSIGNMENT_STATUS,  RT.rejectedByName,  T.KEY_STATUS as taskStatus FROM "
                + "AssetFormObjectsTable FO, formsTable F, WorkFlowInstanceTable W, "
                + "WorkflowCurrentTaskMapHandler WTM, formsTable TF, TaskTable T left join TaskTable RT ON T.REJECTED_SOURCE_TASK_ID = RT.guid  WHERE "
                + "F.FORM_ID = FO.ASSET_FORM_ID AND W.ASSET_FORM_OBJECT_ID = FO.ASSET_FORM_OBJECT_UID AND "
                + whereFormId + " AND WTM.taskid = T.TASK_ID AND W.WORKFLOW_INSTANCE_ID = WTM.workflowinstanceid AND T.FORM_ID = TF.FORM_ID";
        if (selectedForm != 0) {
            // The form id goes into the SQL as a number, so no extra argument is added for it.
            includeQuery = includeQuery + " AND FO.ASSET_FORM_ID = " + selectedForm;
        }
        String[] titles;
        if (!status.equals("")) {
            // Appended after the title placeholder, so the argument array puts the title pattern
            // first and the status second.
            includeQuery = includeQuery + " AND T.key_status = ?";
            // Example: title "pump" and status "OPEN" give arguments {"%pump%", "OPEN"}.
            titles = new String[]{"%" + title + "%", status};
        } else {
            titles = new String[]{"%" + title + "%"};
        }
        return getWorkflowThinObjects(titles, includeQuery);
    }

    /**
     * Here selectedForm filters on the task's form (T.FORM_ID), not on the asset form; 0 leaves
     * out that filter. No status filter exists, so the argument array holds only the title
     * pattern.
     */
    public ArrayList<PlaceRecord> getWorkflowObjectsByForm(int selectedForm, String title) {
        String whereFormId = "FO.ASSET_FORM_OBJECT_TITLE LIKE ?";
        String includeQuery = "";
        if (selectedForm != 0) {
            // Unlike the title search, this query has no join on a source task, so rejectedByName
            // and the other unqualified columns are taken from whichever joined table holds them.
            includeQuery = "SELECT T.guid as TGUID, W.guid as WGUID, FO.ASSET_FORM_OBJECT_UID as FORMID,F.KEY_ICON as ICON,FO.ASSET_FORM_OBJECT_TITLE as AFOTITLE,FO.ASSET_FORM_OBJECT_SUBTITLE as AFOSUBTITLE ,FO.KEY_LONGITUDE as AFOLNG,FO.ASSET_FORM_OBJECT_FIELD_JSON as AFOLAT, W.WORKFLOW_INSTANCE_ID as WID, TF.FORM_ID as TFID, TF.FORM_NAME as TFNAME,TRACKING_ACTION_VERB as TAV,TASK_TYPE as TASK_TYPE, TASK_DESCRIPTION, assignedById, assignedBy,  rejectedById,  rejectedBy,  rejectedByName,  rejectionComments ,  createdDate,  UPDATED_DATE,  creationType,  ASSIGNMENT_STATUS,  T.KEY_STATUS as taskStatus FROM "
                    + "AssetFormObjectsTable FO, formsTable F, WorkFlowInstanceTable W, "
                    + "WorkflowCurrentTaskMapHandler WTM, formsTable TF, TaskTable T  WHERE "
                    + "F.FORM_ID = FO.ASSET_FORM_ID AND W.ASSET_FORM_OBJECT_ID = FO.ASSET_FORM_OBJECT_UID AND "
                    + whereFormId + " AND WTM.taskid = T.TASK_ID AND W.WORKFLOW_INSTANCE_ID = WTM.workflowinstanceid AND T.FORM_ID = TF.FORM_ID AND T.FORM_ID = " + selectedForm;

        } else {
            includeQuery = "SELECT T.guid as TGUID, W.guid as WGUID, FO.ASSET_FORM_OBJECT_UID as FORMID,F.KEY_ICON as ICON,FO.ASSET_FORM_OBJECT_TITLE as AFOTITLE,FO.ASSET_FORM_OBJECT_SUBTITLE as AFOSUBTITLE ,FO.KEY_LONGITUDE as AFOLNG,FO.ASSET_FORM_OBJECT_FIELD_JSON as AFOLAT, W.WORKFLOW_INSTANCE_ID as WID, TF.FORM_ID as TFID, TF.FORM_NAME as TFNAME,TRACKING_ACTION_VERB as TAV,TASK_TYPE as TASK_TYPE, TASK_DESCRIPTION, assignedById, assignedBy,  rejectedById,  rejectedBy,  rejectedByName,  rejectionComments ,  createdDate,  UPDATED_DATE,  creationType,  ASSIGNMENT_STATUS,  T.KEY_STATUS as taskStatus FROM "
                    + "AssetFormObjectsTable FO, formsTable F, WorkFlowInstanceTable W, "
                    + "WorkflowCurrentTaskMapHandler WTM, formsTable TF, TaskTable T  WHERE "
                    + "F.FORM_ID = FO.ASSET_FORM_ID AND W.ASSET_FORM_OBJECT_ID = FO.ASSET_FORM_OBJECT_UID AND "
                    + whereFormId + " AND WTM.taskid = T.TASK_ID AND W.WORKFLOW_INSTANCE_ID = WTM.workflowinstanceid AND T.FORM_ID = TF.FORM_ID";
        }

        // One argument matches the single LIKE placeholder present in both query forms.
        String[] titles = new String[1];
        titles[0] = "%" + title + "%";
        return getWorkflowThinObjects(titles, includeQuery);
    }


    /**
     * The subquery turns the task guid into its TASK_ID, finds the instance whose current task it
     * is through WorkflowCurrentTaskMapHandler, then returns one row per task of that instance. A
     * guid that matches no current task gives no rows, and parseWorkflowInstance then returns an
     * empty instance.
     */
    public WorkflowInstance getWorkflowByTaskGuid(String recordId) {
        String WhereTaskId = " WTM.taskid = (SELECT TASK_ID from TaskTable where guid = ?) ";
        // The aliases here must match the names parseWorkflowInstance looks up; renaming one on
        // only one side leaves that field unread.
        String CommonSql = "SELECT T.guid as TGUID, W.guid as WGUID "
                + ",W.WORKFLOW_INSTANCE_ID as WFIID"
                + ",WTM.taskid as WICT "
                + ", W.ASSET_FORM_OBJECT_ID as AFO "
                + ",WTM.status as WSTATUS"
                + ", AFO.ASSET_FORM_OBJECT_ID as AFO_ID,AFO.ASSET_FORM_OBJECT_UID as AFOID"
                + ",AFO.FIELD_VALUE_JSON as AFOJSON"
                + ",AFO.ASSET_FORM_ID as AFID"
                + ",AFO.ASSET_FORM_OBJECT_TITLE as AFOTITLE"
                + ",AFO.ASSET_FORM_OBJECT_SUBTITLE as AFOSUBTIT"
                + ",AFO.KEY_LONGITUDE as LNG"
                + ",AFO.ASSET_FORM_OBJECT_FIELD_JSON as LAT "
                + ",AFO.KEY_STATUS as AFO_STATUS "
                + ",AFO.UPATED_TIME as AFOUDT"
                + ", T.TASK_ID as TASKID"
                + ",T.NAME as TNAME"
                + ",T.USER as TUSER"
                + ", T.WORKFLOW_INSTANCE as TWID"
                + ", T.TRACKING_FORM_OBJECT_ID as TRACKFORMOBJ"
                + ",T.KEY_STATUS as TSTATUS"
                + ",T.FORM_ID as TFORMID"
                + ",T.UPDATED_DATE as TDATE"
                + ",TFO.ASSET_FORM_OBJECT_ID as TFO_ID, TFO.ASSET_FORM_OBJECT_UID as TFOID"
                + ",TFO.FIELD_VALUE_JSON as TFOJSON"
                + ",TFO.ASSET_FORM_ID as TFID "
                + ",TFO.ASSET_FORM_OBJECT_TITLE as TFOTITLE,TFO.ASSET_FORM_OBJECT_SUBTITLE as TFOSUBTIT"
                + ",TFO.KEY_LONGITUDE as TFOLNG,TFO.ASSET_FORM_OBJECT_FIELD_JSON as TFOLAT,TRACKING_ACTION_VERB, TASK_TYPE,IS_REJECTABLE,TASK_DESCRIPTION , assignedById, assignedBy,  rejectedById,  rejectedBy,  rejectionComments ,  createdDate, creationType, REJECTED_SOURCE_TASK_ID, REJECTED_TASK_ID, rejectedByName, ASSIGNMENT_STATUS,  AF.KEY_ICON as AFICON, "
                + " TF.FORM_NAME as TFANME "
                + "FROM "
                + "WorkFlowInstanceTable W, "
                + "WorkflowCurrentTaskMapHandler WTM, "
                + "AssetFormObjectsTable AFO," + " " + "TaskTable T" + " , " + "AssetFormObjectsTable TFO, " + "formsTable AF, " + "formsTable TF "
                + "WHERE " + WhereTaskId +
                " AND W.guid= WTM.workflowinstance_guid AND AFO.ASSET_FORM_OBJECT_UID = W.ASSET_FORM_OBJECT_ID AND " +
                "T.WORKFLOW_INSTANCE IN(WTM.workflowinstanceid ) " + "AND TFO.ASSET_FORM_OBJECT_UID = T.TRACKING_FORM_OBJECT_ID AND  AF.FORM_ID = AFO.ASSET_FORM_ID AND" +
                "  TF.FORM_ID = TFO.ASSET_FORM_ID order by T.createdDate";
        // parseWorkflowInstance closes the cursor, so nothing else needs to release it here.
        return parseWorkflowInstance(database.rawQuery(CommonSql, new String[]{recordId}));
    }


    /**
     * Returns 0 when no row has this guid; if several rows share it, the last one read wins.
     */
    public long getWorkflowInstanceId(String uid) {
        String[] columns = new String[]{"WORKFLOW_INSTANCE_ID", "guid"};
        Cursor mCursor = database.query("WorkFlowInstanceTable", columns,
                "guid=?", new String[]{uid}, null, null,
                null, null);
        int WID_COL = mCursor.getColumnIndex("WORKFLOW_INSTANCE_ID");
        long resourceId = 0;
        while (mCursor.moveToNext()) {
            resourceId = mCursor.getLong(WID_COL);
        }
        mCursor.close();
        return resourceId;
    }

    public boolean hasWorkflowForTask(String taskId) {
        // Uses the same task guid lookup and joins as getWorkflowByTaskGuid, without the form
        // tables, so it reports whether that query would find any task rows.
        String WhereTaskId = " WTM.taskid = (SELECT TASK_ID from TaskTable where guid = ?) ";
        String CommonSql = "SELECT T.guid FROM "
                + "WorkFlowInstanceTable W, "
                + "WorkflowCurrentTaskMapHandler WTM, "
                + "AssetFormObjectsTable AFO," + " " + "TaskTable T" + " , " + "AssetFormObjectsTable TFO "
                + "WHERE " + WhereTaskId +
                " AND W.guid= WTM.workflowinstance_guid AND AFO.ASSET_FORM_OBJECT_UID = W.ASSET_FORM_OBJECT_ID AND " +
                "T.WORKFLOW_INSTANCE IN(WTM.workflowinstanceid ) " + "AND TFO.ASSET_FORM_OBJECT_UID = T.TRACKING_FORM_OBJECT_ID order by T.createdDate";
        Cursor c = database.rawQuery(CommonSql, new String[]{taskId});
        // getCount runs the query and counts every matching row; only whether the count is above
        // zero matters.
        boolean result = c.getCount() > 0;
        c.close();
        return result;
    }

    public WorkflowInstanceStore open() {
        // Must run before any other method, because every query and write uses the database stored
        // here; returning this lets the call chain after the constructor.
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void updateWorkflowInstance(long rowId, String instanceTemplateGuid, String instanceObjUid) {
        ContentValues values = new ContentValues();
        // The id is written back with its own value, so the row keeps its key while the guid and
        // object uid change.
        values.put("WORKFLOW_INSTANCE_ID", rowId);
        values.put("guid", instanceTemplateGuid);
        values.put("ASSET_FORM_OBJECT_ID", instanceObjUid);
        // The id goes into the where text as a number; if no row has it, nothing changes and no
        // error comes back, since the updated count is not returned.
        database.update("WorkFlowInstanceTable", values, "WORKFLOW_INSTANCE_ID=" + rowId,
                null);
    }

    public void release() {
    }

}
