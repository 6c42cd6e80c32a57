/*
 * Stores and reads task rows in the SQLite table TaskTable through Room. One insertion adapter and
 * one update adapter turn a TaskRecord into 26 bound column values, and three shared statements
 * handle bulk delete, delete by key and status change. Read methods bind their arguments in
 * placeholder order, then return a scalar, copy rows into TaskRecord objects using the same
 * getter-to-column pairing the adapters use, or hand back an open Cursor that the caller must
 * close. Every write runs inside a transaction that commits only if the statement finishes without
 * throwing, and most methods refuse to run on the main thread. Several queries join the task table
 * with the workflow instance, current-task map, form, app and asset form object tables, so they
 * depend on those tables' column names too.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysavex.Models.TaskRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TaskDaoImpl implements WorkflowDao {
  /**
   * The single database every statement, transaction and thread check in this class goes through;
   * the adapters and shared statements below are all bound to it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Shared by insertAll and insertRow, so both write rows with the same INSERT OR REPLACE
   * semantics and the same column binding.
   */
  private final EntityInsertionAdapter<TaskRecord> __insertionAdapterOfTaskRecord;

  /**
   * Used only by update; its WHERE clause keys on task_id, so it can only change rows that already
   * exist.
   */
  private final EntityDeletionOrUpdateAdapter<TaskRecord> __updateAdapterOfTaskRecord;

  /**
   * Reusable compiled statement with no parameters; deleteAll acquires it and releases it in a
   * finally block so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Takes one parameter, the task_id; deleteById binds it fresh on every acquire.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Takes two parameters in the order status, then task_id; updateStatusById must bind them in
   * that order.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateKeyStatus;

  /**
   * Only builds the adapter and statement objects around the given database; SQL text is supplied
   * through createQuery and compiled when a statement is first acquired, not here.
   */
  public TaskDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskRecord = new EntityInsertionAdapter<TaskRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a local id of 0 into NULL before it reaches task_id, so a record
        // whose id was never set is written without a key of 0. OR REPLACE means a row that
        // clashes on a unique key is deleted and replaced by the new one rather than raising an
        // error.
        return "INSERT OR REPLACE INTO `TaskTable` (`task_id`,`name`,`user`,`workflow_instance`,`tracking_form_object_id`,`update_date`,`form_id`,`key_status`,`tracking_action_verb`,`task_type`,`task_description`,`is_rejectable`,`assigned_by_id`,`assigned_by`,`rejected_by_id`,`rejected_by`,`rejection_comments`,`created_date`,`gui`,`creation_type`,`rejected_source_task_id`,`rejected_task_id`,`rejected_by_name`,`assignment_status`,`rejection_form_id`,`rejection_form_object_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskRecord value) {
        // Parameters are bound purely by position, so getter N fills column N of the list above.
        // For example getTaskUrl fills `user`, getFormName fills `tracking_form_object_id` and
        // getTaskId fills `gui`. The read methods use the same pairing, so a column change must be
        // made in all of them together.
        stmt.bindLong(1, value.getLocalId());
        if (value.getTaskName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTaskName());
        }
        if (value.getTaskUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTaskUrl());
        }
        // Primitive getters such as getParentFormId and getFormId are bound directly with no null
        // branch; object getters bind NULL when they return null.
        stmt.bindLong(4, value.getParentFormId());
        if (value.getFormName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormName());
        }
        if (value.getUserData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserData());
        }
        stmt.bindLong(7, value.getFormId());
        if (value.getStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStatus());
        }
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAvatarUrl());
        }
        if (value.getTaskPriority() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTaskPriority());
        }
        if (value.getTaskDescription() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTaskDescription());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0 in `is_rejectable`; the read methods turn any non-zero
        // value back into true.
        _tmp = value.isInternalRequest() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getRemarks() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRemarks());
        }
        if (value.getTabName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTabName());
        }
        if (value.getTagTitle() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTagTitle());
        }
        if (value.getTrackingRef() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTrackingRef());
        }
        if (value.getTrackingCode() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTrackingCode());
        }
        if (value.getCreatedDate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCreatedDate());
        }
        if (value.getTaskId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getTaskId());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getSubtitle());
        }
        if (value.getResultStatus() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getResultStatus());
        }
        if (value.getDraftNote() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getDraftNote());
        }
        if (value.getReportName() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getReportName());
        }
        // getAssignStatus and getRejectionFormId are primitive values, so `assignment_status` and
        // `rejection_form_id` are never written as NULL by this adapter.
        stmt.bindLong(24, value.getAssignStatus());
        stmt.bindLong(25, value.getRejectionFormId());
        if (value.getRejectionFormName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getRejectionFormName());
        }
      }
    };
    this.__updateAdapterOfTaskRecord = new EntityDeletionOrUpdateAdapter<TaskRecord>(__db) {
      @Override
      public String createQuery() {
        // The same 26 columns are set as in the insert, in the same order, plus a 27th parameter
        // for the WHERE key. OR ABORT makes a constraint violation fail the statement instead of
        // silently replacing rows.
        return "UPDATE OR ABORT `TaskTable` SET `task_id` = ?,`name` = ?,`user` = ?,`workflow_instance` = ?,`tracking_form_object_id` = ?,`update_date` = ?,`form_id` = ?,`key_status` = ?,`tracking_action_verb` = ?,`task_type` = ?,`task_description` = ?,`is_rejectable` = ?,`assigned_by_id` = ?,`assigned_by` = ?,`rejected_by_id` = ?,`rejected_by` = ?,`rejection_comments` = ?,`created_date` = ?,`gui` = ?,`creation_type` = ?,`rejected_source_task_id` = ?,`rejected_task_id` = ?,`rejected_by_name` = ?,`assignment_status` = ?,`rejection_form_id` = ?,`rejection_form_object_id` = ? WHERE `task_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskRecord value) {
        // Parameters 1 to 26 mirror the insertion adapter's binding exactly; if one binding
        // changes, the other must change the same way or updates will write values into the wrong
        // columns.
        stmt.bindLong(1, value.getLocalId());
        if (value.getTaskName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTaskName());
        }
        if (value.getTaskUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTaskUrl());
        }
        stmt.bindLong(4, value.getParentFormId());
        if (value.getFormName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormName());
        }
        if (value.getUserData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserData());
        }
        stmt.bindLong(7, value.getFormId());
        if (value.getStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStatus());
        }
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAvatarUrl());
        }
        if (value.getTaskPriority() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTaskPriority());
        }
        if (value.getTaskDescription() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTaskDescription());
        }
        final int _tmp;
        _tmp = value.isInternalRequest() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getRemarks() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRemarks());
        }
        if (value.getTabName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTabName());
        }
        if (value.getTagTitle() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTagTitle());
        }
        if (value.getTrackingRef() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTrackingRef());
        }
        if (value.getTrackingCode() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTrackingCode());
        }
        if (value.getCreatedDate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCreatedDate());
        }
        if (value.getTaskId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getTaskId());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getSubtitle());
        }
        if (value.getResultStatus() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getResultStatus());
        }
        if (value.getDraftNote() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getDraftNote());
        }
        if (value.getReportName() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getReportName());
        }
        stmt.bindLong(24, value.getAssignStatus());
        stmt.bindLong(25, value.getRejectionFormId());
        if (value.getRejectionFormName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getRejectionFormName());
        }
        // The key in the WHERE clause is the same local id bound as parameter 1. An update can
        // therefore rewrite every column except the row's identity, because it sets task_id to the
        // value it already has.
        stmt.bindLong(27, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every task row goes; SQLite table names are case-insensitive, so
        // `tasktable` is the same table as `TaskTable`.
        return "delete from tasktable";
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from tasktable where task_id=?";
      }
    };
    this.__preparedStmtOfUpdateKeyStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only key_status changes; every other column of the matched row is left as it is.
        return "update tasktable set key_status=? where task_id=?";
      }
    };
  }

  /**
   * Returns an empty list because every TaskRecord field is bound and read as a plain long, int or
   * String, so no type converter classes are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Writes every record in one transaction. If any insert throws, setTransactionSuccessful is
   * never reached and endTransaction rolls back the whole batch, so the list is stored completely
   * or not at all. Records with a local id of 0 get a new key, and records that clash with an
   * existing row replace it.
   */
  @Override
  public void insertAll(final List<TaskRecord> tasks) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskRecord.insert(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows the DELETE removed, which is 0 for an already empty table.
   */
  @Override
  public int deleteAll() {
    __db.assertNotMainThread();
    // The statement is acquired before the transaction starts and released in the finally block
    // after it ends, so it returns to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Sets key_status on the row whose task_id equals id. A null status is stored as SQL NULL, and
   * an id that matches no row changes nothing without reporting it.
   */
  @Override
  public void updateStatusById(final long id, final String status) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateKeyStatus.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    // Index 2 is the task_id placeholder in the WHERE clause, after the status placeholder.
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateKeyStatus.release(_stmt);
    }
  }

  /**
   * Removes at most the one row keyed by id; an unknown id deletes nothing and raises no error.
   */
  @Override
  public void deleteById(final long id) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Runs the UPDATE keyed on the record's local id inside a transaction. The affected-row count
   * from handle is discarded, so a record whose id is not in the table produces no change and no
   * error.
   */
  @Override
  public void update(final TaskRecord task) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __updateAdapterOfTaskRecord.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Passes the caller's query straight to the database with no main-thread check and no
   * transaction; the returned Cursor belongs to the caller, who must close it.
   */
  @Override
  public Cursor queryRaw(final SupportSQLiteQuery query) {
    return __db.query(query);
  }

  /**
   * Returns the gui of an open adhoc task for one asset form object: the task's workflow instance
   * must point at assetFormObjectUid, its key_status must not be 'DONE', and its tracking object
   * must belong to assetFormId's asset objects. It returns null when nothing matches or when the
   * matched gui is NULL. The query has no ORDER BY, so with several matches it does not fix which
   * gui comes back.
   */
  @Override
  public String findOpenAdhocTaskGui(final long assetFormId, final String assetFormObjectUid) {
    final String _sql = "select T.gui from TaskTable as T join WorkFlowInstanceTable as W on (wfi_id=workflow_instance) where creation_type = 'adhoc' and wfi_asset_form_object_id=? and T.key_status != 'DONE' and tracking_form_object_id in (select asset_form_object_uid from AssetFormObjectsTable where asset_form_id=?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The first placeholder is wfi_asset_form_object_id and the second is asset_form_id inside the
    // subquery, which is why the string is bound before the long. A null uid binds NULL, and `=
    // NULL` is never true in SQL, so that call always returns null.
    int _argIndex = 1;
    if (assetFormObjectUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assetFormObjectUid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, assetFormId);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Only the first row is read; moveToFirst is false on an empty result, which is the no-match
      // case.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads the row whose task_id equals id into a new TaskRecord, or returns null if there is none.
   * Both the cursor and the pooled query object are released in finally, even when reading a
   * column throws.
   */
  @Override
  public TaskRecord findById(final long id) {
    final String _sql = "select * from tasktable where task_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read; getColumnIndexOrThrow
      // throws if the table lacks one of these columns, so renaming a column breaks every read
      // method.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTaskUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfParentFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "workflow_instance");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_form_object_id");
      final int _cursorIndexOfUserData = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "key_status");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_action_verb");
      final int _cursorIndexOfTaskPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "task_description");
      final int _cursorIndexOfIsInternalRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "is_rejectable");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "assigned_by_id");
      final int _cursorIndexOfTabName = CursorUtil.getColumnIndexOrThrow(_cursor, "assigned_by");
      final int _cursorIndexOfTagTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_by_id");
      final int _cursorIndexOfTrackingRef = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_by");
      final int _cursorIndexOfTrackingCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rejection_comments");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "gui");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_type");
      final int _cursorIndexOfResultStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_source_task_id");
      final int _cursorIndexOfDraftNote = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_task_id");
      final int _cursorIndexOfReportName = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_by_name");
      final int _cursorIndexOfAssignStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "assignment_status");
      final int _cursorIndexOfRejectionFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "rejection_form_id");
      final int _cursorIndexOfRejectionFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "rejection_form_object_id");
      final TaskRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new TaskRecord();
        _result.setLocalId(_cursor.getLong(_cursorIndexOfLocalId));
        if (_cursor.isNull(_cursorIndexOfTaskName)) {
          _result.setTaskName(null);
        } else {
          _result.setTaskName(_cursor.getString(_cursorIndexOfTaskName));
        }
        if (_cursor.isNull(_cursorIndexOfTaskUrl)) {
          _result.setTaskUrl(null);
        } else {
          _result.setTaskUrl(_cursor.getString(_cursorIndexOfTaskUrl));
        }
        // Non-null columns go through primitive getters with no isNull check. For a NULL value,
        // the Android cursor decides what number comes back.
        _result.setParentFormId(_cursor.getLong(_cursorIndexOfParentFormId));
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _result.setFormName(null);
        } else {
          _result.setFormName(_cursor.getString(_cursorIndexOfFormName));
        }
        if (_cursor.isNull(_cursorIndexOfUserData)) {
          _result.setUserData(null);
        } else {
          _result.setUserData(_cursor.getString(_cursorIndexOfUserData));
        }
        _result.setFormId(_cursor.getLong(_cursorIndexOfFormId));
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.setStatus(null);
        } else {
          _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        }
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _result.setAvatarUrl(null);
        } else {
          _result.setAvatarUrl(_cursor.getString(_cursorIndexOfAvatarUrl));
        }
        if (_cursor.isNull(_cursorIndexOfTaskPriority)) {
          _result.setTaskPriority(null);
        } else {
          _result.setTaskPriority(_cursor.getString(_cursorIndexOfTaskPriority));
        }
        if (_cursor.isNull(_cursorIndexOfTaskDescription)) {
          _result.setTaskDescription(null);
        } else {
          _result.setTaskDescription(_cursor.getString(_cursorIndexOfTaskDescription));
        }
        // Any non-zero integer in `is_rejectable` reads back as true; 0 reads back as false.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInternalRequest);
        _result.setInternalRequest(_tmp != 0);
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _result.setRemarks(null);
        } else {
          _result.setRemarks(_cursor.getString(_cursorIndexOfRemarks));
        }
        if (_cursor.isNull(_cursorIndexOfTabName)) {
          _result.setTabName(null);
        } else {
          _result.setTabName(_cursor.getString(_cursorIndexOfTabName));
        }
        if (_cursor.isNull(_cursorIndexOfTagTitle)) {
          _result.setTagTitle(null);
        } else {
          _result.setTagTitle(_cursor.getString(_cursorIndexOfTagTitle));
        }
        if (_cursor.isNull(_cursorIndexOfTrackingRef)) {
          _result.setTrackingRef(null);
        } else {
          _result.setTrackingRef(_cursor.getString(_cursorIndexOfTrackingRef));
        }
        if (_cursor.isNull(_cursorIndexOfTrackingCode)) {
          _result.setTrackingCode(null);
        } else {
          _result.setTrackingCode(_cursor.getString(_cursorIndexOfTrackingCode));
        }
        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
          _result.setCreatedDate(null);
        } else {
          _result.setCreatedDate(_cursor.getString(_cursorIndexOfCreatedDate));
        }
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _result.setTaskId(null);
        } else {
          _result.setTaskId(_cursor.getString(_cursorIndexOfTaskId));
        }
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _result.setSubtitle(null);
        } else {
          _result.setSubtitle(_cursor.getString(_cursorIndexOfSubtitle));
        }
        if (_cursor.isNull(_cursorIndexOfResultStatus)) {
          _result.setResultStatus(null);
        } else {
          _result.setResultStatus(_cursor.getString(_cursorIndexOfResultStatus));
        }
        if (_cursor.isNull(_cursorIndexOfDraftNote)) {
          _result.setDraftNote(null);
        } else {
          _result.setDraftNote(_cursor.getString(_cursorIndexOfDraftNote));
        }
        if (_cursor.isNull(_cursorIndexOfReportName)) {
          _result.setReportName(null);
        } else {
          _result.setReportName(_cursor.getString(_cursorIndexOfReportName));
        }
        _result.setAssignStatus(_cursor.getInt(_cursorIndexOfAssignStatus));
        // `rejection_form_id` is read with getInt while the insert binds it with bindLong, so
        // values outside the int range do not survive a round trip.
        _result.setRejectionFormId(_cursor.getInt(_cursorIndexOfRejectionFormId));
        if (_cursor.isNull(_cursorIndexOfRejectionFormName)) {
          _result.setRejectionFormName(null);
        } else {
          _result.setRejectionFormName(_cursor.getString(_cursorIndexOfRejectionFormName));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an open Cursor with five columns (task_id, wfi_gui, tracking_form_object_id,
   * creation_type, wfi_asset_form_object_id) for tasks with the given gui and status, joined to
   * their workflow instance. The caller owns and must close the cursor. This method skips the
   * main-thread check.
   */
  @Override
  public Cursor findCursorByGuiAndStatus(final String gui, final String keyStatus) {
    final String _sql = "select task_id, wfi_gui, tracking_form_object_id, creation_type, wfi_asset_form_object_id from TaskTable as t join workflowinstancetable on(workflow_instance=wfi_id) where t.key_status=? and t.gui=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The SQL names key_status before gui, so keyStatus is bound first even though gui comes first
    // in the method's parameters.
    int _argIndex = 1;
    if (keyStatus == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyStatus);
    }
    _argIndex = 2;
    if (gui == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gui);
    }
    // Runs the query and hands the cursor back without reading any rows.
    return __db.query(_statement);
  }

  /**
   * Like findById but matched on the gui column. With several rows sharing a gui only the first is
   * returned, and a null gui never matches, so it returns null.
   */
  @Override
  public TaskRecord findByGui(final String gui) {
    final String _sql = "select * from tasktable where gui=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gui == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gui);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTaskUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfParentFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "workflow_instance");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_form_object_id");
      final int _cursorIndexOfUserData = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "key_status");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_action_verb");
      final int _cursorIndexOfTaskPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "task_description");
      final int _cursorIndexOfIsInternalRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "is_rejectable");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "assigned_by_id");
      final int _cursorIndexOfTabName = CursorUtil.getColumnIndexOrThrow(_cursor, "assigned_by");
      final int _cursorIndexOfTagTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_by_id");
      final int _cursorIndexOfTrackingRef = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_by");
      final int _cursorIndexOfTrackingCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rejection_comments");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "gui");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_type");
      final int _cursorIndexOfResultStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_source_task_id");
      final int _cursorIndexOfDraftNote = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_task_id");
      final int _cursorIndexOfReportName = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_by_name");
      final int _cursorIndexOfAssignStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "assignment_status");
      final int _cursorIndexOfRejectionFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "rejection_form_id");
      final int _cursorIndexOfRejectionFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "rejection_form_object_id");
      final TaskRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new TaskRecord();
        _result.setLocalId(_cursor.getLong(_cursorIndexOfLocalId));
        if (_cursor.isNull(_cursorIndexOfTaskName)) {
          _result.setTaskName(null);
        } else {
          _result.setTaskName(_cursor.getString(_cursorIndexOfTaskName));
        }
        if (_cursor.isNull(_cursorIndexOfTaskUrl)) {
          _result.setTaskUrl(null);
        } else {
          _result.setTaskUrl(_cursor.getString(_cursorIndexOfTaskUrl));
        }
        _result.setParentFormId(_cursor.getLong(_cursorIndexOfParentFormId));
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _result.setFormName(null);
        } else {
          _result.setFormName(_cursor.getString(_cursorIndexOfFormName));
        }
        if (_cursor.isNull(_cursorIndexOfUserData)) {
          _result.setUserData(null);
        } else {
          _result.setUserData(_cursor.getString(_cursorIndexOfUserData));
        }
        _result.setFormId(_cursor.getLong(_cursorIndexOfFormId));
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.setStatus(null);
        } else {
          _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        }
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _result.setAvatarUrl(null);
        } else {
          _result.setAvatarUrl(_cursor.getString(_cursorIndexOfAvatarUrl));
        }
        if (_cursor.isNull(_cursorIndexOfTaskPriority)) {
          _result.setTaskPriority(null);
        } else {
          _result.setTaskPriority(_cursor.getString(_cursorIndexOfTaskPriority));
        }
        if (_cursor.isNull(_cursorIndexOfTaskDescription)) {
          _result.setTaskDescription(null);
        } else {
          _result.setTaskDescription(_cursor.getString(_cursorIndexOfTaskDescription));
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInternalRequest);
        _result.setInternalRequest(_tmp != 0);
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _result.setRemarks(null);
        } else {
          _result.setRemarks(_cursor.getString(_cursorIndexOfRemarks));
        }
        if (_cursor.isNull(_cursorIndexOfTabName)) {
          _result.setTabName(null);
        } else {
          _result.setTabName(_cursor.getString(_cursorIndexOfTabName));
        }
        if (_cursor.isNull(_cursorIndexOfTagTitle)) {
          _result.setTagTitle(null);
        } else {
          _result.setTagTitle(_cursor.getString(_cursorIndexOfTagTitle));
        }
        if (_cursor.isNull(_cursorIndexOfTrackingRef)) {
          _result.setTrackingRef(null);
        } else {
          _result.setTrackingRef(_cursor.getString(_cursorIndexOfTrackingRef));
        }
        if (_cursor.isNull(_cursorIndexOfTrackingCode)) {
          _result.setTrackingCode(null);
        } else {
          _result.setTrackingCode(_cursor.getString(_cursorIndexOfTrackingCode));
        }
        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
          _result.setCreatedDate(null);
        } else {
          _result.setCreatedDate(_cursor.getString(_cursorIndexOfCreatedDate));
        }
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _result.setTaskId(null);
        } else {
          _result.setTaskId(_cursor.getString(_cursorIndexOfTaskId));
        }
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _result.setSubtitle(null);
        } else {
          _result.setSubtitle(_cursor.getString(_cursorIndexOfSubtitle));
        }
        if (_cursor.isNull(_cursorIndexOfResultStatus)) {
          _result.setResultStatus(null);
        } else {
          _result.setResultStatus(_cursor.getString(_cursorIndexOfResultStatus));
        }
        if (_cursor.isNull(_cursorIndexOfDraftNote)) {
          _result.setDraftNote(null);
        } else {
          _result.setDraftNote(_cursor.getString(_cursorIndexOfDraftNote));
        }
        if (_cursor.isNull(_cursorIndexOfReportName)) {
          _result.setReportName(null);
        } else {
          _result.setReportName(_cursor.getString(_cursorIndexOfReportName));
        }
        _result.setAssignStatus(_cursor.getInt(_cursorIndexOfAssignStatus));
        _result.setRejectionFormId(_cursor.getInt(_cursorIndexOfRejectionFormId));
        if (_cursor.isNull(_cursorIndexOfRejectionFormName)) {
          _result.setRejectionFormName(null);
        } else {
          _result.setRejectionFormName(_cursor.getString(_cursorIndexOfRejectionFormName));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the task_id of the first row with this gui, or 0 when none matches. Callers cannot
   * tell "no row" from a stored id of 0 using this value alone.
   */
  @Override
  public long findIdByGui(final String gui) {
    final String _sql = "select task_id from TaskTable where gui=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gui == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gui);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts one record in a transaction and returns the row id reported by the insert. For a
   * record with local id 0, nullif turns the key into NULL, so the returned id is the newly
   * assigned one, not the one passed in.
   */
  @Override
  public long insertRow(final TaskRecord taskRecord) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTaskRecord.insertAndReturnId(taskRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countOpenCurrentTasksByApp(final long appId) {
    final String _sql = "select count(*) as count from TaskTable as t join formsTable as f join AssetFormObjectsTable tf where f.form_app_id=? and t.tracking_form_object_id=tf.asset_form_object_uid and t.key_status in ('REJECT', 'DONE', 'DRAFT', 'TODO') and t.form_id=f.form_id and t.task_id in (select wfct_task_id from WorkflowCurrentTaskMapHandler)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // count(*) with no GROUP BY always yields exactly one row, so the 0 fallback below is only
        // a guard.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the task_id for gui only when that task also appears in the current-task map;
   * otherwise it returns 0, as findIdByGui does when there is no match.
   */
  @Override
  public long findCurrentTaskIdByGui(final String gui) {
    // The comma join followed by ON acts as an inner join: tasks with no map entry are dropped
    // before the gui filter applies.
    final String _sql = "select t.task_id from TaskTable as t,workflowcurrenttaskmaphandler as wtm on(t.task_id=wtm.wfct_task_id) where t.gui=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gui == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gui);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an open Cursor of gui values for every task whose form belongs to the app with this
   * app_id; the int parameter is widened to long for binding. The caller must close the cursor,
   * and no main-thread check is made.
   */
  @Override
  public Cursor getGuiCursorByAppId(final int appId) {
    final String _sql = "select tasks.gui from TaskTable tasks, formsTable forms INNER join appTable on (forms.form_app_id = appTable.app_id) where tasks.form_id = forms.form_id and appTable.app_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    return __db.query(_statement);
  }

  /**
   * Returns an open Cursor with all columns from four joined tables for current tasks in status
   * 'DONE' whose asset object row has an empty asset_error. Because of select *, column names from
   * all four tables appear, so readers should look columns up by name.
   */
  @Override
  public Cursor getDoneCurrentTasksCursor() {
    // asset.asset_error = '' excludes rows where asset_error is NULL as well as rows with any
    // other text, because NULL never equals a literal in SQL.
    final String _sql = "select * from TaskTable as t join workflowcurrenttaskmaphandler on(task_id=wfct_task_id) join workflowinstancetable on(wfi_id=wfct_workflow_instance_id) join assetformobjectstable as asset on(t.tracking_form_object_id = asset.asset_form_object_uid) where t.key_status='DONE' and task_id in(select wfct_task_id from workflowcurrenttaskmaphandler) and asset.asset_error = ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  /**
   * Deletes every task whose form_id is in formIds, in one transaction. For [3, 7] the SQL becomes
   * "delete from tasktable where form_id in (?,?)", with 3 bound at index 1 and 7 at index 2.
   */
  @Override
  public void deleteByFormIds(final List<Integer> formIds) {
    __db.assertNotMainThread();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from tasktable where form_id in (");
    final int _inputSize = formIds.size();
    // Appends one comma-separated ? per list element. An empty list leaves "in ()", which SQLite
    // accepts and which matches no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled fresh on every call rather than shared, because the number of
    // placeholders changes with the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : formIds) {
      // A null element binds SQL NULL, which matches no form_id in an IN list, so null entries
      // delete nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex = _argIndex + 1;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same pass-through as queryRaw: no thread check, no transaction, and the caller must close the
   * returned Cursor.
   */
  @Override
  public Cursor queryRawSupport(final SupportSQLiteQuery query) {
    return __db.query(query);
  }

  /**
   * Returns every current task, meaning one whose task_id appears in the current-task map, with
   * key_status 'REJECT', as a list of TaskRecord objects. An empty result gives an empty list,
   * never null.
   */
  @Override
  public List<TaskRecord> getRejectedCurrentTasks() {
    final String _sql = "select * from tasktable where key_status='REJECT' and task_id in(select wfct_task_id from workflowcurrenttaskmaphandler)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTaskUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfParentFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "workflow_instance");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_form_object_id");
      final int _cursorIndexOfUserData = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "key_status");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_action_verb");
      final int _cursorIndexOfTaskPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "task_description");
      final int _cursorIndexOfIsInternalRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "is_rejectable");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "assigned_by_id");
      final int _cursorIndexOfTabName = CursorUtil.getColumnIndexOrThrow(_cursor, "assigned_by");
      final int _cursorIndexOfTagTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_by_id");
      final int _cursorIndexOfTrackingRef = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_by");
      final int _cursorIndexOfTrackingCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rejection_comments");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "gui");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_type");
      final int _cursorIndexOfResultStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_source_task_id");
      final int _cursorIndexOfDraftNote = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_task_id");
      final int _cursorIndexOfReportName = CursorUtil.getColumnIndexOrThrow(_cursor, "rejected_by_name");
      final int _cursorIndexOfAssignStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "assignment_status");
      final int _cursorIndexOfRejectionFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "rejection_form_id");
      final int _cursorIndexOfRejectionFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "rejection_form_object_id");
      // The list is sized from the cursor's row count so it does not need to grow while it is
      // filled.
      final List<TaskRecord> _result = new ArrayList<TaskRecord>(_cursor.getCount());
      // A fresh cursor starts before the first row, so moveToNext visits every row, and the loop
      // ends after the last row.
      while(_cursor.moveToNext()) {
        final TaskRecord _item;
        _item = new TaskRecord();
        _item.setLocalId(_cursor.getLong(_cursorIndexOfLocalId));
        if (_cursor.isNull(_cursorIndexOfTaskName)) {
          _item.setTaskName(null);
        } else {
          _item.setTaskName(_cursor.getString(_cursorIndexOfTaskName));
        }
        if (_cursor.isNull(_cursorIndexOfTaskUrl)) {
          _item.setTaskUrl(null);
        } else {
          _item.setTaskUrl(_cursor.getString(_cursorIndexOfTaskUrl));
        }
        _item.setParentFormId(_cursor.getLong(_cursorIndexOfParentFormId));
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _item.setFormName(null);
        } else {
          _item.setFormName(_cursor.getString(_cursorIndexOfFormName));
        }
        if (_cursor.isNull(_cursorIndexOfUserData)) {
          _item.setUserData(null);
        } else {
          _item.setUserData(_cursor.getString(_cursorIndexOfUserData));
        }
        _item.setFormId(_cursor.getLong(_cursorIndexOfFormId));
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.setStatus(null);
        } else {
          _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
        }
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _item.setAvatarUrl(null);
        } else {
          _item.setAvatarUrl(_cursor.getString(_cursorIndexOfAvatarUrl));
        }
        if (_cursor.isNull(_cursorIndexOfTaskPriority)) {
          _item.setTaskPriority(null);
        } else {
          _item.setTaskPriority(_cursor.getString(_cursorIndexOfTaskPriority));
        }
        if (_cursor.isNull(_cursorIndexOfTaskDescription)) {
          _item.setTaskDescription(null);
        } else {
          _item.setTaskDescription(_cursor.getString(_cursorIndexOfTaskDescription));
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInternalRequest);
        _item.setInternalRequest(_tmp != 0);
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _item.setRemarks(null);
        } else {
          _item.setRemarks(_cursor.getString(_cursorIndexOfRemarks));
        }
        if (_cursor.isNull(_cursorIndexOfTabName)) {
          _item.setTabName(null);
        } else {
          _item.setTabName(_cursor.getString(_cursorIndexOfTabName));
        }
        if (_cursor.isNull(_cursorIndexOfTagTitle)) {
          _item.setTagTitle(null);
        } else {
          _item.setTagTitle(_cursor.getString(_cursorIndexOfTagTitle));
        }
        if (_cursor.isNull(_cursorIndexOfTrackingRef)) {
          _item.setTrackingRef(null);
        } else {
          _item.setTrackingRef(_cursor.getString(_cursorIndexOfTrackingRef));
        }
        if (_cursor.isNull(_cursorIndexOfTrackingCode)) {
          _item.setTrackingCode(null);
        } else {
          _item.setTrackingCode(_cursor.getString(_cursorIndexOfTrackingCode));
        }
        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
          _item.setCreatedDate(null);
        } else {
          _item.setCreatedDate(_cursor.getString(_cursorIndexOfCreatedDate));
        }
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _item.setTaskId(null);
        } else {
          _item.setTaskId(_cursor.getString(_cursorIndexOfTaskId));
        }
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _item.setSubtitle(null);
        } else {
          _item.setSubtitle(_cursor.getString(_cursorIndexOfSubtitle));
        }
        if (_cursor.isNull(_cursorIndexOfResultStatus)) {
          _item.setResultStatus(null);
        } else {
          _item.setResultStatus(_cursor.getString(_cursorIndexOfResultStatus));
        }
        if (_cursor.isNull(_cursorIndexOfDraftNote)) {
          _item.setDraftNote(null);
        } else {
          _item.setDraftNote(_cursor.getString(_cursorIndexOfDraftNote));
        }
        if (_cursor.isNull(_cursorIndexOfReportName)) {
          _item.setReportName(null);
        } else {
          _item.setReportName(_cursor.getString(_cursorIndexOfReportName));
        }
        _item.setAssignStatus(_cursor.getInt(_cursorIndexOfAssignStatus));
        _item.setRejectionFormId(_cursor.getInt(_cursorIndexOfRejectionFormId));
        if (_cursor.isNull(_cursorIndexOfRejectionFormName)) {
          _item.setRejectionFormName(null);
        } else {
          _item.setRejectionFormName(_cursor.getString(_cursorIndexOfRejectionFormName));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts current tasks, those present in the current-task map, whose key_status equals status.
   * count(*) always returns one row, so the result is 0 when nothing matches.
   */
  @Override
  public int countCurrentByStatus(final String status) {
    final String _sql = "select count(*) as count from TaskTable as t where t.key_status=? and t.task_id in(select wfct_task_id from WorkflowCurrentTaskMapHandler)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null status binds NULL, and `key_status = NULL` is never true, so a null argument always
    // yields 0.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
