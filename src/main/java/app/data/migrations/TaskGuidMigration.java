/*
 * Rebuilds TaskTable with foreign keys that cascade deletes from WorkFlowInstanceTable and
 * formsTable, adds assignment, rejection and guid columns, and then gives every existing workflow
 * instance and task a generated guid. apply runs these steps in a fixed order. The rebuild must
 * come first because it recreates TaskTable from a fixed column list and would lose a guid column
 * added before it. The guid columns must exist before the two assign methods write into them. Both
 * assign methods follow the same pattern: read all ids, then update each row by its id.
 */
package app.data.migrations;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.CommonUtils;

public class TaskGuidMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        rebuildTaskTable(db);

        // Add guid columns
        db.execSQL("ALTER TABLE WorkFlowInstanceTable ADD guid TEXT NULL");
        db.execSQL("ALTER TABLE TaskTable ADD guid TEXT NULL");
        // SQLite accepts the unquoted word assign as a text default, so existing tasks read the
        // string assign in creationType.
        db.execSQL("ALTER TABLE TaskTable ADD creationType TEXT DEFAULT assign");

        // Assign GUIDs to existing records
        assignWorkflowGuids(db);
        // Each assign call touches only its own table, so their relative order does not change the
        // result.
        assignTaskGuids(db);
    }

    private void rebuildTaskTable(SQLiteDatabase db) {
        // Create new TaskTable with updated schema
        db.execSQL("CREATE TABLE newTaskTable (" +
                "TASK_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "NAME TEXT, USER TEXT, " +
                "WORKFLOW_INSTANCE INTEGER, " +
                "TRACKING_FORM_OBJECT_ID TEXT, " +
                "UPDATED_DATE TEXT, " +
                "FORM_ID INTEGER, " +
                "KEY_STATUS TEXT, " +
                "TRACKING_ACTION_VERB TEXT," +
                "TASK_TYPE TEXT NULL, " +
                "TASK_DESCRIPTION TEXT NULL, " +
                "IS_REJECTABLE INTEGER DEFAULT 0, " +
                "FOREIGN KEY(" + "WORKFLOW_INSTANCE" + ")" + " REFERENCES " + "WorkFlowInstanceTable" + "(" + "WORKFLOW_INSTANCE_ID" + ") ON DELETE CASCADE, " +
                "FOREIGN KEY(" + "FORM_ID" + ")" + " REFERENCES " + "formsTable" + "(" + "FORM_ID" + ") ON DELETE CASCADE" +
                ");");

        // Copy data from old TaskTable to new TaskTable
        db.execSQL("INSERT INTO newTaskTable (" +
                "TASK_ID,NAME, USER, WORKFLOW_INSTANCE, TRACKING_FORM_OBJECT_ID, UPDATED_DATE , FORM_ID , KEY_STATUS , TRACKING_ACTION_VERB ,TASK_TYPE, TASK_DESCRIPTION, IS_REJECTABLE" +
                ") SELECT " +
                "TASK_ID,NAME, USER, WORKFLOW_INSTANCE, TRACKING_FORM_OBJECT_ID, UPDATED_DATE , FORM_ID , KEY_STATUS , TRACKING_ACTION_VERB ,TASK_TYPE, TASK_DESCRIPTION, IS_REJECTABLE" +
                " FROM " + "TaskTable");

        // Drop old TaskTable and rename new one
        db.execSQL("DROP TABLE TaskTable");
        // Only the twelve copied columns survive this drop, and the six columns added next start
        // as NULL on every task.
        db.execSQL("ALTER TABLE newTaskTable RENAME TO TaskTable");

        // Add assignment and rejection columns
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD assignedById TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD assignedBy TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD rejectedById TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD rejectedBy TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD rejectionComments TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD createdDate TEXT NULL");
    }

    /**
     * Reads every TASK_ID first, then updates one row per id, so each task gets its own value from
     * CommonUtils.generateUuid. If the table is empty, the loop ends at once.
     */
    private void assignTaskGuids(SQLiteDatabase db) {
        String selectQuery = "SELECT " + "TASK_ID" + " FROM " + "TaskTable" + " ";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // TASK_ID is the only selected column, so this index is 0 and never -1.
        int columnIndex = cursor.getColumnIndex("TASK_ID");
        while (cursor.moveToNext()) {
            long taskId = cursor.getLong(columnIndex);
            String guid = CommonUtils.generateUuid();
            // The guid goes into the SQL text between single quotes and the id as a bare number;
            // for example, task 7 gets WHERE TASK_ID=7.
            String updateQuery = "UPDATE " + "TaskTable" + " SET guid='" + guid + "' WHERE " + "TASK_ID" + "=" + taskId;
            // rawQuery only prepares a cursor, and the UPDATE runs when moveToNext steps it, so
            // the guid is written before the cursor closes.
            Cursor updateCursor = db.rawQuery(updateQuery, null);
            updateCursor.moveToNext();
            updateCursor.close();
        }
        cursor.close();
    }

    /**
     * Uses the same read-then-update pattern as assignTaskGuids, applied to WorkFlowInstanceTable
     * and keyed by WORKFLOW_INSTANCE_ID.
     */
    private void assignWorkflowGuids(SQLiteDatabase db) {
        String selectQuery = "SELECT " + "WORKFLOW_INSTANCE_ID" + " FROM " + "WorkFlowInstanceTable" + " ";
        Cursor cursor = db.rawQuery(selectQuery, null);

        int columnIndex = cursor.getColumnIndex("WORKFLOW_INSTANCE_ID");
        while (cursor.moveToNext()) {
            long workflowId = cursor.getLong(columnIndex);
            String guid = CommonUtils.generateUuid();
            String updateQuery = "UPDATE " + "WorkFlowInstanceTable" + " SET guid='" + guid + "' WHERE " + "WORKFLOW_INSTANCE_ID" + "=" + workflowId;
            Cursor updateCursor = db.rawQuery(updateQuery, null);
            updateCursor.moveToNext();
            updateCursor.close();
        }
        cursor.close();
    }
}
