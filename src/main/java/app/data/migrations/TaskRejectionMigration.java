package app.data.migrations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds task assignment and rejection columns, then fills rejectedBy and rejectionComments from
 * each task's stored JSON.
 */
public class TaskRejectionMigration implements Migration {
    @Override
    public void apply(final SQLiteDatabase db) {
        // Add assignment and rejection columns
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD assignedById TEXT NULL");
        // These ALTERs fail if the columns already exist, so this migration can run only once per
        // database.
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD assignedBy TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD rejectedById TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD rejectedBy TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD rejectionComments TEXT NULL");
        db.execSQL("ALTER " + "TABLE " + "TaskTable" + " ADD createdDate TEXT NULL");

        // Parse existing task JSON data and populate new fields
        String sql = "SELECT " + "TASK_ID," + "TASK_DATA_JSON" + " FROM " + "TaskTable";
        Cursor cursor = db.rawQuery(sql, null);

        int taskIdIndex = cursor.getColumnIndex("TASK_ID");
        int jsonIndex = cursor.getColumnIndex("TASK_DATA_JSON");

        // Rows are updated while the cursor over the same table is still open; only existing
        // columns change, not the row set.
        while (cursor.moveToNext()) {
            long taskId = cursor.getLong(taskIdIndex);
            // Without a JSON column there is nothing to parse, so every row is skipped and the new
            // columns stay NULL.
            if (jsonIndex == -1) continue;

            String jsonStr = cursor.getString(jsonIndex);
            // A NULL JSON string has nothing to parse, so that task keeps NULL fields.
            if (jsonStr == null) continue;
            try {
                // A malformed JSON string throws here and that task keeps NULL fields.
                JSONObject jsonObject = new JSONObject(jsonStr);
                // optString returns an empty string for a missing key, so parsed tasks get ""
                // rather than NULL.
                String rejectedBy = jsonObject.optString("tr");
                String rejectedComments = jsonObject.optString("trc");

                ContentValues updateValues = new ContentValues();
                updateValues.put("rejectedBy", rejectedBy);
                updateValues.put("rejectionComments", rejectedComments);

                // taskId is a long read from the table, so concatenating it into the where clause
                // yields a plain number.
                db.update("TaskTable", updateValues, "TASK_ID = " + taskId, null);
            } catch (JSONException ignored) {
                // Skip tasks with invalid JSON
            }
        }
        cursor.close();
    }
}
