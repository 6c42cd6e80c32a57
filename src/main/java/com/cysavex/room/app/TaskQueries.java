/*
 * Reads and writes workflow-instance rows and runs the task searches over asset form objects.
 * Every call goes through the WorkFlowInstanceDao of the AndromedaDB the caller passes in, plus
 * the TaskDao when rejection forms are looked up. The save, update, delete and lookup helpers hand
 * their arguments straight to the DAO. The four search methods each build one SQL join over asset
 * form objects, forms, workflow instances, the current-task map and tasks, add optional filters,
 * bind the search text and status as parameters, and send the cursor to readAssetTasks, which
 * flattens each row into a PlaceRecord. getWorkflowTask sends its cursor to readWorkflowTask,
 * which builds one WorkflowInstance with its asset form object and task records, and each reader
 * closes the cursor it is given.
 */
package com.cysavex.room.app;

import android.database.Cursor;

import androidx.room.util.StringUtil;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.dao.TaskDao;
import com.cysavex.room.dao.WorkFlowInstanceDao;

import app.util.AppHelpers;
import app.logging.Logger;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers that take the database as an argument, so the class keeps no state
 * between calls.
 */
public class TaskQueries {

    /**
     * Hands the whole list to the DAO in a single insertAll call.
     */
    public static void saveTasks(List<WorkflowInstance> list, AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        dao.insertAll(list);
    }

    /**
     * Builds a fresh WorkflowInstance from the three values and picks the write by rowId: a
     * positive rowId is taken as an existing row and goes to update, while zero or a negative
     * value goes to insert. For example, rowId 12 updates and rowId 0 inserts. The long that comes
     * back is passed on just as the chosen DAO call returns it.
     */
    public static long saveTask(long rowId, String uid, String afid, AndromedaDB db) {
        long id;
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        WorkflowInstance task = new WorkflowInstance();
        task.setTaskId(rowId);
        task.setUniqueId(uid);
        task.setInstanceId(afid);

        if (rowId > 0)
        {
            id = dao.update(task);
        }
        else
        {
            id = dao.insert(task);
        }
        return id;
    }

    public static void deleteTask(long id, AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        dao.deleteById(id);
    }

    public static void deleteAllTasks(long id, AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        dao.deleteAll();
    }

    /**
     * Passes the row id with both new identifiers to one DAO update, uid before guid.
     */
    public static void updateTask(long dbId, String uid, String guid, AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        dao.updateGuiAndAssetForId(dbId, uid, guid);
    }

    /**
     * Maps each row of a search cursor to a PlaceRecord, putting task fields into its
     * general-purpose setters as the trailing comments show. Column indexes are looked up once, by
     * alias, before the loop. Every alias read below must be present in the cursor, because
     * getColumnIndex gives -1 for a missing column and reading at -1 fails. The cursor is used up
     * and closed here, so callers must not touch it afterwards.
     */
    public static ArrayList<PlaceRecord> readAssetTasks(Cursor cursor) {
        int tsUI = cursor.getColumnIndex("WGUID");
        int tfnameUI = cursor.getColumnIndex("TGUID");
        int taskFormUI = cursor.getColumnIndex("FORMID");
        int iconUI = cursor.getColumnIndex("ICON");
        int nameUI = cursor.getColumnIndex("AFOTITLE");
        int categoryUI = cursor.getColumnIndex("AFOSUBTITLE");
        int customTitle = cursor.getColumnIndex("asset_custom_title");
        int customSubTitle = cursor.getColumnIndex("asset_custom_subtitle");
        int transCustomTitle = cursor.getColumnIndex("TFO_CUSTOM_TITLE");
        int transCustomSubTitle = cursor.getColumnIndex("TFO_CUSTOM_SUBTITLE");
        int lngUI = cursor.getColumnIndex("AFOLNG");
        int latUI = cursor.getColumnIndex("AFOLAT");
        int udtUI = cursor.getColumnIndex("AFOLUDT");
        int workflowIdUI = cursor.getColumnIndex("WID");
        int numberUI = cursor.getColumnIndex("TAV");
        int tgluidUI = cursor.getColumnIndex("TASK_TYPE");
        int taskDescriptionUI = cursor.getColumnIndex("task_description");
        int assignedByIdUI = cursor.getColumnIndex("assigned_by_id");
        int assignedByUI = cursor.getColumnIndex("assigned_by");
        int rejectedByIdUI = cursor.getColumnIndex("rejected_by_id");
        int rejectedByUI = cursor.getColumnIndex("rejected_by");
        int rejectionCommentsUI = cursor.getColumnIndex("rejection_comments");
        int createdDateUI = cursor.getColumnIndex("created_date");
        int creationTypeUI = cursor.getColumnIndex("creation_type");
        int rejectedByNameUI = cursor.getColumnIndex("rejected_by_name");
        int assignmentStatusUI = cursor.getColumnIndex("assignment_status");
        int taskStatusUI = cursor.getColumnIndex("taskStatus");
        int rejectionFormIdUI = cursor.getColumnIndex("rejection_form_id");
        int rejectionFormObjectIdUI = cursor.getColumnIndex("rejection_form_object_id");
        int assetErrorUI = cursor.getColumnIndex("asset_error");

        ArrayList<PlaceRecord> list = new ArrayList<>();

        // On an empty cursor moveToFirst leaves the position after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            PlaceRecord record = new PlaceRecord();

            record.setAddress(cursor.getString(nameUI)); //asset form object title
            record.setArea(cursor.getString(categoryUI));

            // Both custom-title columns are logged at error level for every row, and the same two
            // columns are read again just below.
            Logger.error("CustomTitleSubtitle","Title = " + cursor.getString(transCustomTitle));
            Logger.error("CustomTitleSubtitle","Subtitle = " +cursor.getString(transCustomSubTitle));

            record.setRegion(cursor.getString(transCustomTitle)); //custom title
            record.setCountry(cursor.getString(transCustomSubTitle)); //custom subtitle
            // As in the SQLite store and the web list, longitude holds the latitude and altitude the
            // longitude; ItemDistanceComparator reads them there.
            record.setLongitude(cursor.getDouble(latUI));
            // The last-updated date time column is kept as text in code.
            record.setCode(cursor.getString(udtUI));

            record.setAltitude(cursor.getDouble(lngUI));
            record.setPhotoUrl(cursor.getString(iconUI));

            record.setTitle(cursor.getString(tsUI)); //wguid
            // The form object uid is read with getInt, so it is stored as a number in timestamp.
            record.setTimestamp(cursor.getInt(taskFormUI)); //asset form object uid
            record.setPhone(cursor.getString(numberUI));
            // Every record from this reader is marked as synced, whatever the row holds.
            record.setSyncFlag(true);
            record.setWebsite(cursor.getString(tfnameUI)); // task guid
            record.setEmail(cursor.getString(tgluidUI)); //task type
            record.setCategory(cursor.getString(assignedByUI)); //assigned by
            record.setComment(cursor.getString(rejectedByUI)); //rejected_by
            record.setTag(cursor.getString(rejectedByNameUI)); //rejected_by_name
            record.setLabel(cursor.getString(createdDateUI)); //created_date
            record.setPostcode(cursor.getString(taskDescriptionUI)); //task_description
            record.setContactName(cursor.getString(creationTypeUI)); //creation_type
            // assignment_status and rejection_form_id below are read with getInt, so these two are
            // kept as numbers while the other task columns stay as strings.
            record.setSequence(cursor.getInt(assignmentStatusUI)); //assignment_status
            record.setFileUrl(cursor.getString(taskStatusUI)); //taskStatus
            record.setOrderIndex(cursor.getInt(rejectionFormIdUI)); //rejection_form_id

            record.setNoteText(cursor.getString(rejectionFormObjectIdUI)); //rejection_form_object_id
            record.setReference(cursor.getString(assetErrorUI)); //asset_error

            list.add(record);

            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Finds tasks whose asset form object title or custom title contains searchText, optionally
     * narrowed to one asset form and one task status. An assetUID of 0 means all asset forms, and
     * an empty taskStatus means all statuses. taskStatus must not be null, because equals is
     * called on it.
     */
    public static ArrayList<PlaceRecord> searchAssetTasksByAssetForm(int assetUID , String searchText , String taskStatus , AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        // FO is the asset form object the workflow instance points to, and TFO is the object the
        // task tracks; TFO's custom title and subtitle end up in region and country. The
        // correlated subquery takes asset_error from that tracked object. The left join on RT
        // supplies rejected_by_name from the task named in rejected_source_task_id and leaves it
        // null when there is none. Tasks come back only when linked to the instance through
        // WorkflowCurrentTaskMapHandler.
        String query = "SELECT T.gui as TGUID, W.wfi_gui as WGUID, FO.asset_form_object_uid as FORMID,"+
                "F.form_icon as ICON,FO.asset_form_object_title as AFOTITLE,FO.asset_form_object_subtitle"+
                " as AFOSUBTITLE, FO.asset_custom_title, FO.asset_custom_subtitle, "+
                "TFO.asset_custom_title as TFO_CUSTOM_TITLE, TFO.asset_custom_subtitle as TFO_CUSTOM_SUBTITLE, "+
                "FO.asset_longitude as AFOLNG, " +
                "(SELECT asset_error from AssetFormObjectsTable where asset_form_object_uid =  T.tracking_form_object_id) AS asset_error, "+
                "FO.asset_form_object_field_json as AFOLAT, FO.asset_last_updated_date_time as AFOLUDT, W.wfi_id as WID, "+
                "TF.form_id as TFID, TF.form_name as TFNAME, "+
                "T.tracking_action_verb as TAV, T.task_type as TASK_TYPE, "+
                "T.task_description, T.assigned_by_id, "+
                " T.assigned_by,  T.rejected_by_id,  T.rejected_by,  T.rejection_comments , "+
                " T.created_date,  T.update_date,  T.creation_type,  T.assignment_status,  T.rejection_form_id,  T.rejection_form_object_id, "+
                " RT.rejected_by_name, "+
                " T.key_status as taskStatus " +
                "FROM AssetFormObjectsTable FO join AssetFormObjectsTable TFO on" +
                "(T. tracking_form_object_id = TFO. asset_form_object_uid), formsTable F, " +
                "WorkFlowInstanceTable W, WorkflowCurrentTaskMapHandler WTM, formsTable TF, TaskTable T " +
                "left join TaskTable RT ON T.rejected_source_task_id = RT.gui " +
                " WHERE " +
                "F.form_id = FO.asset_form_id "+
                "AND W.wfi_asset_form_object_id = FO.asset_form_object_uid " +
                "AND (FO.asset_form_object_title LIKE ? OR " +
                "FO.asset_custom_title LIKE ?) "+
                "AND WTM.wfct_task_id = T.task_id "+
                "AND W.wfi_id = WTM.wfct_workflow_instance_id " +
                "AND T.form_id = TF.form_id";

        // assetUID is an int, so appending it puts only digits into the SQL text; for example, 42
        // adds AND FO.asset_form_id = 42.
        if(assetUID!=0){
            query = query + " AND FO.asset_form_id = " + assetUID;
        }

        // Both LIKE placeholders get the same pattern, so a searchText of pump becomes %pump% and
        // matches a row if either title contains it. An empty searchText gives %%, which matches
        // any non-null title.
        String[] args = new String[]{"%" + searchText + "%", "%" + searchText + "%"};
        if (!taskStatus.equals("")) {
            // the status is bound as a parameter instead of being placed in the SQL text
            query = query + " AND T.key_status = ?";
            // The array is rebuilt rather than extended. The status must come third because its
            // placeholder follows the two LIKE placeholders in the SQL text.
            args = new String[]{"%" + searchText + "%", "%" + searchText + "%", taskStatus};
        }

        // readAssetTasks closes this cursor after reading it.
        Cursor cursor = dao.rawQuery(new androidx.sqlite.db.SimpleSQLiteQuery(query, args));

        return readAssetTasks(cursor);
    }

    /**
     * Runs the same search as searchAssetTasksByAssetForm but filters on several asset form ids
     * given as text. The ids come from AppHelpers.parseIntegerList, and the filter is skipped when
     * that list is null or empty, so then every asset form matches.
     */
    public static ArrayList<PlaceRecord> searchAssetTasksByFormIds(String formUidList, String searchText, String taskStatus, AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        List<Integer> formIdList = AppHelpers.parseIntegerList(formUidList);
        boolean isNull = CommonUtils.isNull(formIdList);
        String query = "SELECT T.gui as TGUID, W.wfi_gui as WGUID, FO.asset_form_object_uid as FORMID,"+
                "F.form_icon as ICON,FO.asset_form_object_title as AFOTITLE,FO.asset_form_object_subtitle"+
                " as AFOSUBTITLE, FO.asset_custom_title, FO.asset_custom_subtitle, "+
                "TFO.asset_custom_title as TFO_CUSTOM_TITLE, TFO.asset_custom_subtitle as TFO_CUSTOM_SUBTITLE, "+
                "FO.asset_longitude as AFOLNG, " +
                "(SELECT asset_error from AssetFormObjectsTable where asset_form_object_uid =  T.tracking_form_object_id) AS asset_error, "+
                "FO.asset_form_object_field_json as AFOLAT, FO.asset_last_updated_date_time as AFOLUDT, W.wfi_id as WID, "+
                "TF.form_id as TFID, TF.form_name as TFNAME, "+
                "T.tracking_action_verb as TAV, T.task_type as TASK_TYPE, "+
                "T.task_description, T.assigned_by_id, "+
                " T.assigned_by,  T.rejected_by_id,  T.rejected_by,  T.rejection_comments , "+
                " T.created_date,  T.update_date,  T.creation_type,  T.assignment_status,  T.rejection_form_id,  T.rejection_form_object_id, "+
                " RT.rejected_by_name, "+
                " T.key_status as taskStatus " +
                "FROM AssetFormObjectsTable FO join AssetFormObjectsTable TFO on" +
                "(T. tracking_form_object_id = TFO. asset_form_object_uid), formsTable F, " +
                "WorkFlowInstanceTable W, WorkflowCurrentTaskMapHandler WTM, formsTable TF, TaskTable T " +
                "left join TaskTable RT ON T.rejected_source_task_id = RT.gui " +
                " WHERE " +
                "F.form_id = FO.asset_form_id "+
                "AND W.wfi_asset_form_object_id = FO.asset_form_object_uid " +
                "AND (FO.asset_form_object_title LIKE ? OR " +
                "FO.asset_custom_title LIKE ?) "+
                "AND WTM.wfct_task_id = T.task_id "+
                "AND W.wfi_id = WTM.wfct_workflow_instance_id " +
                "AND T.form_id = TF.form_id";

        // StringUtil joins the ids with commas, so ids 3 and 7 append AND FO.asset_form_id
        // in(3,7). Since the list holds integers, only digits and commas reach the SQL text.
        if(!isNull && CommonUtils.isListNotEmpty(formIdList)){
            query = query + " AND FO.asset_form_id in(" + StringUtil.joinIntoString(formIdList) + ")";
        }

        // The argument order has to follow the placeholders: both LIKE patterns first, then the
        // status when one is given.
        String[] args = new String[]{"%" + searchText + "%", "%" + searchText + "%"};
        if (!taskStatus.equals("")) {
            // the status is bound as a parameter instead of being placed in the SQL text
            query = query + " AND T.key_status = ?";
            args = new String[]{"%" + searchText + "%", "%" + searchText + "%", taskStatus};
        }

        androidx.sqlite.db.SimpleSQLiteQuery sq = new androidx.sqlite.db.SimpleSQLiteQuery(query, args);
        Cursor cursor = dao.rawQuery(sq);
        return readAssetTasks(cursor);
    }


    /**
     * Searches like searchAssetTasksByAssetForm but filters on the task's own form id, T.form_id,
     * instead of the asset form. There is no RT join here, so rejected_by_name is selected
     * unqualified from the joined tables. A taskUID of 0 means no form filter, and the built SQL
     * text is logged before it runs.
     */
    public static ArrayList<PlaceRecord> searchTasksByTaskForm(int taskUID, String searchText, String taskStatus, AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        String query = "SELECT T.gui as TGUID, W.wfi_gui as WGUID, FO.asset_form_object_uid as FORMID,"+
                "F.form_icon as ICON,FO.asset_form_object_title as AFOTITLE,FO.asset_form_object_subtitle"+
                " as AFOSUBTITLE, FO.asset_custom_title, FO.asset_custom_subtitle, "+
                "TFO.asset_custom_title as TFO_CUSTOM_TITLE, TFO.asset_custom_subtitle as TFO_CUSTOM_SUBTITLE, "+
                "FO.asset_longitude as AFOLNG," +
                "FO.asset_form_object_field_json as AFOLAT, (SELECT asset_error from AssetFormObjectsTable where asset_form_object_uid =  T.tracking_form_object_id) AS asset_error, "+
                "FO.asset_last_updated_date_time as AFOLUDT, W.wfi_id as WID, "+
                "TF.form_id as TFID, TF.form_name as TFNAME,"+
                "tracking_action_verb as TAV,task_type as TASK_TYPE, "+
                "task_description, assigned_by_id, "+
                "assigned_by,  rejected_by_id,  rejected_by,  rejected_by_name,  rejection_comments , "+
                " created_date,  update_date,  creation_type,  assignment_status,  rejection_form_id,  rejection_form_object_id, "+
                " tracking_form_object_id, " +
                " T.key_status as taskStatus "+
                "FROM AssetFormObjectsTable FO join AssetFormObjectsTable TFO on" +
                "(T. tracking_form_object_id = TFO. asset_form_object_uid), " +
                "formsTable F, WorkFlowInstanceTable W, WorkflowCurrentTaskMapHandler WTM, formsTable TF, TaskTable T " +
                " WHERE F.form_id = FO.asset_form_id " +
                "AND W.wfi_asset_form_object_id = FO.asset_form_object_uid "+
                "AND (FO.asset_form_object_title LIKE ? OR " +
                "FO.asset_custom_title LIKE ?) "+
                "AND WTM.wfct_task_id = T.task_id "+
                "AND W.wfi_id = WTM.wfct_workflow_instance_id "+
                "AND T.form_id = TF.form_id";

        if(taskUID!=0){
            // For example, a taskUID of 15 adds AND T.form_id = 15; being an int, it puts only
            // digits into the SQL text.
            query = query + " AND T.form_id = " + taskUID;
        }

        String[] args = new String[]{"%" + searchText + "%", "%" + searchText + "%"};
        if (!taskStatus.equals("")) {
            // the status is bound as a parameter instead of being placed in the SQL text
            query = query + " AND T.key_status = ?";
            args = new String[]{"%" + searchText + "%", "%" + searchText + "%", taskStatus};
        }

        androidx.sqlite.db.SimpleSQLiteQuery sq = new androidx.sqlite.db.SimpleSQLiteQuery(query, args);
        // getSql returns the text with its ? placeholders, so the bound search text and status do
        // not appear in this log line.
        Logger.error("ActionQuery","" + sq.getSql());
        Cursor cursor = dao.rawQuery(sq);

        return readAssetTasks(cursor);
    }

    /**
     * Task-form counterpart of searchAssetTasksByFormIds: the parsed ids filter T.form_id, and a
     * null or empty list leaves every task form in the result.
     */
    public static ArrayList<PlaceRecord> searchTasksByFormIds(String formUidList, String searchText, String taskStatus, AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        List<Integer> formIdList = AppHelpers.parseIntegerList(formUidList);
        boolean isNull = CommonUtils.isNull(formIdList);
        String query = "SELECT T.gui as TGUID, W.wfi_gui as WGUID, FO.asset_form_object_uid as FORMID,"+
                "F.form_icon as ICON,FO.asset_form_object_title as AFOTITLE,FO.asset_form_object_subtitle"+
                " as AFOSUBTITLE, FO.asset_custom_title, FO.asset_custom_subtitle, "+
                "TFO.asset_custom_title as TFO_CUSTOM_TITLE, TFO.asset_custom_subtitle as TFO_CUSTOM_SUBTITLE, "+
                "FO.asset_longitude as AFOLNG," +
                "FO.asset_form_object_field_json as AFOLAT, (SELECT asset_error from AssetFormObjectsTable where asset_form_object_uid =  T.tracking_form_object_id) AS asset_error, "+
                "FO.asset_last_updated_date_time as AFOLUDT, W.wfi_id as WID, "+
                "TF.form_id as TFID, TF.form_name as TFNAME,"+
                "tracking_action_verb as TAV,task_type as TASK_TYPE, "+
                "task_description, assigned_by_id, "+
                "assigned_by,  rejected_by_id,  rejected_by,  rejected_by_name,  rejection_comments , "+
                " created_date,  update_date,  creation_type,  assignment_status,  rejection_form_id,  rejection_form_object_id, "+
                " tracking_form_object_id, " +
                " T.key_status as taskStatus "+
                "FROM AssetFormObjectsTable FO join AssetFormObjectsTable TFO on" +
                "(T. tracking_form_object_id = TFO. asset_form_object_uid), " +
                "formsTable F, WorkFlowInstanceTable W, WorkflowCurrentTaskMapHandler WTM, formsTable TF, TaskTable T " +
                " WHERE F.form_id = FO.asset_form_id " +
                "AND W.wfi_asset_form_object_id = FO.asset_form_object_uid "+
                "AND (FO.asset_form_object_title LIKE ? OR " +
                "FO.asset_custom_title LIKE ?) "+
                "AND WTM.wfct_task_id = T.task_id "+
                "AND W.wfi_id = WTM.wfct_workflow_instance_id "+
                "AND T.form_id = TF.form_id";

        // For ids 4 and 9 this appends AND T.form_id in(4,9); with no ids the query runs without a
        // form filter.
        if(!isNull && CommonUtils.isListNotEmpty(formIdList)){
            query = query + " AND T.form_id in(" + StringUtil.joinIntoString(formIdList) + ")";
        }

        String[] args = new String[]{"%" + searchText + "%", "%" + searchText + "%"};
        if (!taskStatus.equals("")) {
            // the status is bound as a parameter instead of being placed in the SQL text
            query = query + " AND T.key_status = ?";
            args = new String[]{"%" + searchText + "%", "%" + searchText + "%", taskStatus};
        }

        androidx.sqlite.db.SimpleSQLiteQuery sq = new androidx.sqlite.db.SimpleSQLiteQuery(query, args);
        Logger.error("ActionQuery","" + sq.getSql());
        Cursor cursor = dao.rawQuery(sq);
        return readAssetTasks(cursor);
    }

    /**
     * Loads one workflow and its tasks from the DAO's getTaskDetails cursor for tid. The TaskDao
     * is passed along so the reader can resolve rejection forms by guid.
     */
    public static WorkflowInstance getWorkflowTask(String tid, AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        TaskDao taskDao = db.getTaskDao();
        Cursor cursor = dao.getTaskDetails(tid);
        return readWorkflowTask(cursor,taskDao);
    }

    /**
     * Turns a details cursor into one WorkflowInstance. The asset form object is filled from the
     * first row only. Then every row, starting again at the first, rewrites the instance's own
     * fields and yields one TaskRecord with its tracked form object. Every alias read here must be
     * present in the cursor, or getColumnIndex gives -1.
     */
    private static WorkflowInstance readWorkflowTask(Cursor cursor, TaskDao taskDao) {
        int guiUI = cursor.getColumnIndex("WGUID");
        int uidUI = cursor.getColumnIndex("TGUID");
        int recordUI = cursor.getColumnIndex("WFIID");
        int assetRecord = cursor.getColumnIndex("WICT");
        int assetId = cursor.getColumnIndex("AFO");
        int assetStatus = cursor.getColumnIndex("WSTATUS");
        int formRecordId = cursor.getColumnIndex("AFO_ID");
        int formUid = cursor.getColumnIndex("AFOID");
        int formIdUI = cursor.getColumnIndex("AFID");
        int formTitle = cursor.getColumnIndex("AFOTITLE");
        int formSubtitle = cursor.getColumnIndex("AFOSUBTIT");
        int formCustomTitle = cursor.getColumnIndex("asset_custom_title");
        int formCustomSubtitle = cursor.getColumnIndex("asset_custom_subtitle");
        int formJsonUI = cursor.getColumnIndex("AFOJSON");
        int lngUI = cursor.getColumnIndex("LNG");
        int latUI = cursor.getColumnIndex("LAT");
        int statusUI = cursor.getColumnIndex("AFO_STATUS");
        int rowUI = cursor.getColumnIndex("AFOUDT");
        int parentUidUI = cursor.getColumnIndex("AFOLUDT");
        int assetError = cursor.getColumnIndex("asset_error");
        int recordId = cursor.getColumnIndex("TASKID");
        int titleUI = cursor.getColumnIndex("TNAME");
        int bodyUI = cursor.getColumnIndex("TUSER");
        int authorIdUI = cursor.getColumnIndex("TWID");
        int authorNameUI = cursor.getColumnIndex("TRACKFORMOBJ");
        int updatedDateUI = cursor.getColumnIndex("TDATE");
        int taskFormUI = cursor.getColumnIndex("TFORMID");
        int statusFlag = cursor.getColumnIndex("TSTATUS");
        int numberUI = cursor.getColumnIndex("tracking_action_verb");
        int articleTypeUI = cursor.getColumnIndex("task_type");
        int imageUI = cursor.getColumnIndex("is_rejectable");
        int dateUI = cursor.getColumnIndex("task_description");
        int categoryIdUI = cursor.getColumnIndex("assigned_by_id");
        int categoryUI = cursor.getColumnIndex("assigned_by");
        int typeIdUI = cursor.getColumnIndex("rejected_by_id");
        int typeUI = cursor.getColumnIndex("rejected_by");
        int noteUI = cursor.getColumnIndex("rejected_by_name");
        int noteTextUI = cursor.getColumnIndex("rejection_comments");
        int noteDateUI = cursor.getColumnIndex("created_date");
        int noteNumberUI = cursor.getColumnIndex("creation_type");
        int codeUI = cursor.getColumnIndex("rejected_source_task_id");
        int fileUrlUI = cursor.getColumnIndex("rejected_task_id");
        int referenceUI = cursor.getColumnIndex("assignment_status");
        int assetIso = cursor.getColumnIndex("AFICON");
        int taskName = cursor.getColumnIndex("TFANME");
        int tfoUI = cursor.getColumnIndex("TFO_ID");
        int tfoidUI = cursor.getColumnIndex("TFOID");
        int tfidUI = cursor.getColumnIndex("TFID");
        int tfoTitle = cursor.getColumnIndex("TFOTITLE");
        int tfoSubtitle = cursor.getColumnIndex("TFOSUBTIT");
        int tfoCustomTitle = cursor.getColumnIndex("TFO_CUSTOM_TITLE");
        int tfoCustomSubtitle = cursor.getColumnIndex("TFO_CUSTOM_SUBTITLE");
        int tfoJsonUI = cursor.getColumnIndex("TFOJSON");
        int tfoLngUI = cursor.getColumnIndex("TFOLNG");
        int tfoLatUI = cursor.getColumnIndex("TFOLAT");
        int tfoidOracleUI = cursor.getColumnIndex("TFOTOID");
        int rejectionFormId = cursor.getColumnIndex("rejection_form_id");
        int rejectionFormName = cursor.getColumnIndex("rejection_form_object_id");
        WorkflowInstance taskRecord = new WorkflowInstance();
        AssetFormObject assetFormObject = new AssetFormObject();

        // If the cursor has no rows, this block is skipped and the asset form object keeps only
        // the values a new object starts with.
        if (cursor.moveToFirst())
        {
            assetFormObject.setId(cursor.getLong(formRecordId));
            assetFormObject.setUid(cursor.getString(formUid));
            assetFormObject.setTitle(cursor.getString(formTitle));
            assetFormObject.setSubtitle(cursor.getString(formSubtitle));

            assetFormObject.setTctText(cursor.getString(formCustomTitle));
            assetFormObject.setTcsText(cursor.getString(formCustomSubtitle));

            assetFormObject.setFieldValueJson(cursor.getString(formJsonUI));
            assetFormObject.setAssetFormId(cursor.getLong(formIdUI));
            assetFormObject.setStatus(cursor.getString(statusUI));
            assetFormObject.setLongitude(cursor.getDouble(lngUI));
            assetFormObject.setLatitude(cursor.getDouble(latUI));
            assetFormObject.setThumbnail(cursor.getString(assetIso));
            assetFormObject.setNote(cursor.getString(assetError));
            assetFormObject.setParentUid(cursor.getString(parentUidUI));
            // A non-numeric or null AFOUDT makes parseLong throw NumberFormatException. The trace
            // is printed, and the row version keeps the value the new object started with.
            try {
                assetFormObject.setRowVersion(Long.parseLong(cursor.getString(rowUI)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Runs only after all of the form object's fields above are set.
            assetFormObject.reloadChildren();
        }

        ArrayList<TaskRecord> list = new ArrayList<>();
        // Rewinds to the first row so the task loop also covers the row already used for the asset
        // form object. On an empty cursor the loop is skipped and the task list stays empty.
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            TaskRecord record = new TaskRecord();
            AssetFormObject tfoRecord = new AssetFormObject();

            // These instance fields are set again on every row, so the values from the last row
            // are the ones kept.
            taskRecord.setTaskId(cursor.getLong(recordUI));
            taskRecord.setUniqueId(cursor.getString(guiUI));
            taskRecord.setRecordId(cursor.getLong(assetRecord));
            taskRecord.setInstanceId(cursor.getString(assetId));
            taskRecord.setStatus(cursor.getString(assetStatus));

            record.setLocalId(cursor.getLong(recordId));
            record.setTaskId(cursor.getString(uidUI));
            record.setTaskName(cursor.getString(taskName));
            record.setTaskUrl(cursor.getString(bodyUI));
            record.setParentFormId(cursor.getLong(authorIdUI));
            record.setFormName(cursor.getString(authorNameUI));
            record.setStatus(cursor.getString(statusFlag));
            record.setFormId(cursor.getLong(taskFormUI));
            record.setUserData(cursor.getString(updatedDateUI));

            record.setAvatarUrl(cursor.getString(numberUI));
            // is_rejectable counts as true only when it is exactly 1; 0 or 2 both give false.
            int resource = cursor.getInt(imageUI);
            record.setInternalRequest(resource == 1);

            record.setRemarks(cursor.getString(categoryIdUI));
            record.setTabName(cursor.getString(categoryUI));
            record.setTagTitle(cursor.getString(typeIdUI));
            record.setTrackingRef(cursor.getString(typeUI));
            record.setTrackingCode(cursor.getString(noteTextUI));
            record.setCreatedDate(cursor.getString(noteDateUI));

            record.setTaskDescription(cursor.getString(dateUI));
            record.setSubtitle(cursor.getString(noteNumberUI));
            record.setResultStatus(cursor.getString(codeUI));
            record.setDraftNote(cursor.getString(fileUrlUI));
            record.setReportName(cursor.getString(noteUI));
            record.setAssignStatus(cursor.getInt(referenceUI));

            record.setRejectionFormId(cursor.getInt(rejectionFormId));
            record.setRejectionFormName(cursor.getString(rejectionFormName));

            tfoRecord.setTctText(cursor.getString(tfoCustomTitle));
            tfoRecord.setTcsText(cursor.getString(tfoCustomSubtitle));

            tfoRecord.setId(cursor.getLong(tfoUI));
            tfoRecord.setUid(cursor.getString(tfoidUI));
            tfoRecord.setTitle(cursor.getString(tfoTitle));
            tfoRecord.setFieldValueJson(cursor.getString(tfoJsonUI));
            tfoRecord.setAssetFormId(cursor.getLong(tfidUI));
            tfoRecord.setSubtitle(cursor.getString(tfoSubtitle));
            tfoRecord.setLongitude(cursor.getDouble(tfoLngUI));
            tfoRecord.setLatitude(cursor.getDouble(tfoLatUI));

            tfoRecord.reloadChildren();
            record.setTaskForm(tfoRecord);
            record.setTaskPriority(cursor.getString(articleTypeUI));


            // A row whose TASKID equals the instance's task id, read from WFIID, becomes the
            // instance's own task record, and every other row goes into the tasks list. For
            // example, WFIID 9 with rows of TASKID 9 and 10 gives task record 9 and a one-item
            // list holding 10.
            if(record.getLocalId() == taskRecord.getTaskId()){
                taskRecord.setTaskRecord(record);
            }else{
                list.add(record);
            }

            // The record may already be in the list by now, but the list holds this same object,
            // so the rejection form set here is still seen through it. The lookup runs once for
            // each row with a non-blank rejection_form_object_id.
            if(!CommonUtils.isBlank(record.getRejectionFormName())) {
                record.setRejectionForm(taskDao.findByGuid(record.getRejectionFormName()));
            }

            cursor.moveToNext();
        }

        // Set after the loop so the list is complete. The form record is the one built from the
        // first row.
        taskRecord.setTasks(list);
        taskRecord.setFormRecord(assetFormObject);
        // The cursor is closed here, so getTaskDetails must hand over a cursor the caller does not
        // reuse.
        cursor.close();

        return taskRecord;
    }

    /**
     * Looks up a row id by its gui through the DAO and returns it as given.
     */
    public static long getTaskId(String guid, AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        return dao.getIdByGui(guid);
    }

    /**
     * Returns true when at least one row matches. To match, the task whose gui is tid must be the
     * current task of some workflow instance in the map, and that instance's asset form object, a
     * task of that instance and that task's tracked form object must all be present. Only the row
     * count is used, and the cursor is closed before the method returns.
     */
    public static boolean isTaskInWorkflow(String tid, AndromedaDB db) {
        WorkFlowInstanceDao dao = db.getWorkFlowInstanceDao();
        // the task gui is bound as a parameter instead of being placed in the SQL text
        String queryToMatch = " WTM.wfct_task_id = (SELECT task_id from TaskTable where gui = ?) ";

        String taskRetrievalQuery =  "SELECT T.gui "+
                "FROM" +
                " WorkFlowInstanceTable W"+
                ", WorkflowCurrentTaskMapHandler WTM" +
                ", AssetFormObjectsTable AFO" +
                ", TaskTable T " +
                ", AssetFormObjectsTable TFO WHERE "+
                queryToMatch
                +
                " AND W.wfi_gui= WTM.wfct__guid "+
                "AND AFO.asset_form_object_uid = W.wfi_asset_form_object_id "+
                "AND T.workflow_instance IN(WTM.wfct_workflow_instance_id ) "+
                "AND TFO.asset_form_object_uid = T.tracking_form_object_id "+
                "order by T.created_date";

        Cursor cursor = dao.rawQuery(new androidx.sqlite.db.SimpleSQLiteQuery(taskRetrievalQuery, new String[]{tid}));
        boolean isInWorkflow = false;
        if(cursor.getCount() > 0)
            isInWorkflow = true;

        cursor.close();
        return isInWorkflow;
    }
}
