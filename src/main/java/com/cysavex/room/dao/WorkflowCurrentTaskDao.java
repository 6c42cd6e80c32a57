/*
 * Declares the current-task rows of workflow instances: inserts, plus update, delete and a status
 * change keyed by task id, and existence checks by gui, task id or workflow instance id.
 */
package com.cysavex.room.dao;

import com.cysavex.Models.FormSummary;

import java.util.List;

/**
 * WorkflowCurrentTaskMapHandler: the current task of each workflow instance (FormSummary formId =
 * wfct_id, title = wfct__guid, description = wfct_workflow_instance_id, timestamp = wfct_task_id,
 * location = wfct_status). Rows are keyed by task id.
 */
public interface WorkflowCurrentTaskDao {

    void insertAll(List<FormSummary> maps);

    /**
     * Returns nothing, unlike WorkFlowInstanceDao.insert, so the caller gets no row id.
     */
    void insert(FormSummary map);

    /** Updates the row of map's task id. */
    void update(FormSummary map);

    void deleteByTaskId(long taskId);

    boolean existsByGui(String gui);

    boolean existsByTaskId(long taskId);

    boolean existsByWorkflowInstanceId(String workflowInstanceId);

    /** Sets the status of the row of the task id. */
    void updateStatusByTaskId(long taskId, String status);
}
