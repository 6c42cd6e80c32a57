/*
 * Adds ASSIGNMENT_STATUS to TaskTable. The split literals form 'Integer DEFAULT 0', so existing
 * tasks and inserts that omit the column start at 0.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AddTaskAssignmentStatusMigration implements Migration {
    private void addAssignmentStatusColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE TaskTable ADD ASSIGNMENT_STATUS"
                + " Integer" + " DEFAULT 0");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addAssignmentStatusColumn(db);
    }
}
