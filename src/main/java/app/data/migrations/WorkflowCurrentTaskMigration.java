/*
 * Creates a table that maps workflow instances to their current task and fills it from
 * WorkFlowInstanceTable with one INSERT ... SELECT. WorkFlowInstanceTable must therefore exist
 * with a guid column before this runs.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class WorkflowCurrentTaskMigration implements Migration {
    /**
     * The INSERT matches columns by position: CURRENT_TASK_ID fills taskid, WORKFLOW_INSTANCE_ID
     * fills workflowinstanceid, and so on. For example, instance 7 with current task 12 becomes a
     * map row with workflowinstanceid 7 and taskid 12 under a newly generated id.
     */
    private void createWorkflowCurrentTaskMap(SQLiteDatabase db) {
        // IF NOT EXISTS lets this step pass on a rerun, but the copy that follows then inserts
        // every instance again, since nothing in the map except id is unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS WorkflowCurrentTaskMapHandler (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "workflowinstance_guid TEXT, " +
                "workflowinstanceid INTEGER, " +
                "taskid INTEGER, " +
                "status TEXT" +
                "  " + ");");
        // Copies each workflow instance's current task into the new map table.
        db.execSQL("INSERT INTO WorkflowCurrentTaskMapHandler (" +
                "taskid," +
                "workflowinstanceid," +
                "workflowinstance_guid," +
                "status" +
                ")" +
                " SELECT CURRENT_TASK_ID," +
                "WORKFLOW_INSTANCE_ID," +
                "guid," +
                "KEY_STATUS" +
                " FROM WorkFlowInstanceTable");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        createWorkflowCurrentTaskMap(db);
    }
}
