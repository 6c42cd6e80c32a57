/*
 * Folds FormObjectsTable into AssetFormObjectsTable, drops FormObjectsTable, and then rebuilds
 * TaskTable so that TRACKING_FORM_OBJECT_ID becomes a cascading foreign key to
 * ASSET_FORM_OBJECT_UID. The merge must run first, and the drop of FormObjectsTable must come
 * after both the copy and the status update, since each of them reads from it. After the rebuild,
 * TaskTable gains six assignment and rejection columns, all NULL on existing rows. The closing
 * CREATE UNIQUE INDEX fails if an index with that name already exists or if any UID appears twice.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class TaskTableRebuildMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        rebuildTaskTable(db);
    }

    private void rebuildTaskTable(SQLiteDatabase db) {
        // Copy data from FormObjectsTable to AssetFormObjectsTable
        String copyFormObjectsToAssetQuery = "INSERT OR REPLACE INTO " + "AssetFormObjectsTable (" +
                "ASSET_FORM_OBJECT_UID, ASSET_FORM_OBJECT_TITLE, ASSET_FORM_OBJECT_SUBTITLE, ASSET_FORM_ID, FIELD_VALUE_JSON, KEY_LONGITUDE, ASSET_FORM_OBJECT_FIELD_JSON " +
                ") SELECT " +
                "FORM_OBJECT_ID, FORM_OBJECT_TITLE, FORM_OBJECT_SUBTITLE, FORM_ID, FIELD_JSON, KEY_LONGITUDE, KEY_LATTITUDE" +
                " FROM " + "FormObjectsTable";
        // Under a uniqueness rule on ASSET_FORM_OBJECT_UID, INSERT OR REPLACE deletes a clashing
        // asset row and inserts the copied one. Because ASSET_FORM_OBJECT_ID is not supplied, the
        // replacement gets a new autoincrement id rather than the old one.
        db.execSQL(copyFormObjectsToAssetQuery);

        // Update status field
        db.execSQL("UPDATE AssetFormObjectsTable SET KEY_STATUS= NULL  WHERE ASSET_FORM_OBJECT_UID  IN ( SELECT FORM_OBJECT_ID FROM FormObjectsTable)");

        // Drop FormObjectsTable
        db.execSQL("DROP TABLE IF EXISTS FormObjectsTable");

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
                "FOREIGN KEY(" + "FORM_ID" + ")" + " REFERENCES " + "formsTable" + "(" + "FORM_ID" + ") ON DELETE CASCADE, " +
                "FOREIGN KEY(" + "TRACKING_FORM_OBJECT_ID" + ")" + " REFERENCES " + "AssetFormObjectsTable" + "(" + "ASSET_FORM_OBJECT_UID" + ") ON DELETE CASCADE" +
                ");");

        // Copy data from old TaskTable to new TaskTable
        db.execSQL("INSERT INTO newTaskTable (" +
                "TASK_ID,NAME, USER, WORKFLOW_INSTANCE, TRACKING_FORM_OBJECT_ID, UPDATED_DATE , FORM_ID , KEY_STATUS , TRACKING_ACTION_VERB ,TASK_TYPE, TASK_DESCRIPTION, IS_REJECTABLE" +
                ") SELECT " +
                "TASK_ID,NAME, USER, WORKFLOW_INSTANCE, TRACKING_FORM_OBJECT_ID, UPDATED_DATE , FORM_ID , KEY_STATUS , TRACKING_ACTION_VERB ,TASK_TYPE, TASK_DESCRIPTION, IS_REJECTABLE" +
                " FROM " + "TaskTable");

        // Drop old TaskTable and rename new one
        db.execSQL("DROP TABLE TaskTable");
        // Columns of the old TaskTable outside the twelve copied ones do not survive this drop,
        // and the six columns added next start as NULL.
        db.execSQL("ALTER TABLE newTaskTable RENAME TO TaskTable");

        // Add assignment and rejection columns
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD assignedById TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD assignedBy TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD rejectedById TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD rejectedBy TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD rejectionComments TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD createdDate TEXT NULL");

        // Create unique index on ASSET_FORM_OBJECT_UID
        db.execSQL("CREATE UNIQUE INDEX uk_afo_uid_index ON AssetFormObjectsTable(ASSET_FORM_OBJECT_UID)");
    }
}
