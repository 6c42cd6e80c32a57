/*
 * Adds three text columns to TaskTable through a single private helper. Each column defaults to an
 * empty string, so tasks that already exist read empty text instead of NULL.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class TaskRejectedSourceMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        addRejectedColumns(db);
    }

    /**
     * Add REJECTED_SOURCE_TASK_ID, REJECTED_TASK_ID, and rejectedByName columns to TaskTable
     */
    private void addRejectedColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE TaskTable ADD REJECTED_SOURCE_TASK_ID Text DEFAULT ''");
        db.execSQL("ALTER TABLE TaskTable ADD REJECTED_TASK_ID Text DEFAULT ''");
        db.execSQL("ALTER TABLE TaskTable ADD rejectedByName Text DEFAULT ''");
    }
}
