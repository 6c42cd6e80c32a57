package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.cysavex.Models.TaskRecord;

import java.util.List;

/**
 * TaskTable, implemented by TaskDaoImpl (see there for the SQL of each method).
 */
public interface WorkflowDao {

    void insertAll(List<TaskRecord> tasks);

    /** Inserts or replaces the task and returns its row id. */
    long insertRow(TaskRecord task);

    /** Updates the row of the task's local id. */
    void insert(TaskRecord task);

    /** Deletes every task and returns how many were deleted. */
    int count2();

    /** Sets key_status of the task with the local id. */
    void updateNameById(long id, String status);

    void deleteById(long id);

    /** Deletes the tasks of the given forms. */
    void deleteByIds(List<Integer> formIds);

    TaskRecord findById(long id);

    /** The task with the given gui. */
    TaskRecord findByName(String gui);

    /** Local id of the task with the given gui. */
    long findIdByName(String gui);

    /** Local id of the task with the given gui when it is a current workflow task. */
    long findIdByKey(String gui);

    /** Gui of the open adhoc task of the asset object (second argument) in the asset form id. */
    String findNameById(long assetFormId, String assetFormObjectUid);

    /** Cursor over task_id, wfi_gui, tracking_form_object_id, creation_type, wfi_asset_form_object_id. */
    Cursor findCursorByNameAndType(String gui, String keyStatus);

    /** Number of open current tasks of the app. */
    int countById(long appId);

    /** Number of current tasks with the status. */
    int deleteByName(String status);

    /** Cursor over the guis of the tasks of the app. */
    Cursor getCursorById(int appId);

    /** Cursor over the done current tasks joined with their workflow and asset object. */
    Cursor getAllCursor();

    /** The rejected current tasks. */
    List<TaskRecord> getAllItems();

    Cursor queryRaw(SupportSQLiteQuery query);

    Cursor queryRawSupport(SupportSQLiteQuery query);
}
