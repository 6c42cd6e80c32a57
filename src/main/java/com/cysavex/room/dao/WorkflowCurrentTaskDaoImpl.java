/*
 * Implements WorkflowCurrentTaskDao with DaoSupport helpers over WorkflowCurrentTaskMapHandler.
 * Inserts go through one INSERT OR REPLACE adapter. Every other method is one statement bound by
 * position, with the task id as the row key for update, delete and the status change. The exists
 * methods read SELECT EXISTS, which yields 0 or 1.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cysavex.Models.FormSummary;

import java.util.Collections;
import java.util.List;

public final class WorkflowCurrentTaskDaoImpl implements WorkflowCurrentTaskDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FormSummary> __insertionAdapterOfFormSummary;

  public WorkflowCurrentTaskDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // nullif turns an id of 0 into NULL, so a new row gets the next autoincrement id.
    this.__insertionAdapterOfFormSummary = adapter(__db, "INSERT OR REPLACE INTO `WorkflowCurrentTaskMapHandler` (`wfct_id`,`wfct__guid`,`wfct_workflow_instance_id`,`wfct_task_id`,`wfct_status`) VALUES (nullif(?, 0),?,?,?,?)",
        value -> new Object[]{value.getFormId(), value.getTitle(), value.getDescription(), value.getTimestamp(), value.getLocation()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(List<FormSummary> maps) {
    DaoSupport.insertAll(__db, __insertionAdapterOfFormSummary, maps);
  }

  @Override
  public void insert(FormSummary map) {
    DaoSupport.insert(__db, __insertionAdapterOfFormSummary, map);
  }

  @Override
  public void update(FormSummary map) {
    // The WHERE matches wfct_task_id taken from getTimestamp, and the SET leaves wfct_id and
    // wfct_task_id alone, so an update can't move a row to another task; a task id that has no row
    // changes nothing.
    write(__db, "update WorkflowCurrentTaskMapHandler set wfct__guid=?, wfct_workflow_instance_id=?, wfct_status=? where wfct_task_id=?",
        map.getTitle(), map.getDescription(), map.getLocation(), map.getTimestamp());
  }

  @Override
  public void deleteByTaskId(long taskId) {
    write(__db, "delete from WorkflowCurrentTaskMapHandler where wfct_task_id=?", taskId);
  }

  @Override
  public boolean existsByGui(String gui) {
    // EXISTS yields 1 or 0, so != 0 turns the result into the boolean.
    return number(__db, "select exists(select 1 from WorkflowCurrentTaskMapHandler where wfct__guid=?)", gui) != 0;
  }

  @Override
  public boolean existsByTaskId(long taskId) {
    return number(__db, "select exists(select 1 from WorkflowCurrentTaskMapHandler where wfct_task_id=?)", taskId) != 0;
  }

  @Override
  public boolean existsByWorkflowInstanceId(String workflowInstanceId) {
    return number(__db, "select exists(select 1 from WorkflowCurrentTaskMapHandler where wfct_workflow_instance_id=?)", workflowInstanceId) != 0;
  }

  @Override
  public void updateStatusByTaskId(long taskId, String status) {
    // status is bound before taskId because SET comes before WHERE.
    write(__db, "update WorkflowCurrentTaskMapHandler set wfct_status=? where wfct_task_id=?", status, taskId);
  }
}
