/*
 * Stores workflow instance rows in WorkFlowInstanceTable through Room, with each operation a
 * single SQL statement run on the shared database by the DaoSupport helpers. Inserts go through
 * one insertion adapter that replaces a conflicting row. Update and delete run plain statements
 * keyed on wfi_id. getTaskDetails joins an instance to its tasks, forms and asset form objects,
 * and returns a cursor that callers read by column alias.
 */
package com.cysavex.room.dao;

import static com.cysavex.room.dao.DaoSupport.*;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.cysavex.Models.WorkflowInstance;

import java.util.Collections;
import java.util.List;

public final class WorkFlowInstanceDaoImpl implements WorkFlowInstanceDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insert and insertAll.
   */
  private final EntityInsertionAdapter<WorkflowInstance> __insertionAdapterOfWorkflowInstance;

  public WorkFlowInstanceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Bind order follows the column list: wfi_id from getTaskId(), wfi_current_task_id from
    // getRecordId(), wfi_asset_form_object_id from getInstanceId(), wfi_key_status from
    // getStatus() and wfi_gui from getUniqueId(). nullif writes an id of 0 as NULL, and OR REPLACE
    // replaces a conflicting row.
    this.__insertionAdapterOfWorkflowInstance = adapter(__db, "INSERT OR REPLACE INTO `WorkFlowInstanceTable` (`wfi_id`,`wfi_current_task_id`,`wfi_asset_form_object_id`,`wfi_key_status`,`wfi_gui`) VALUES (nullif(?, 0),?,?,?,?)",
        value -> new Object[]{value.getTaskId(), value.getRecordId(), value.getInstanceId(), value.getStatus(), value.getUniqueId()});
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(List<WorkflowInstance> instances) {
    DaoSupport.insertAll(__db, __insertionAdapterOfWorkflowInstance, instances);
  }

  @Override
  public long insert(WorkflowInstance instance) {
    return DaoSupport.insert(__db, __insertionAdapterOfWorkflowInstance, instance);
  }

  @Override
  public long update(WorkflowInstance instance) {
    // Uses the same getter-to-column mapping as the insert adapter, with getTaskId() as the wfi_id
    // key, so the two must change together; an id that matches no row changes nothing.
    return write(__db, "update WorkFlowInstanceTable set wfi_current_task_id=?, wfi_asset_form_object_id=?, wfi_key_status=?, wfi_gui=? where wfi_id=?",
        instance.getRecordId(), instance.getInstanceId(), instance.getStatus(), instance.getUniqueId(), instance.getTaskId());
  }

  @Override
  public void deleteById(long id) {
    write(__db, "delete from WorkFlowInstanceTable where wfi_id=?", id);
  }

  @Override
  public void deleteAll() {
    write(__db, "delete from WorkFlowInstanceTable");
  }

  @Override
  public void updateGuiAndAssetForId(long id, String assetFormObjectUid, String gui) {
    // Binds gui first, then the asset form object uid, then the id, following the placeholder
    // order rather than the parameter order.
    write(__db, "update WorkFlowInstanceTable set wfi_gui=?, wfi_asset_form_object_id=? where wfi_id=?", gui, assetFormObjectUid, id);
  }

  @Override
  public long getIdByGui(String gui) {
    return number(__db, "select wfi_id from WorkFlowInstanceTable where wfi_gui=?", gui);
  }

  @Override
  public Cursor getTaskDetails(String taskGui) {
    // taskGui is bound twice, once per placeholder. The WHERE clause finds the instance that owns
    // that task. The WFIID subquery yields that task's id only if WorkflowCurrentTaskMapHandler
    // has a row for it, else NULL. The inner JOIN gives one row per task of the instance, ordered
    // by created_date. The LEFT JOINs keep tasks whose asset form objects or forms are missing,
    // with NULLs in those columns. Callers read columns by these aliases.
    return cursor(__db, "SELECT W.wfi_gui as WGUID, T.gui as TGUID, (SELECT WTM.wfct_task_id FROM WorkflowCurrentTaskMapHandler WTM WHERE WTM.wfct_task_id = (SELECT task_id FROM TaskTable WHERE gui = ?)) as WFIID, W.wfi_id as WICT, W.wfi_asset_form_object_id as AFO, W.wfi_key_status as WSTATUS, "
        + "AFO.asset_form_object_id as AFO_ID, AFO.asset_form_object_uid as AFOID, AFO.asset_form_id as AFID, AFO.asset_form_object_title as AFOTITLE, AFO.asset_form_object_subtitle as AFOSUBTIT, AFO.asset_custom_title, AFO.asset_custom_subtitle, "
        + "AFO.asset_field_value_json as AFOJSON, AFO.asset_longitude as LNG, AFO.asset_form_object_field_json as LAT, AFO.asset_status as AFO_STATUS, AFO.asset_update_time as AFOUDT, AFO.asset_last_updated_date_time as AFOLUDT, AFO.asset_error, F.form_icon as AFICON, "
        + "T.task_id as TASKID, T.name as TNAME, T.user as TUSER, T.workflow_instance as TWID, T.tracking_form_object_id as TRACKFORMOBJ, T.update_date as TDATE, T.form_id as TFORMID, T.key_status as TSTATUS, "
        + "T.tracking_action_verb, T.task_type, T.is_rejectable, T.task_description, T.assigned_by_id, T.assigned_by, T.rejected_by_id, T.rejected_by, T.rejected_by_name, T.rejection_comments, T.created_date, T.creation_type, T.rejected_source_task_id, T.rejected_task_id, T.assignment_status, T.rejection_form_id, T.rejection_form_object_id, "
        + "TF.form_name as TFANME, TFO.asset_form_object_id as TFO_ID, TFO.asset_form_object_uid as TFOID, TFO.asset_form_id as TFID, TFO.asset_form_object_title as TFOTITLE, TFO.asset_form_object_subtitle as TFOSUBTIT, TFO.asset_custom_title as TFO_CUSTOM_TITLE, TFO.asset_custom_subtitle as TFO_CUSTOM_SUBTITLE, TFO.asset_field_value_json as TFOJSON, TFO.asset_longitude as TFOLNG, TFO.asset_form_object_field_json as TFOLAT, TFO.asset_track_object_id as TFOTOID "
        + "FROM WorkFlowInstanceTable W JOIN TaskTable T ON T.workflow_instance = W.wfi_id "
        + "LEFT JOIN AssetFormObjectsTable AFO ON AFO.asset_form_object_uid = W.wfi_asset_form_object_id LEFT JOIN formsTable F ON F.form_id = AFO.asset_form_id "
        + "LEFT JOIN formsTable TF ON TF.form_id = T.form_id LEFT JOIN AssetFormObjectsTable TFO ON TFO.asset_form_object_uid = T.tracking_form_object_id "
        + "WHERE W.wfi_id = (SELECT workflow_instance FROM TaskTable WHERE gui = ?) ORDER BY T.created_date", taskGui, taskGui);
  }

  @Override
  public Cursor rawQuery(SupportSQLiteQuery query) {
    // Runs a query the caller builds against the same database; the caller closes the returned
    // cursor.
    return __db.query(query);
  }
}
