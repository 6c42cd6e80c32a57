/*
 * Reads and writes task rows in an Android SQLite database, turning each TaskTable row into a
 * TaskRecord and back through a fixed pairing of column names with TaskRecord accessors. It also
 * builds counts and JSON arrays by joining tasks with the workflow-instance, current-task-map,
 * form and asset-form-object tables. Every query and write goes through one shared database handle
 * that only open() assigns, so open() must run first. The JSON builders share a private helper
 * that reloads each task by local id and asks an AssetFormObjectHandler for the tracking form
 * object. insertTask, updateTask and the readers use the same column-to-accessor pairing, and it
 * has to stay the same in all of them for a record to survive a save and a reload.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.TaskRecord;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDao {
	/**
	 * Source of the database handle; it is used only when open() is called.
	 */
	private AndromedaDataManager.DatabaseHelper dbHelper;
	/**
	 * Null until open() runs; every method except the constructor and close() uses it without a
	 * check.
	 */
	private SQLiteDatabase database;
	private final  String TAG = TaskDao.class.getSimpleName();
	/**
	 * Only the helper is kept: the context is not stored and no database is opened here.
	 */
	public TaskDao(Context context, AndromedaDataManager.DatabaseHelper dbHelper){
		this.dbHelper =  dbHelper;
	}

	/**
	 * Writes every mapped field except TASK_ID and returns the SQLite row id of the new row, or -1
	 * if the insert failed.
	 */
	public long insertTask(TaskRecord task) {

		long mTaskId;

		ContentValues values =  new ContentValues();
		values.put("NAME", task.getTaskName());
		values.put("guid", task.getTaskId());
		values.put("USER", task.getTaskUrl());
		values.put("WORKFLOW_INSTANCE", task.getParentFormId());
		values.put("TRACKING_FORM_OBJECT_ID", task.getFormName());
		values.put("UPDATED_DATE", task.getUserData());
		values.put("FORM_ID", task.getFormId());
		values.put("KEY_STATUS", task.getStatus());
		values.put("TRACKING_ACTION_VERB", task.getAvatarUrl());
		values.put("TASK_TYPE", task.getTaskPriority());
		values.put("TASK_DESCRIPTION", task.getTaskDescription());
		// Booleans are stored as 1 or 0; the readers treat only 1 as true, so any other stored
		// value reads back as false.
		values.put("IS_REJECTABLE", task.isInternalRequest()?1:0);
		values.put("assignedById", task.getRemarks());
		values.put("assignedBy", task.getTabName());
		values.put("rejectedById", task.getTagTitle());
		values.put("rejectedBy", task.getTrackingRef());
		values.put("rejectionComments", task.getTrackingCode());
		values.put("createdDate", task.getCreatedDate());
		values.put("creationType", task.getSubtitle());
		values.put("REJECTED_SOURCE_TASK_ID", task.getResultStatus());
		values.put("REJECTED_TASK_ID", task.getDraftNote());
		values.put("rejectedByName", task.getReportName());
		values.put("ASSIGNMENT_STATUS", task.getAssignStatus());

		// With CONFLICT_REPLACE, a row that breaks a unique or primary-key constraint is deleted
		// and the new row is written in its place, so the call does not fail on a duplicate.
		mTaskId = database.insertWithOnConflict("TaskTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return mTaskId;
	}
	/**
	 * Removes the row whose TASK_ID equals the record's local id; if no row matches, nothing is
	 * deleted but the debug line is still logged.
	 */
	public void deleteTask(TaskRecord task) {
		long taskId = task.getLocalId();
		database.delete("TaskTable", "TASK_ID"
				+ "=" + taskId, null);
		Logger.debug(TAG,"Task deleted from local db : "+task.getLocalId());
	}

	/**
	 * Returns tasks with the given status that appear in the current-task map; the form filter and
	 * the title or subtitle search apply only when mFormId is non-zero, so 0 means tasks from
	 * every form.
	 */
	public List<TaskRecord> getTasksForForm(long mFormId, String status, String searchString){
		String searchQuery = "";
		List<String> queryArgs = new ArrayList<>();
		// Status is always the first bound argument; String.valueOf turns a null status into the
		// text "null", which then matches only that literal value.
		queryArgs.add(String.valueOf(status));
		// The joins chain the workflow instance to the map by instance id, the map to the task by
		// task id, and the asset form object to the instance's object id; a task missing any link
		// is left out. The three asset-form-object columns get aliases so they can be read by
		// their own names next to the wfit.* and tt.* columns.
		String queryText = "SELECT wfit.*,tt.*,"
				+ String.format("%s.%s as %s, %s.%s as %s, %s.%s as %s", "afo", "ASSET_FORM_OBJECT_TITLE", "afoTitle", "afo", "ASSET_FORM_OBJECT_SUBTITLE", "afoSubtitle", "afo", "FIELD_VALUE_JSON", "afoFieldsJson")
				+ "   FROM WorkFlowInstanceTable AS wfit JOIN  WorkflowCurrentTaskMapHandler AS wmt JOIN  TaskTable AS tt JOIN  AssetFormObjectsTable AS afo   "
				+ "ON(wfit.WORKFLOW_INSTANCE_ID = wmt.workflowinstanceid AND wmt.taskid = tt.TASK_ID AND afo.ASSET_FORM_OBJECT_UID=wfit.ASSET_FORM_OBJECT_ID) "
				+ "WHERE   tt.KEY_STATUS=? ";

		if(mFormId != 0l){
			// A null search string is treated as empty, which adds no LIKE clause and no extra
			// arguments.
			if(searchString == null){
				searchString = "";
			}

			// The form id goes into the SQL as a number, while the two LIKE placeholders come
			// after the status placeholder, so the arguments must be added in that same order.
			queryText = queryText + "AND afo.ASSET_FORM_ID=" + mFormId + " "
					+ (searchString.isEmpty() ? searchQuery : " AND (lower(ASSET_FORM_OBJECT_TITLE) LIKE ? OR lower(ASSET_FORM_OBJECT_SUBTITLE) LIKE ?)");
			if(!searchString.isEmpty()){
				// Both sides are lower-cased and the term is wrapped in %, so "Pump" becomes
				// "%pump%" and matches a title or subtitle containing "pump" anywhere. The same
				// pattern is bound once for the title and once for the subtitle.
				queryArgs.add("%" + searchString.toLowerCase() + "%");
				queryArgs.add("%" + searchString.toLowerCase() + "%");
			}
		}

		// For a search of "Pump" the arguments are status, "%pump%", "%pump%", matching the three
		// ? in the SQL from left to right.
		Cursor cursor = database.rawQuery(queryText, queryArgs.toArray(new String[0]));
		int idColumnIndex = cursor.getColumnIndex("TASK_ID");
		int guidColumnIndex = cursor.getColumnIndex("guid");
		int nameColumnIndex = cursor.getColumnIndex("NAME");
		int userColumnIndex = cursor.getColumnIndex("USER");
		int parentFormIdIndex = cursor.getColumnIndex("WORKFLOW_INSTANCE");
		int formNameColumnIndex = cursor.getColumnIndex("TRACKING_FORM_OBJECT_ID");
		int dateColumnIndex = cursor.getColumnIndex("UPDATED_DATE");
		int formIdColumnIndex = cursor.getColumnIndex("FORM_ID");
		int typeColumnIndex = cursor.getColumnIndex("TASK_TYPE");
		int statusColumnIndex = cursor.getColumnIndex("KEY_STATUS");
		int avatarUrlColumnIndex = cursor.getColumnIndex("TRACKING_ACTION_VERB");
		int isRejectableColumnIndex = cursor.getColumnIndex("IS_REJECTABLE");
		int descriptionColumnIndex = cursor.getColumnIndex("TASK_DESCRIPTION");
		int assignedByIdIndex = cursor.getColumnIndex("assignedById");
		int assignedByIndex = cursor.getColumnIndex("assignedBy");
		int rejectedByIdIndex = cursor.getColumnIndex("rejectedById");
		int rejectedByIndex = cursor.getColumnIndex("rejectedBy");
		int rejectedByNameIndex = cursor.getColumnIndex("rejectedByName");
		int rejectionCommentsIndex = cursor.getColumnIndex("rejectionComments");
		int createdDateIndex = cursor.getColumnIndex("createdDate");
		int creationTypeIndex = cursor.getColumnIndex("creationType");
		int rejectedSourceTaskIdIndex = cursor.getColumnIndex("REJECTED_SOURCE_TASK_ID");
		int rejectedTaskIdIndex = cursor.getColumnIndex("REJECTED_TASK_ID");
		int assignStatusIndex = cursor.getColumnIndex("ASSIGNMENT_STATUS");

		int afoTitleIndex = cursor.getColumnIndex("afoTitle");
		int afoSubtitleIndex= cursor.getColumnIndex("afoSubtitle");
		int afoFieldsJsonIndex = cursor.getColumnIndex("afoFieldsJson");

		int afoIdIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");
		int afoUidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_UID");
		int afoTitleIndex2 = cursor.getColumnIndex("ASSET_FORM_OBJECT_TITLE");
		int afoSubtitleIndex2 = cursor.getColumnIndex("ASSET_FORM_OBJECT_SUBTITLE");
		int afoLongitudeIndex = cursor.getColumnIndex("KEY_LONGITUDE");
		int afoFieJsonIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_FIELD_JSON");
		int formCodeIndex = cursor.getColumnIndex("ASSET_FORM_ID");
		int afoTypeIndex = cursor.getColumnIndex("FIELD_VALUE_JSON");

		List<TaskRecord> tasks = new ArrayList<>();

		// moveToNext starts from before the first row, so an empty result skips the loop and
		// returns an empty list.
		while (cursor.moveToNext()) {
			TaskRecord task = new TaskRecord();
			task.setLocalId(cursor.getInt(idColumnIndex));
			task.setTaskId(cursor.getString(guidColumnIndex));
			task.setTaskName(cursor.getString(nameColumnIndex));
			task.setTaskUrl(cursor.getString(userColumnIndex));
			task.setParentFormId(cursor.getLong(parentFormIdIndex));
			task.setFormName(cursor.getString(formNameColumnIndex));
			task.setUserData(cursor.getString(dateColumnIndex));
			task.setFormId(cursor.getLong(formIdColumnIndex));
			task.setStatus(cursor.getString(statusColumnIndex));
			task.setAvatarUrl(cursor.getString(avatarUrlColumnIndex));
			// Only a stored 1 gives true.
			task.setInternalRequest(cursor.getInt(isRejectableColumnIndex)==1);
			task.setTaskDescription(cursor.getString(descriptionColumnIndex));
			task.setRemarks(cursor.getString(assignedByIdIndex));
			task.setTabName(cursor.getString(assignedByIndex));
			task.setTagTitle(cursor.getString(rejectedByIdIndex));
			task.setTrackingRef(cursor.getString(rejectedByIndex));
			task.setReportName(cursor.getString(rejectedByNameIndex));
			task.setTrackingCode(cursor.getString(rejectionCommentsIndex));
			task.setCreatedDate(cursor.getString(createdDateIndex));
			task.setTaskPriority(cursor.getString(typeColumnIndex));
			task.setSubtitle(cursor.getString(creationTypeIndex));
			task.setResultStatus(cursor.getString(rejectedSourceTaskIdIndex));
			task.setDraftNote(cursor.getString(rejectedTaskIdIndex));
			task.setAssignStatus(cursor.getInt(assignStatusIndex));
			// Each task gets its own AssetFormObject that carries only the aliased title and
			// subtitle.
			AssetFormObject tf = new AssetFormObject();
			tf.setTitle(cursor.getString(afoTitleIndex));
			tf.setSubtitle(cursor.getString(afoSubtitleIndex));
			cursor.getString(afoFieldsJsonIndex);
			task.setTaskForm(tf);

			tasks.add(task);
		}

		cursor.close();

		return tasks;
	}
	/**
	 * Returns every TaskTable row with no filter and no ORDER BY, so the order is whatever SQLite
	 * returns.
	 */
	public ArrayList<TaskRecord> getAllTasks() {
		String[] columns = { "TASK_ID", "guid",
				"NAME", "USER", "WORKFLOW_INSTANCE", "TRACKING_FORM_OBJECT_ID",
				"UPDATED_DATE", "FORM_ID", "KEY_STATUS",
				"TRACKING_ACTION_VERB","TASK_TYPE","TASK_DESCRIPTION","IS_REJECTABLE",
				"assignedById","assignedBy","rejectedById",
				"rejectedBy","rejectionComments","createdDate","creationType","REJECTED_SOURCE_TASK_ID","REJECTED_TASK_ID","rejectedByName","ASSIGNMENT_STATUS" };
		Cursor cursor = database.query("TaskTable", columns,
				null, null, null, null, null);

		int idColumnIndex = cursor.getColumnIndex("TASK_ID");
		int guidColumnIndex = cursor.getColumnIndex("guid");
		int nameColumnIndex = cursor.getColumnIndex("NAME");
		int userColumnIndex = cursor.getColumnIndex("USER");
		int parentFormIdIndex = cursor.getColumnIndex("WORKFLOW_INSTANCE");
		int formNameColumnIndex = cursor.getColumnIndex("TRACKING_FORM_OBJECT_ID");
		int dateColumnIndex = cursor.getColumnIndex("UPDATED_DATE");
		int formIdColumnIndex = cursor.getColumnIndex("FORM_ID");
		int statusColumnIndex = cursor.getColumnIndex("KEY_STATUS");
		int avatarUrlColumnIndex = cursor.getColumnIndex("TRACKING_ACTION_VERB");
		int typeColumnIndex = cursor.getColumnIndex("TASK_TYPE");
		int descriptionColumnIndex = cursor.getColumnIndex("TASK_DESCRIPTION");
		int isRejectableColumnIndex = cursor.getColumnIndex("IS_REJECTABLE");
		int assignedByIdIndex = cursor.getColumnIndex("assignedById");
		int assignedByIndex = cursor.getColumnIndex("assignedBy");
		int rejectedByIdIndex = cursor.getColumnIndex("rejectedById");
		int rejectedByIndex = cursor.getColumnIndex("rejectedBy");
		int rejectedByNameIndex = cursor.getColumnIndex("rejectedByName");
		int rejectionCommentsIndex = cursor.getColumnIndex("rejectionComments");
		int createdDateIndex = cursor.getColumnIndex("createdDate");
		int creationTypeIndex = cursor.getColumnIndex("creationType");
		int rejectedSourceTaskIdIndex = cursor.getColumnIndex("REJECTED_SOURCE_TASK_ID");
		int rejectedTaskIdIndex = cursor.getColumnIndex("REJECTED_TASK_ID");
		int assignStatusIndex = cursor.getColumnIndex("ASSIGNMENT_STATUS");
		ArrayList<TaskRecord> tasks = new ArrayList<TaskRecord>();
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop never
		// runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TaskRecord task = new TaskRecord();

			task.setLocalId(cursor.getLong(idColumnIndex));
			task.setTaskId(cursor.getString(guidColumnIndex));
			task.setTaskName(cursor.getString(nameColumnIndex));
			task.setTaskUrl(cursor.getString(userColumnIndex));
			task.setParentFormId(cursor.getLong(parentFormIdIndex));
			task.setFormName(cursor.getString(formNameColumnIndex));
			task.setUserData(cursor.getString(dateColumnIndex));
			task.setFormId(cursor.getLong(formIdColumnIndex));
			task.setStatus(cursor.getString(statusColumnIndex));
			task.setAvatarUrl(cursor.getString(avatarUrlColumnIndex));
			task.setTaskPriority(cursor.getString(typeColumnIndex));
			task.setTaskDescription(cursor.getString(descriptionColumnIndex));
			task.setInternalRequest(cursor.getInt(isRejectableColumnIndex)==1);
			task.setRemarks(cursor.getString(assignedByIdIndex));
			task.setTabName(cursor.getString(assignedByIndex));
			task.setTagTitle(cursor.getString(rejectedByIdIndex));
			task.setTrackingRef(cursor.getString(rejectedByIndex));
			task.setReportName(cursor.getString(rejectedByNameIndex));
			task.setTrackingCode(cursor.getString(rejectionCommentsIndex));
			task.setCreatedDate(cursor.getString(createdDateIndex));
			task.setSubtitle(cursor.getString(creationTypeIndex));
			task.setResultStatus(cursor.getString(rejectedSourceTaskIdIndex));
			task.setDraftNote(cursor.getString(rejectedTaskIdIndex));
			task.setAssignStatus(cursor.getInt(assignStatusIndex));
			tasks.add(task);
			cursor.moveToNext();
		}
		cursor.close();
		return tasks;
	}
	public int countTasksByApp(long appId) {

		// appId is written into the SQL as a number; the status list is fixed, so a task in any
		// other status is never counted.
		String countQuery = "SELECT count(*) as COUNT FROM TaskTable AS t " +
				" JOIN formsTable AS f " +
				" JOIN AssetFormObjectsTable AS tf WHERE f.APP_ID = "+appId +
				" AND t.TRACKING_FORM_OBJECT_ID = tf.ASSET_FORM_OBJECT_UID" +
				" AND t.KEY_STATUS IN('REJECT','DONE','DRAFT','TODO') AND t.FORM_ID = f.FORM_ID AND t.TASK_ID IN(SELECT taskid FROM WorkflowCurrentTaskMapHandler)";

		Cursor cursor = database.rawQuery(countQuery, null);

		int countColumnIndex = cursor.getColumnIndex("COUNT");
		int count = 0;

		// count(*) returns a single row even when nothing matches, so the result is then 0 read
		// from the row; the default 0 stands only if no row comes back at all.
		if(cursor.moveToFirst()){
			count = cursor.getInt(countColumnIndex);
		}

		cursor.close();
		return count;
	}

	/**
	 * Builds one JSON object per REJECT task found in the current-task map, with tid from guid,
	 * comments from rejectionComments and rtid from REJECTED_TASK_ID.
	 */
	public JSONArray getRejectedTasksJson(){

		String query = "SELECT * FROM TaskTable WHERE KEY_STATUS='REJECT'   AND TASK_ID IN( SELECT taskid FROM WorkflowCurrentTaskMapHandler)";
		Cursor cursor = database.rawQuery(query, null);

		int idColumnIndex = cursor.getColumnIndex("guid");
		int commentsIndex = cursor.getColumnIndex("rejectionComments");
		int rejectedTaskIdIndex = cursor.getColumnIndex("REJECTED_TASK_ID");

		JSONArray json = new JSONArray();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			try {
				JSONObject task = new JSONObject();
				// org.json put with a null value removes the key, so a NULL column makes that key
				// absent rather than null.
				task.put("tid",cursor.getString(idColumnIndex));
				task.put("comments",cursor.getString(commentsIndex));
				task.put("rtid",(cursor.getString(rejectedTaskIdIndex)));
				json.put(task);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cursor.moveToNext();
		}
		cursor.close();
		return json;
	}



	/**
	 * Loads the row with the given local id, or returns null if there is none; if several rows
	 * matched, each pass overwrites task and the last row wins. rejectedByName is not in the
	 * column list, so the record's report name is not set from the row.
	 */
	public TaskRecord getTaskById(long id) {
		TaskRecord task = null;
		String[] columns = { "TASK_ID", "guid", "NAME", "USER",
				"WORKFLOW_INSTANCE", "TRACKING_FORM_OBJECT_ID", "UPDATED_DATE", "FORM_ID",
				"KEY_STATUS","TRACKING_ACTION_VERB","TASK_TYPE","TASK_DESCRIPTION","IS_REJECTABLE",
				"assignedById","assignedBy","rejectedById",
				"rejectedBy","rejectionComments","createdDate","creationType","REJECTED_SOURCE_TASK_ID","REJECTED_TASK_ID","ASSIGNMENT_STATUS" };
		// The id is written into the selection as a number, so no selection arguments are passed.
		Cursor cursor = database.query("TaskTable", columns,
				"TASK_ID" + "=" + id, null, null, null, null);


		int idColumnIndex = cursor.getColumnIndex("TASK_ID");
		int guidColumnIndex = cursor.getColumnIndex("guid");
		int nameColumnIndex = cursor.getColumnIndex("NAME");
		int userColumnIndex = cursor.getColumnIndex("USER");
		int parentFormIdIndex = cursor.getColumnIndex("WORKFLOW_INSTANCE");
		int formNameColumnIndex = cursor.getColumnIndex("TRACKING_FORM_OBJECT_ID");
		int dateColumnIndex = cursor.getColumnIndex("UPDATED_DATE");
		int formIdColumnIndex = cursor.getColumnIndex("FORM_ID");
		int statusColumnIndex = cursor.getColumnIndex("KEY_STATUS");
		int avatarUrlColumnIndex = cursor.getColumnIndex("TRACKING_ACTION_VERB");
		int typeColumnIndex = cursor.getColumnIndex("TASK_TYPE");
		int descriptionColumnIndex = cursor.getColumnIndex("TASK_DESCRIPTION");
		int isRejectableColumnIndex = cursor.getColumnIndex("IS_REJECTABLE");
		int assignedByIdIndex = cursor.getColumnIndex("assignedById");
		int assignedByIndex = cursor.getColumnIndex("assignedBy");
		int rejectedByIdIndex = cursor.getColumnIndex("rejectedById");
		int rejectedByIndex = cursor.getColumnIndex("rejectedBy");
		int rejectionCommentsIndex = cursor.getColumnIndex("rejectionComments");
		int createdDateIndex = cursor.getColumnIndex("createdDate");
		int creationTypeIndex = cursor.getColumnIndex("creationType");
		int rejectedSourceTaskIdIndex = cursor.getColumnIndex("REJECTED_SOURCE_TASK_ID");
		int rejectedTaskIdIndex = cursor.getColumnIndex("REJECTED_TASK_ID");
		int assignStatusIndex = cursor.getColumnIndex("ASSIGNMENT_STATUS");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			task = new TaskRecord();
			task.setLocalId(cursor.getLong(idColumnIndex));
			task.setTaskId(cursor.getString(guidColumnIndex));
			task.setTaskName((cursor.getString(nameColumnIndex)));
			task.setTaskUrl(cursor.getString(userColumnIndex));
			task.setParentFormId((cursor.getLong(parentFormIdIndex)));
			task.setFormName((cursor.getString(formNameColumnIndex)));
			task.setUserData((cursor.getString(dateColumnIndex)));
			task.setFormId(cursor.getLong(formIdColumnIndex));
			task.setStatus((cursor.getString(statusColumnIndex)));
			task.setAvatarUrl(cursor.getString(avatarUrlColumnIndex));
			task.setTaskPriority(cursor.getString(typeColumnIndex));
			task.setTaskDescription(cursor.getString(descriptionColumnIndex));
			task.setInternalRequest(cursor.getInt(isRejectableColumnIndex)==1);
			task.setRemarks(cursor.getString(assignedByIdIndex));
			task.setTabName(cursor.getString(assignedByIndex));
			task.setTagTitle(cursor.getString(rejectedByIdIndex));
			task.setTrackingRef(cursor.getString(rejectedByIndex));
			task.setTrackingCode(cursor.getString(rejectionCommentsIndex));
			task.setCreatedDate(cursor.getString(createdDateIndex));
			task.setSubtitle(cursor.getString(creationTypeIndex));
			task.setResultStatus(cursor.getString(rejectedSourceTaskIdIndex));
			task.setDraftNote(cursor.getString(rejectedTaskIdIndex));
			task.setAssignStatus(cursor.getInt(assignStatusIndex));

			cursor.moveToNext();
		}
		cursor.close();
		return task;
	}

	/**
	 * Same mapping as getTaskById, but matches on guid through a bound parameter and also reads
	 * rejectedByName; it returns null when there is no match and the last row when several share
	 * the guid.
	 */
	public TaskRecord getTaskByGuid(String guid) {
		TaskRecord task = null;
		String[] columns = { "TASK_ID", "guid", "NAME", "USER",
				"WORKFLOW_INSTANCE", "TRACKING_FORM_OBJECT_ID", "UPDATED_DATE", "FORM_ID",
				"KEY_STATUS","TRACKING_ACTION_VERB","TASK_TYPE","TASK_DESCRIPTION","IS_REJECTABLE",
				"assignedById","assignedBy","rejectedById",
				"rejectedBy","rejectionComments","createdDate","creationType","REJECTED_SOURCE_TASK_ID","REJECTED_TASK_ID","rejectedByName","ASSIGNMENT_STATUS"};
		Cursor cursor = database.query("TaskTable", columns,
				"guid=?", new String[]{String.valueOf(guid)}, null, null, null);


		int idColumnIndex = cursor.getColumnIndex("TASK_ID");
		int guidColumnIndex = cursor.getColumnIndex("guid");
		int nameColumnIndex = cursor.getColumnIndex("NAME");
		int userColumnIndex = cursor.getColumnIndex("USER");
		int parentFormIdIndex = cursor.getColumnIndex("WORKFLOW_INSTANCE");
		int formNameColumnIndex = cursor.getColumnIndex("TRACKING_FORM_OBJECT_ID");
		int dateColumnIndex = cursor.getColumnIndex("UPDATED_DATE");
		int formIdColumnIndex = cursor.getColumnIndex("FORM_ID");
		int statusColumnIndex = cursor.getColumnIndex("KEY_STATUS");
		int avatarUrlColumnIndex = cursor.getColumnIndex("TRACKING_ACTION_VERB");
		int typeColumnIndex = cursor.getColumnIndex("TASK_TYPE");
		int descriptionColumnIndex = cursor.getColumnIndex("TASK_DESCRIPTION");
		int isRejectableColumnIndex = cursor.getColumnIndex("IS_REJECTABLE");
		int assignedByIdIndex = cursor.getColumnIndex("assignedById");
		int assignedByIndex = cursor.getColumnIndex("assignedBy");
		int rejectedByIdIndex = cursor.getColumnIndex("rejectedById");
		int rejectedByIndex = cursor.getColumnIndex("rejectedBy");
		int rejectedByNameIndex = cursor.getColumnIndex("rejectedByName");
		int rejectionCommentsIndex = cursor.getColumnIndex("rejectionComments");
		int createdDateIndex = cursor.getColumnIndex("createdDate");
		int creationTypeIndex = cursor.getColumnIndex("creationType");
		int rejectedSourceTaskIdIndex = cursor.getColumnIndex("REJECTED_SOURCE_TASK_ID");
		int rejectedTaskIdIndex = cursor.getColumnIndex("REJECTED_TASK_ID");
		int assignStatusIndex = cursor.getColumnIndex("ASSIGNMENT_STATUS");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			task = new TaskRecord();
			task.setLocalId(cursor.getLong(idColumnIndex));
			task.setTaskId(cursor.getString(guidColumnIndex));
			task.setTaskName((cursor.getString(nameColumnIndex)));
			task.setTaskUrl(cursor.getString(userColumnIndex));
			task.setParentFormId((cursor.getLong(parentFormIdIndex)));
			task.setFormName((cursor.getString(formNameColumnIndex)));
			task.setUserData((cursor.getString(dateColumnIndex)));
			task.setFormId(cursor.getLong(formIdColumnIndex));
			task.setStatus((cursor.getString(statusColumnIndex)));
			task.setAvatarUrl(cursor.getString(avatarUrlColumnIndex));
			task.setTaskPriority(cursor.getString(typeColumnIndex));
			task.setTaskDescription(cursor.getString(descriptionColumnIndex));
			task.setInternalRequest(cursor.getInt(isRejectableColumnIndex)==1);
			task.setRemarks(cursor.getString(assignedByIdIndex));
			task.setTabName(cursor.getString(assignedByIndex));
			task.setTagTitle(cursor.getString(rejectedByIdIndex));
			task.setTrackingRef(cursor.getString(rejectedByIndex));
			task.setReportName(cursor.getString(rejectedByNameIndex));
			task.setTrackingCode(cursor.getString(rejectionCommentsIndex));
			task.setCreatedDate(cursor.getString(createdDateIndex));
			task.setSubtitle(cursor.getString(creationTypeIndex));
			task.setResultStatus(cursor.getString(rejectedSourceTaskIdIndex));
			task.setDraftNote(cursor.getString(rejectedTaskIdIndex));
			task.setAssignStatus(cursor.getInt(assignStatusIndex));

			cursor.moveToNext();
		}
		cursor.close();
		return task;
	}

	/**
	 * Returns the task with this guid only if its TASK_ID also appears in the current-task map;
	 * the full record comes from a second lookup through getTaskById, so it carries that method's
	 * column set.
	 */
	public TaskRecord getCurrentTaskByGuid(String guid){
		TaskRecord taskRecord = null;
		String queryString = "Select T.TASK_ID From TaskTable as T, WorkflowCurrentTaskMapHandler as wtm on (T. TASK_ID = wtm.taskid) where T.guid = ?";
		Cursor cursor = database.rawQuery(queryString, new String[]{String.valueOf(guid)});
		// Only the first matching row is used; with no match the result stays null.
		if(cursor.moveToFirst()){
			long taskId = cursor.getLong(cursor.getColumnIndex("T.TASK_ID"));
			taskRecord = getTaskById(taskId);
		}
		cursor.close();
		return taskRecord;
	}

	/**
	 * Counts tasks with the bound status that appear in the current-task map; a null status is
	 * bound as the text "null".
	 */
	public int countTasksByStatus(String status) {

		String countQuery = "SELECT count(*) as COUNT FROM TaskTable AS t " +
				" WHERE  " +" t.KEY_STATUS=? AND t.TASK_ID IN(SELECT taskid FROM WorkflowCurrentTaskMapHandler)";

		Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(status)});

		int countColumnIndex = cursor.getColumnIndex("COUNT");
		int count = 0;

		if(cursor.moveToFirst()){
			count = cursor.getInt(countColumnIndex);
		}

		cursor.close();
		return count;
	}

	/**
	 * Returns the local TASK_ID for a guid, 0 when there is no row, and the last row's id when
	 * several rows share the guid.
	 */
	public long getTaskIdByGuid(String guid) {

		long id=0;
		String[] columns = { "TASK_ID" ,"guid" };
		Cursor cursor = database.query("TaskTable", columns,
				"guid=?", new String[]{String.valueOf(guid)}, null,
				null, null);


		int idColumnIndex = cursor.getColumnIndex("TASK_ID");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			id = cursor.getLong(idColumnIndex);
			cursor.moveToNext();
		}
		cursor.close();
		return id;
	}


	/**
	 * tid is matched against the task guid; only DONE tasks joined to their workflow instance are
	 * included, and unlike getCompletedTasksJson this does not require an entry in the
	 * current-task map.
	 */
	public JSONArray getCompletedTaskJson(String tid, AssetFormObjectHandler assetFormObjectHandler){

		String query = "SELECT * FROM TaskTable as t JOIN WorkFlowInstanceTable  ON(WORKFLOW_INSTANCE=WORKFLOW_INSTANCE_ID) WHERE t.KEY_STATUS='DONE' AND t.guid = ?";
		return queryTasksJson(query, new String[]{String.valueOf(tid)}, assetFormObjectHandler);

	}

	/**
	 * Counts tasks in the current-task map with the given status whose workflow instance points to
	 * an asset form object of the form identified by formCode.
	 */
	public int countTasksByStatusAndForm(long tabId, String status, int formCode) {

		// Locale.ENGLISH keeps %d in ASCII digits; formCode 7 gives "SELECT ASSET_FORM_OBJECT_UID
		// from AssetFormObjectsTable where ASSET_FORM_ID=7", used as the IN list below.
		String formQuery = String.format(Locale.ENGLISH,"SELECT %s from %s where %s=%d", "ASSET_FORM_OBJECT_UID", "AssetFormObjectsTable", "ASSET_FORM_ID", formCode);
		String countQuery = "SELECT count(*) as COUNT FROM TaskTable join WorkflowCurrentTaskMapHandler" +
				" ON (TaskTable.TASK_ID=taskid)" +
				" join WorkFlowInstanceTable" +
				" ON (WorkflowCurrentTaskMapHandler.workflowinstanceid = WorkFlowInstanceTable.WORKFLOW_INSTANCE_ID)" +
				" WHERE TaskTable.KEY_STATUS=? AND " +
				"WorkFlowInstanceTable.ASSET_FORM_OBJECT_ID IN(" + formQuery + ")";

		Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(status)});

		int countColumnIndex = cursor.getColumnIndex("COUNT");
		int count = 0;

		if(cursor.moveToFirst()){
			count = cursor.getInt(countColumnIndex);
		}

		cursor.close();
		return count;
	}

	/**
	 * Selects every DONE task that is in the current-task map, joined to its workflow instance
	 * through the map, and turns the rows into JSON with queryTasksJson.
	 */
	public JSONArray getCompletedTasksJson(AssetFormObjectHandler assetFormObjectHandler) {

		String query = "SELECT * FROM TaskTable as t JOIN WorkflowCurrentTaskMapHandler  ON(TASK_ID=taskid)" +
				" JOIN WorkFlowInstanceTable  ON(WORKFLOW_INSTANCE_ID=workflowinstanceid)" +
				" WHERE t.KEY_STATUS='DONE' AND TASK_ID IN( SELECT taskid FROM WorkflowCurrentTaskMapHandler)";
		return queryTasksJson(query, null, assetFormObjectHandler);
	}

	/**
	 * Turns each joined row into a JSON object with tid, wiid, tfo and, for ad-hoc tasks, top; a
	 * JSONException drops only that row and the loop moves on.
	 */
	private JSONArray queryTasksJson(String query, String[] queryArgs, AssetFormObjectHandler assetFormObjectHandler){

		Cursor cursor = database.rawQuery(query, queryArgs);

		int taskIdIndex = cursor.getColumnIndex("TASK_ID");
		int guidIndex = cursor.getColumnIndex("guid");
		int trackingFormGuidIndex = cursor.getColumnIndex("TRACKING_FORM_OBJECT_ID");
		int statusIndex = cursor.getColumnIndex("KEY_STATUS");
		int creationTypeIndex = cursor.getColumnIndex("creationType");
		int formGuidIndex = cursor.getColumnIndex("ASSET_FORM_OBJECT_ID");

		JSONArray json = new JSONArray();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			try {
				JSONObject task = new JSONObject();
				// The string comparison is case-sensitive and safe when the column is NULL; any
				// value other than exactly "adhoc" leaves out the top key.
				if ("adhoc".equals(cursor.getString(creationTypeIndex))) {
					task.put("top", "ADHOC");
				}
				// tid comes from the TaskRecord reloaded by local id, while wiid is read from the
				// cursor's guid column. With SELECT * over joined tables, getColumnIndex gives a
				// single index for a name even when more than one table has that column.
				TaskRecord tempTask = getTaskById(cursor.getLong(taskIdIndex));
				task.put("tid", tempTask.getTaskId());
				task.put("wiid", cursor.getString(guidIndex));
				String afoId = cursor.getString(formGuidIndex);

				// The handler gets the task's tracking form object id and the workflow instance's
				// asset form object id, and its result is stored under tfo.
				JSONObject trackingForm = assetFormObjectHandler.getObjectJson(cursor.getString(trackingFormGuidIndex), afoId);

				task.put("tfo", trackingForm);

				json.put(task);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cursor.moveToNext();
		}
		cursor.close();
		return json;
	}

	/**
	 * Returns the guid of the first ad-hoc task not in DONE status whose workflow instance refers
	 * to afoID and whose tracking form object belongs to form formID, or null if there is none.
	 */
	public String findAdhocTaskGuid(long formID, String afoID) {
		// formID is written into the subquery as a number, and afoID is bound as the only ? in the
		// outer query.
		String afoQuery = "SELECT ASSET_FORM_OBJECT_UID FROM AssetFormObjectsTable"
				+ " WHERE ASSET_FORM_ID=" + formID;
		String query = "SELECT T.guid FROM TaskTable as T "
				+ " JOIN WorkFlowInstanceTable"
				+ " AS W " + " ON (WORKFLOW_INSTANCE_ID = WORKFLOW_INSTANCE) "
				+ " WHERE creationType ='adhoc' AND "
				+ "ASSET_FORM_OBJECT_ID=?"
				+ " AND T.KEY_STATUS!='DONE' "
				+ " AND TRACKING_FORM_OBJECT_ID IN(" + afoQuery + ")";

		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(afoID)});
		String guid = null;
		if (cursor.moveToFirst()) {
			guid = cursor.getString(cursor.getColumnIndex("T.guid"));
		}
		cursor.close();
		return guid;
	}

	/**
	 * Must run before any other method because it assigns the shared handle; it returns this so a
	 * call can be chained onto the constructor.
	 */
	public TaskDao open() {
		database = dbHelper.getWritableDatabase();
		return this;
	}
	/**
	 * Overwrites every mapped column except guid on the row matching both the local id and the
	 * workflow instance id held by the record.
	 */
	public void updateTask(TaskRecord task) {
		long taskId = task.getLocalId();
		long workFlowId = task.getParentFormId();

		ContentValues values = new ContentValues();
		values.put("TASK_ID", taskId);
		values.put("NAME", task.getTaskName());
		values.put("USER", task.getTaskUrl());

		// WORKFLOW_INSTANCE is written with the same value the WHERE clause matches on, so a
		// record whose parent form id differs from the stored one updates no row.
		values.put("WORKFLOW_INSTANCE", task.getParentFormId());

		values.put("TRACKING_FORM_OBJECT_ID", task.getFormName());
		values.put("UPDATED_DATE", task.getUserData());
		values.put("FORM_ID", task.getFormId());

		values.put("KEY_STATUS", task.getStatus());
		values.put("TRACKING_ACTION_VERB", task.getAvatarUrl());
		values.put("TASK_TYPE", task.getTaskPriority());
		values.put("TASK_DESCRIPTION", task.getTaskDescription());
		values.put("IS_REJECTABLE", task.isInternalRequest()?1:0);
		values.put("assignedById", task.getRemarks());
		values.put("assignedBy", task.getTabName());
		values.put("rejectedById", task.getTagTitle());
		values.put("rejectedBy", task.getTrackingRef());
		values.put("rejectionComments", task.getTrackingCode());
		values.put("createdDate", task.getCreatedDate());
		values.put("creationType", task.getSubtitle());
		values.put("REJECTED_SOURCE_TASK_ID", task.getResultStatus());
		values.put("REJECTED_TASK_ID", task.getDraftNote());
		values.put("rejectedByName", task.getReportName());
		values.put("ASSIGNMENT_STATUS", task.getAssignStatus());

		// Ids go into the WHERE clause as numbers, so no bound arguments are passed; a row that
		// does not match is left unchanged and no error is raised.
		database.update("TaskTable", values, "TASK_ID"
				+ "=" + taskId + " AND " + "WORKFLOW_INSTANCE" + "=" + workFlowId, null);
	}

	/**
	 * Changes only KEY_STATUS and matches on local id alone, so, unlike updateTask, the stored
	 * workflow instance does not have to agree with the record.
	 */
	public void updateTaskStatus(TaskRecord task, String status) {
		long taskId = task.getLocalId();

		ContentValues values = new ContentValues();
		values.put("KEY_STATUS", status);

		database.update("TaskTable", values, "TASK_ID"
				+ "=" + taskId , null);
	}




	public void close() {
	}
}
