/*
 * Keeps the link between tasks and workflow instances in WorkflowCurrentTaskMapHandler, with rows
 * holding a task id, instance id, instance guid and status. Mappings are inserted, updated and
 * deleted by task id. The existence checks join against TaskTable, so a mapping counts only while
 * its task row is present. open() must be called first to assign the shared database field, and
 * close() leaves it open.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Models.FormSummary;

import java.util.ArrayList;

public class WorkflowTaskStore {

    // Database fields
    private SQLiteDatabase database;
    private AndromedaDataManager.DatabaseHelper dbHelper;

    /**
     * Creates the workflow task mapping store on top of the given database helper
     *
     * @param dbHelper Helper that provides the database
     */
    public WorkflowTaskStore(AndromedaDataManager.DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * This method inserts a new record in the WorkflowCurrentTaskMapHandler table for a new task
     * @param taskId id of the task
     * @param workflowInstanceId Number used to identify a workflow instance
     * @param workflowInstanceGuid A unique identifier for a workflow instance
     * @param status Status of the corresponding workflow instance
     * @return Row id of the inserted record. -1 if any error occurs
     */
    public long insertTaskMapping(long taskId, long workflowInstanceId, String workflowInstanceGuid, String status) {
        ContentValues values = new ContentValues();
        values.put("workflowinstanceid", workflowInstanceId);
        values.put("workflowinstance_guid", workflowInstanceGuid);
        values.put("taskid", taskId);
        values.put("status", status);

        // This is a plain insert, so a task that is already mapped gains another row. The update
        // and delete methods then act on every row with that taskid.
        long insertId = database.insert("WorkflowCurrentTaskMapHandler", null,
                values);
        return insertId;
    }

    /**
     * Removes every mapping row for the task. The id is quoted, so taskId 42 gives taskid= '42'.
     */
    public void deleteByTaskId(long taskId) {
        String whereClause= "taskid" + "= '" + taskId + "'";
        database.delete("WorkflowCurrentTaskMapHandler", whereClause, null);
    }

    /**
     * Packs each mapping into a FormSummary by reusing its fields: id into the form id, guid into
     * the title, instance id into the description, task id into the timestamp and status into the
     * location. Callers must read those fields with this mapping in mind.
     */
    public ArrayList<FormSummary> getAllTaskMappings() {
        ArrayList<FormSummary> instanceList = new ArrayList<FormSummary>();
        String[] allColumns = {"id", "workflowinstance_guid"
                , "workflowinstanceid", "taskid"
                , "status"};
        Cursor cursor = database.query("WorkflowCurrentTaskMapHandler",
                allColumns, null, null, null, null, null);
        int WORKFLOW_ID = cursor.getColumnIndex("id");
        int WORKFLOW_INSTANCE_GUID = cursor.getColumnIndex("workflowinstance_guid");
        int WORKFLOW_INSTANCEID = cursor.getColumnIndex("workflowinstanceid");
        int WORKFLOW_TASKID = cursor.getColumnIndex("taskid");
        int WORKFLOW_STATUS = cursor.getColumnIndex("status");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FormSummary instanceDetails = new FormSummary();
            instanceDetails.setFormId(cursor.getInt(WORKFLOW_ID));
            instanceDetails.setTitle(cursor.getString(WORKFLOW_INSTANCE_GUID));
            // The instance id is read with getString, so a stored 17 arrives as the text "17".
            instanceDetails.setDescription(cursor.getString(WORKFLOW_INSTANCEID));
            instanceDetails.setTimestamp(cursor.getLong(WORKFLOW_TASKID));
            instanceDetails.setLocation(cursor.getString(WORKFLOW_STATUS));
            instanceList.add(instanceDetails);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return instanceList;
    }

    /**
     * This method fetches all records corresponding to passed guid of a workflow instance.
     * @param workflowInstanceGuid guid of the instance
     * @return true if more than one records are a match, otherwise false
     */
    public boolean isWorkflowInstanceShared(String workflowInstanceGuid){
        String cols[] = new String[1];
        cols[0] = "id";
        String selection = "workflowinstance_guid" + "=?";
        Cursor cursor = database.query("WorkflowCurrentTaskMapHandler", cols,
                selection, new String[]{String.valueOf(workflowInstanceGuid)}, null,
                null, null);
        // Only the number of matching rows matters. One row returns false, while two or more tasks
        // pointing at the same guid return true.
        boolean count = cursor.getCount() > 1;
        cursor.close();
        return count;
    }

    /**
     * This method returns whether a record for corresponding taskId exists in workflow task store
     * @param taskId Identification number of the task to be searched
     * @return true if a corresponding record exists, otherwise false
     */
    public boolean hasTaskMappingForTask(long taskId){
        // Joins TASK_MAP.taskid to task.TASK_ID and filters by the same id. A mapping whose task
        // no longer exists in TaskTable yields no rows, so the method returns false.
        String query = "SELECT TASK_MAP." + "id" + " FROM " + "WorkflowCurrentTaskMapHandler" + " as TASK_MAP"
                + " join " + "TaskTable" + " as task "  + " ON TASK_MAP." + "taskid" + " = "
                + " task." + "TASK_ID"
                + " WHERE task." + "TASK_ID" + " = '" + taskId + "';";
        Cursor cursor = database.rawQuery(query, null);
        // Look if there are any rows
        boolean hasMappedWorkflow = cursor.getCount() > 0;
        // Make sure to close the cursor
        cursor.close();
        return hasMappedWorkflow;
    }

    /**
     * This method returns whether a record for corresponding guid exists in workflow task store
     * @param guid guid of the task to be searched
     * @return true if a corresponding record exists, otherwise false
     */
    public boolean hasTaskMappingForGuid(String guid) {
        // The guid compared here is the task row's guid column, not the workflow instance guid. It
        // is passed as a bound argument.
        String query = "SELECT TASK_MAP." + "id" + " FROM " + "WorkflowCurrentTaskMapHandler" + " as TASK_MAP"
                + " join " + "TaskTable" + " as task "  + " ON TASK_MAP." + "taskid" + " = "
                + " task." + "TASK_ID"
                + " WHERE task." + "guid" + " = ?;";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(guid)});
        // Look if there are any rows
        boolean hasMappedWorkflow = cursor.getCount() > 0;
        // Make sure to close the cursor
        cursor.close();
        return hasMappedWorkflow;
    }

    /**
     * Open the Database
     * @return Instance of WorkflowTaskStore
     */
    public WorkflowTaskStore open() {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing; the database is left open
     */
    public void close() {
    }


    /**
     * This method updates an existing record in the WorkflowCurrentTaskMapHandler table for a given task
     * @param taskId id of the task
     * @param workflowInstanceId Number used to identify a workflow instance
     * @param workflowInstanceGuid A unique identifier for a workflow instance
     * @param status Status of the corresponding workflow instance
     * @return Number of updated records
     */
    public long updateTaskMapping(long taskId, long workflowInstanceId, String workflowInstanceGuid, String status){
        ContentValues values = new ContentValues();
        values.put("workflowinstanceid", workflowInstanceId);
        values.put("workflowinstance_guid", workflowInstanceGuid);
        values.put("taskid", taskId);
        values.put("status", status);
        // Every row with this taskid is rewritten. The returned count is 0 when the task has no
        // mapping, which lets a caller fall back to insertTaskMapping.
        String whereClause = "taskid" + " = '" + taskId + "'";
        return database.update("WorkflowCurrentTaskMapHandler", values, whereClause, null);
    }

    /**
     * This method update the status of workflow task mapping for a taskId
     * @param taskId id of the task
     * @param status updated status
     */
    public void updateStatus(long taskId, String status){
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Only the status column changes. The affected-row count is discarded, so when the task
        // has no mapping the table stays unchanged and the caller is not told.
        String whereClause="taskid" + "='" + taskId + "'";
        database.update("WorkflowCurrentTaskMapHandler", values, whereClause,null);
    }
}
