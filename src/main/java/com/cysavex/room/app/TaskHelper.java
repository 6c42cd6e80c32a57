/*
 * Static helpers over the Room database that store, delete and find task rows through WorkflowDao.
 * They also run raw SQL joins across workflow instances, the current-task map, tasks and asset
 * form objects, returning TaskRecord lists or counts, and they build JSON payloads from rejected
 * or completed current tasks. The completed-task builders walk a cursor, load each TaskRecord by
 * id and call buildFormObjectJson, which nests child objects through appendChildFields and
 * AssetFormObjectRepo. Each method that opens a cursor closes it before a normal return. A
 * JSONException on one entry is printed, and that entry is skipped.
 */
package com.cysavex.room.app;

import android.database.Cursor;
import android.util.Log;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.TaskRecord;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.dao.WorkflowDao;

import app.database.AndromedaDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHelper {
    public static void saveTasks(final List<TaskRecord> tasks,final AndromedaDB database) {
        database.getWorkflowDao().insertAll(tasks);
    }

    public static long insertTask(TaskRecord task,AndromedaDB database){
        return database.getWorkflowDao().insertRow(task);
    }

    public static void deleteTask(TaskRecord task,AndromedaDB database){
        // The log shows the task's string id, but the delete below is keyed by the local row id.
        Log.d(AndromedaDataManager.logTag,"deleteTask taskid = "+task.getTaskId());
        database.getWorkflowDao().deleteById(task.getLocalId());
    }

    public static void deleteTasksByIds(final List<Integer> tasks,AndromedaDB database){
        database.getWorkflowDao().deleteByFormIds(tasks);
    }

    /**
     * Each object in the tree becomes {afoid, fid, ff}. ff is the field-value JSON with every "''"
     * pair removed, then parsed as an array, so a value of a''b becomes ab. Text that is not a
     * JSON array throws a JSONException to the caller.
     */
    private static void appendChildFields(long objectId, JSONArray arrChildFields,AndromedaDB database)throws JSONException{
        List<AssetFormObject> arrAsset =  new ArrayList<>();

        // loadObjectTree fills the list passed in, so the list is the output.
        AssetFormObjectRepo.loadObjectTree(objectId,arrAsset,database);

        for(AssetFormObject asset : arrAsset){
            JSONObject jsonChildField = new JSONObject();
            jsonChildField.put("afoid",asset.getUid());
            jsonChildField.put("fid",asset.getAssetFormId());
            jsonChildField.put("ff",
                    new JSONArray(asset.getFieldValueJson().replaceAll("''", "")));
            arrChildFields.put(jsonChildField);
        }
    }

    /**
     * Gathers the gui column of every row that getGuiCursorByAppId returns for the status into a
     * flat JSON array of strings.
     */
    public static JSONArray getTaskGuis(int currentTaskStatus,String formId, AndromedaDB database) {
        WorkflowDao tracker = database.getWorkflowDao();
        Cursor fieldValueCursor = tracker.getGuiCursorByAppId(currentTaskStatus);

        int columnIndexGui = fieldValueCursor.getColumnIndex("gui");
        JSONArray jsonArray = new JSONArray();
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
        // runs and an empty array is returned.
        for (fieldValueCursor.moveToFirst(); !fieldValueCursor.isAfterLast(); fieldValueCursor.moveToNext()) {
            try {
                // A failure on one row is printed and that row is left out, so the rest of the
                // array is still built.
                jsonArray.put(fieldValueCursor.getString(columnIndexGui));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        fieldValueCursor.close();
        return jsonArray;
    }

    /**
     * Returns one TaskRecord per joined row whose task key_status equals taskFilter, each carrying
     * an AssetFormObject with titles from two aliases of the asset table. The form restriction and
     * the text filter apply only when formId is nonzero.
     */
    public static List<TaskRecord> queryTasksByForm(long formId,String taskFilter,String filter,AndromedaDB database){
        // afo and tfo are both AssetFormObjectsTable, so their clashing columns get aliases. For
        // example, afo.asset_form_object_title is read back as afoTitle and tfo.asset_custom_title
        // as tfoCustomTitle.
        String selectClause = "SELECT wfit.*,tt.*," +
                String.format("%s.%s as %s, %s.%s as %s, %s.%s as %s, %s.%s, %s.%s",
                        "afo","asset_form_object_title","afoTitle",
                        "afo","asset_form_object_subtitle","afoSubtitle",
                        "afo","asset_field_value_json","afoFieldsJson",
                        "afo","asset_custom_title",
                        "afo","asset_custom_subtitle")
                + ", "+ String.format("%s.%s as %s, %s.%s as %s",
                        "tfo","asset_custom_title","tfoCustomTitle",
                        "tfo","asset_custom_subtitle","tfoCustomSubtitle")+
                "   FROM WorkFlowInstanceTable AS wfit JOIN  WorkflowCurrentTaskMapHandler AS wmt JOIN  TaskTable AS tt" +
                " JOIN  AssetFormObjectsTable AS tfo ON (tt.tracking_form_object_id = tfo.asset_form_object_uid)" +
                ", AssetFormObjectsTable AS afo  ON(wfit.wfi_id = wmt.wfct_workflow_instance_id" +
                " AND wmt.wfct_task_id = tt.task_id AND afo.asset_form_object_uid=wfit.wfi_asset_form_object_id)" +
                " WHERE   tt.key_status=? ";
        List<Object> bindArgs = new ArrayList<>();
        // The order of bind values must match the order of the ? marks: the status first, then the
        // two LIKE patterns.
        bindArgs.add(taskFilter);

        // With formId 0, both the form clause and the text filter are skipped, whatever filter
        // holds.
        if (formId != 0) {
            if (filter == null) {
                filter = "";
            }
            // The numeric formId is written into the SQL directly, while the filter text goes only
            // through bind values.
            selectClause += "AND afo.asset_form_id="+formId+" " +
                    "" + (!filter.isEmpty() ?
                    " AND (lower(afo.asset_form_object_title) LIKE ? OR lower(afo.asset_form_object_subtitle) LIKE ?)" : "");
            if (!filter.isEmpty()) {
                // the filter text may appear anywhere in the title or subtitle
                String pattern = "%" + filter.toLowerCase() + "%";
                bindArgs.add(pattern);
                bindArgs.add(pattern);
            }
        }

        Cursor cursor = database.getWorkflowDao().queryRaw(
                                new SimpleSQLiteQuery(selectClause,bindArgs.toArray()));
        // Column positions are looked up once, before the loop, so each row only reads by index.
        int columnTaskTableIdIndex = cursor.getColumnIndex("task_id");
        int columnIndexGui = cursor.getColumnIndex("gui");
        int columIndexTitle = cursor.getColumnIndex("name");
        int columnIndexUserData = cursor.getColumnIndex("user");

        int columnIndexparent = cursor.getColumnIndex("workflow_instance");
        int columnIndexFormName = cursor.getColumnIndex("tracking_form_object_id");
        int columnIndexTaskUrl = cursor.getColumnIndex("update_date");
        int columnIndexFormId = cursor.getColumnIndex("form_id");
        int columnIndexTaskType = cursor.getColumnIndex("task_type");
        int columnIndexTaskStatus = cursor.getColumnIndex("key_status");
        int columnIndexUserAvatarUrl = cursor.getColumnIndex("tracking_action_verb");
        int columnIndexIsInternalRequest = cursor.getColumnIndex("is_rejectable");
        int columnIndexTaskDescription = cursor.getColumnIndex("task_description");
        int columnInxRemarks = cursor.getColumnIndex("assigned_by_id");
        int columnInxAssignedBy = cursor.getColumnIndex("assigned_by");

        int columnInxRejectByUid = cursor.getColumnIndex("rejected_by_id");
        int columnInxRejectBy = cursor.getColumnIndex("rejected_by");
        int columnInxRejectoByName = cursor.getColumnIndex("rejected_by_name");
        int columnInxComments = cursor.getColumnIndex("rejection_comments");

        int columnInxCreatedDate = cursor.getColumnIndex("created_date");
        int columnInxCreationType = cursor.getColumnIndex("creation_type");

        int columnInxPrivObject = cursor.getColumnIndex("rejected_source_task_id");
        int columnInxReStartTaskId = cursor.getColumnIndex("rejected_task_id");

        int columnInxAssignStatus = cursor.getColumnIndex("assignment_status");

        int columnIndexDraftTask = cursor.getColumnIndex("afoTitle");
        int columnIndexTaskAssignmentType = cursor.getColumnIndex("afoSubtitle");
        cursor.getColumnIndex("asset_custom_title");
        cursor.getColumnIndex("asset_custom_subtitle");
        int columnInxTFOCustomTitle = cursor.getColumnIndex("tfoCustomTitle");
        int columnInxTFOCustomSubtitle = cursor.getColumnIndex("tfoCustomSubtitle");
        int columnInxFieldValueJson = cursor.getColumnIndex("afoFieldsJson");
        cursor.getColumnIndex("asset_form_object_id");
        cursor.getColumnIndex("asset_form_object_uid");
        cursor.getColumnIndex("asset_form_object_title");
        cursor.getColumnIndex("asset_form_object_subtitle");
        cursor.getColumnIndex("asset_longitude");
        cursor.getColumnIndex("asset_form_object_field_json");
        cursor.getColumnIndex("asset_form_id");

        cursor.getColumnIndex("asset_field_value_json");
        List<TaskRecord> records = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext visits every row. An empty result
        // gives an empty list.
        while (cursor.moveToNext()) {

            TaskRecord task = new TaskRecord();
            task.setLocalId(cursor.getInt(columnTaskTableIdIndex));
            task.setTaskId(cursor.getString(columnIndexGui));
            task.setTaskUrl(cursor.getString(columIndexTitle));
            task.setTaskUrl(cursor.getString(columnIndexUserData));

            task.setParentFormId(cursor.getLong(columnIndexparent));
            task.setFormName(cursor.getString(columnIndexFormName));
            task.setUserData(cursor.getString(columnIndexTaskUrl));
            task.setFormId(cursor.getLong(columnIndexFormId));
            task.setStatus(cursor.getString(columnIndexTaskStatus));
            task.setAvatarUrl(cursor.getString(columnIndexUserAvatarUrl));
            // Only a stored 1 maps to true; 0 or any other value gives false.
            task.setInternalRequest(cursor.getInt(columnIndexIsInternalRequest)==1);
            task.setTaskDescription(cursor.getString(columnIndexTaskDescription));
            task.setRemarks(cursor.getString(columnInxRemarks));

            task.setTabName(cursor.getString(columnInxAssignedBy));
            task.setTagTitle(cursor.getString(columnInxRejectByUid));
            task.setTrackingRef(cursor.getString(columnInxRejectBy));
            task.setReportName(cursor.getString(columnInxRejectoByName));
            task.setTrackingCode(cursor.getString(columnInxComments));
            task.setCreatedDate(cursor.getString(columnInxCreatedDate));

            task.setTaskPriority(cursor.getString(columnIndexTaskType));
            task.setSubtitle(cursor.getString(columnInxCreationType));
            task.setResultStatus(cursor.getString(columnInxPrivObject));
            task.setDraftNote(cursor.getString(columnInxReStartTaskId));
            task.setAssignStatus(cursor.getInt(columnInxAssignStatus));

            // The nested asset carries the afo title and subtitle and the tfo custom title and
            // subtitle for display with the task.
            AssetFormObject asset = new AssetFormObject();
            asset.setTitle(cursor.getString(columnIndexDraftTask));
            asset.setSubtitle(cursor.getString(columnIndexTaskAssignmentType));
            asset.setTctText(cursor.getString(columnInxTFOCustomTitle));
            asset.setTcsText(cursor.getString(columnInxTFOCustomSubtitle));

            cursor.getString(columnInxFieldValueJson);

            task.setTaskForm(asset);
            records.add(task);
        }
        cursor.close();
        return records;
    }

    public static int countTasksByType(int taskType,AndromedaDB database){
        return database.getWorkflowDao().countOpenCurrentTasksByApp(taskType);
    }

    /**
     * Builds one JSON object per form object with the given uid, but each pass replaces
     * jFormObject, so the last object in the list is returned. An empty list returns null. The
     * keys are tfoid, fid, fot, fost, ff, afoid, folat, folnt and childs, and a null title or
     * subtitle becomes an empty string.
     */
    public static JSONObject buildFormObjectJson(String strAssetFormObjectUid,String strAssetFormObjectId,AndromedaDB database){
        List<AssetFormObject> assetFormObjectList =  database.getTaskDao().getFormObjectsByUid(strAssetFormObjectUid);
        JSONObject jFormObject = null;
        for (int i = 0; i < assetFormObjectList.size(); i++) {
            try {
                jFormObject = new JSONObject();

                jFormObject.put("tfoid", assetFormObjectList.get(i).getUid());
                jFormObject.put("fid", assetFormObjectList.get(i).getAssetFormId());
                String title = assetFormObjectList.get(i).getTitle();
                jFormObject.put("fot", title == null ? "":title);
                String subtitle = assetFormObjectList.get(i).getSubtitle();
                jFormObject.put("fost", subtitle == null ? "":subtitle);
                // As in appendChildFields, every "''" pair is stripped before the field JSON is
                // parsed as an array.
                jFormObject.put("ff", new JSONArray(assetFormObjectList.get(i).getFieldValueJson()
                        .replaceAll("''", "")));
                // afoid comes from the caller's argument, not from the loaded row.
                jFormObject.put("afoid", strAssetFormObjectId);
                jFormObject.put("folat", assetFormObjectList.get(i).getLatitude());
                jFormObject.put("folnt", assetFormObjectList.get(i).getLongitude());
                long objectId = assetFormObjectList.get(i).getId();
                JSONArray arrChildFields = new JSONArray();
                // Children are looked up by the numeric row id, not by the uid used for the outer
                // lookup.
                appendChildFields(objectId, arrChildFields,database);
                jFormObject.put("childs", arrChildFields);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jFormObject;
    }

    /**
     * Turns each rejected current task into {tid, comments, rtid, rfoid}. comments and rtid come
     * from the TaskRecord fields that queryTasksByForm fills from rejection_comments and
     * rejected_task_id.
     */
    public static JSONArray buildTaskListJson(AndromedaDB database) {
        List<TaskRecord> taskList = database.getWorkflowDao().getRejectedCurrentTasks();

        JSONArray jsonTaskList = new JSONArray();
        for (int i = 0; i < taskList.size(); i++) {
            try {

                JSONObject jTaskObject = new JSONObject();
                jTaskObject.put("tid",taskList.get(i).getTaskId());
                jTaskObject.put("comments",taskList.get(i).getTrackingCode());
                jTaskObject.put("rtid",taskList.get(i).getDraftNote());
                jTaskObject.put("rfoid",taskList.get(i).getRejectionFormName());
                // org.json's put with a null value removes the key, so a task with no comment has
                // no comments key.
                jsonTaskList.put(jTaskObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonTaskList;

    }

    public static TaskRecord getTaskById(long taskId,AndromedaDB database){
        return database.getWorkflowDao().findById(taskId);
    }

    public static TaskRecord getTaskByGuiKey(String guiId,AndromedaDB database){
        return database.getWorkflowDao().findByGui(guiId);
    }

    public static int getTaskIdByGui(String strGui,AndromedaDB database){
        // The long id is narrowed to int, so values above Integer.MAX_VALUE wrap around.
        return (int) database.getWorkflowDao().findIdByGui(strGui);
    }

    public static long getTaskIdByKey(String strTaskKey,AndromedaDB database){
        return database.getWorkflowDao().findCurrentTaskIdByGui(strTaskKey);
    }

    /**
     * For each row of the DONE cursor selected by status, emits tid, wiid and a nested tfo form
     * object, and adds top=ADHOC for ad hoc rows.
     */
    public static JSONArray getCompletedWorkflowJson(String status,AndromedaDB database) {
        WorkflowDao tracker = database.getWorkflowDao();

        Cursor workFlowInstanceCursor = tracker.findCursorByGuiAndStatus(status, "DONE");
        int columnTaskId = workFlowInstanceCursor.getColumnIndex("task_id");
        int columnWFIGui = workFlowInstanceCursor.getColumnIndex("wfi_gui");
        int columnInxCreationType = workFlowInstanceCursor.getColumnIndex("creation_type");

        int columnAssetFormObjectId = workFlowInstanceCursor.getColumnIndex("wfi_asset_form_object_id");
        int columnTrackingFormObjectId = workFlowInstanceCursor.getColumnIndex("tracking_form_object_id");
        JSONArray workFlowArray = new JSONArray();
        for (workFlowInstanceCursor.moveToFirst(); !workFlowInstanceCursor.isAfterLast(); workFlowInstanceCursor.moveToNext()) {

            try {
                JSONObject jObjWorkflow = new JSONObject();
                // The comparison is case-sensitive, and a null creation_type never matches.
                if ("adhoc".equals(workFlowInstanceCursor.getString(columnInxCreationType))) {
                    jObjWorkflow.put("top", "ADHOC");
                }
                // This is an extra query per row. If no task is found, getTaskId throws a
                // NullPointerException, which the JSONException catch does not handle.
                TaskRecord task = tracker.findById(workFlowInstanceCursor.getLong(columnTaskId));
                jObjWorkflow.put("tid", task.getTaskId());
                jObjWorkflow.put("wiid", workFlowInstanceCursor.getString(columnWFIGui));
                // String.valueOf turns a NULL column into the text "null" before it reaches
                // buildFormObjectJson.
                String strTrackingFormObjectId =  String.valueOf(workFlowInstanceCursor.getString(columnTrackingFormObjectId));
                String strAssetFormObjectId =  String.valueOf(workFlowInstanceCursor.getString(columnAssetFormObjectId));
                jObjWorkflow.put("tfo", buildFormObjectJson(strTrackingFormObjectId,strAssetFormObjectId,database));
                workFlowArray.put(jObjWorkflow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        workFlowInstanceCursor.close();
        return workFlowArray;
    }

    /**
     * Counts tasks in the given status whose workflow instance points at any asset form object of
     * formId. For formId 7, the inner query is SELECT asset_form_object_uid from
     * AssetFormObjectsTable where asset_form_id=7.
     */
    public static int countTasksInForm(long fkey, String taskStatus, int formId,AndromedaDB database) {
        // Locale.ENGLISH keeps the %d output in ASCII digits whatever the device locale is.
        String formObjectTitle = String.format(Locale.ENGLISH,"SELECT %s from %s where %s=%d",
                                "asset_form_object_uid", "AssetFormObjectsTable",
                                "asset_form_id", formId);
        String countRaw = "SELECT count(*) as COUNT FROM TaskTable join WorkflowCurrentTaskMapHandler" +
                " ON (TaskTable.task_id=wfct_task_id) join WorkFlowInstanceTable" +
                " ON (WorkflowCurrentTaskMapHandler.wfct_workflow_instance_id = WorkFlowInstanceTable.wfi_id)" +
                " WHERE TaskTable.key_status=? AND WorkFlowInstanceTable.wfi_asset_form_object_id IN(" + formObjectTitle + ")" ;

        Cursor tasksCursor = database.getWorkflowDao().queryRawSupport(
                                new SimpleSQLiteQuery(countRaw,new Object[]{taskStatus}));
        int COUNT_INX = tasksCursor.getColumnIndex("COUNT");
        int dataCount = 0;
        // A result with no row leaves the count at 0.
        if (tasksCursor.moveToFirst()) {
            dataCount = tasksCursor.getInt(COUNT_INX);
        }
        tasksCursor.close();
        return dataCount;
    }

    /**
     * Same output shape as getCompletedWorkflowJson, but the rows come from
     * getDoneCurrentTasksCursor with no status argument.
     */
    public static JSONArray getAllWorkflowJson(AndromedaDB database) {
        WorkflowDao tracker = database.getWorkflowDao();
        Cursor workFlowInstanceCursor = tracker.getDoneCurrentTasksCursor();
        int columnTaskId = workFlowInstanceCursor.getColumnIndex("task_id");
        int columnWFIGui = workFlowInstanceCursor.getColumnIndex("wfi_gui");
        workFlowInstanceCursor.getColumnIndex("gui");
        int columnTrackingFormObjectId = workFlowInstanceCursor.getColumnIndex("tracking_form_object_id");
        workFlowInstanceCursor.getColumnIndex("key_status");
        int columnInxCreationType = workFlowInstanceCursor.getColumnIndex("creation_type");

        int columnAssetFormObjectId = workFlowInstanceCursor.getColumnIndex("wfi_asset_form_object_id");
        JSONArray workFlowArray = new JSONArray();
        for (workFlowInstanceCursor.moveToFirst(); !workFlowInstanceCursor.isAfterLast(); workFlowInstanceCursor.moveToNext()) {

            try {
                JSONObject jObjWorkflow = new JSONObject();
                if ("adhoc".equals(workFlowInstanceCursor.getString(columnInxCreationType))) {
                    jObjWorkflow.put("top", "ADHOC");
                }
                TaskRecord task = tracker.findById(workFlowInstanceCursor.getLong(columnTaskId));
                jObjWorkflow.put("tid", task.getTaskId());
                jObjWorkflow.put("wiid", workFlowInstanceCursor.getString(columnWFIGui));
                // Unlike getCompletedWorkflowJson, a NULL id is passed on as null, not as the text
                // "null".
                String strAssetFormObjectId = workFlowInstanceCursor.getString(columnAssetFormObjectId);
                jObjWorkflow.put("tfo", buildFormObjectJson(workFlowInstanceCursor.getString(columnTrackingFormObjectId),
                        strAssetFormObjectId,database));
                workFlowArray.put(jObjWorkflow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        workFlowInstanceCursor.close();
        return workFlowArray;
    }

    public static String getTaskGuiByWorkflow(long fkey,String taskStatus,AndromedaDB database){
        // Looks up the gui of an open ad hoc task for the workflow key and status.
        return database.getWorkflowDao().findOpenAdhocTaskGui(fkey,taskStatus);
    }

    public static TaskRecord getTaskByGui(String taskGId,AndromedaDB database){
        WorkflowDao tracker = database.getWorkflowDao();
        // Two lookups: the gui resolves to a row id, and that id loads the full record.
        long taskId =  tracker.findIdByGui(taskGId);
        return tracker.findById(taskId);
    }

    public static void storeTask(TaskRecord taskRecord,AndromedaDB database){
        // The DAO update matches the existing row by the entity's key and overwrites its fields.
        database.getWorkflowDao().update(taskRecord);
    }

    public static void updateTaskName(TaskRecord currentTask,String taskName,AndromedaDB database){
        WorkflowDao tracker = database.getWorkflowDao();
        // The taskName argument is written through updateStatusById, keyed by the task's local id.
        tracker.updateStatusById(currentTask.getLocalId(),taskName);
    }

}
