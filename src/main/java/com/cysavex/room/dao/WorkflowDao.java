/*
 * Declares the storage of TaskRecord rows in TaskTable, addressed by local id or by gui. It covers
 * inserts, update, deletes by id, by form ids or of all, and single-task and id lookups by id or
 * gui. It also gives counts and cursors of current tasks by status or app, and two entry points
 * for prebuilt SupportSQLiteQuery statements.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.cysavex.Models.TaskRecord;

import java.util.List;

/**
 * TaskTable, implemented by TaskDaoImpl (see there for the SQL of each method).
 */
public interface WorkflowDao {

    /**
     * Returns nothing; insertRow is the single insert that returns the row id.
     */
    void insertAll(List<TaskRecord> tasks);

    /** Inserts or replaces the task and returns its row id. */
    long insertRow(TaskRecord task);

    /** Updates the row of the task's local id. */
    void update(TaskRecord task);

    /** Deletes every task and returns how many were deleted. */
    int deleteAll();

    /** Sets key_status of the task with the local id. */
    void updateStatusById(long id, String status);

    /**
     * Takes a long local id, while deleteByFormIds takes Integer form ids.
     */
    void deleteById(long id);

    /** Deletes the tasks of the given forms. */
    void deleteByFormIds(List<Integer> formIds);

    TaskRecord findById(long id);

    /** The task with the given gui. */
    TaskRecord findByGui(String gui);

    /** Local id of the task with the given gui. */
    long findIdByGui(String gui);

    /** Local id of the task with the given gui when it is a current workflow task. */
    long findCurrentTaskIdByGui(String gui);

    /** Gui of the open adhoc task of the asset object (second argument) in the asset form id. */
    String findOpenAdhocTaskGui(long assetFormId, String assetFormObjectUid);

    /** Cursor over task_id, wfi_gui, tracking_form_object_id, creation_type, wfi_asset_form_object_id. */
    Cursor findCursorByGuiAndStatus(String gui, String keyStatus);

    /** Number of open current tasks of the app. */
    int countOpenCurrentTasksByApp(long appId);

    /** Number of current tasks with the status. */
    int countCurrentByStatus(String status);

    /** Cursor over the guis of the tasks of the app. */
    Cursor getGuiCursorByAppId(int appId);

    /** Cursor over the done current tasks joined with their workflow and asset object. */
    Cursor getDoneCurrentTasksCursor();

    /** The rejected current tasks. */
    List<TaskRecord> getRejectedCurrentTasks();

    /**
     * queryRaw and queryRawSupport have the same signature, and both return a Cursor for a
     * prebuilt query.
     */
    Cursor queryRaw(SupportSQLiteQuery query);

    Cursor queryRawSupport(SupportSQLiteQuery query);
}
