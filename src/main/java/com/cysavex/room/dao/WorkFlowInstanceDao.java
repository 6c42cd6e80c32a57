/*
 * Declares the storage of WorkflowInstance rows keyed by wfi_id: inserts that return the row id,
 * update and delete by id or of all, a gui lookup, and a change of gui and asset object.
 * getTaskDetails is one joined read of a workflow's tasks, found from the gui of one of its tasks.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.cysavex.Models.WorkflowInstance;

import java.util.List;

/**
 * WorkFlowInstanceTable (WorkflowInstance taskId = wfi_id, recordId = wfi_current_task_id,
 * instanceId = wfi_asset_form_object_id, status = wfi_key_status, uniqueId = wfi_gui).
 */
public interface WorkFlowInstanceDao {

    void insertAll(List<WorkflowInstance> instances);

    /** Returns the new row id. */
    long insert(WorkflowInstance instance);

    /** Updates the row of instance's id and returns the number of changed rows. */
    long update(WorkflowInstance instance);

    void deleteById(long id);

    void deleteAll();

    void updateGuiAndAssetForId(long id, String assetFormObjectUid, String gui);

    long getIdByGui(String gui);

    /**
     * The instance of the task with gui taskGui, one row per task of it, with the aliases that
     * TaskQueries.readWorkflowTask reads. The caller closes the cursor.
     */
    Cursor getTaskDetails(String taskGui);

    Cursor rawQuery(SupportSQLiteQuery query);
}
