/*
 * Static helpers that read and write current-task rows, held as FormSummary objects, through the
 * database's WorkflowCurrentTaskDao. Each method fetches that DAO from the database it is given
 * and delegates to it. saveFieldValue is the only one that builds a row itself, and it chooses
 * between update and insert.
 */
package com.cysavex.room.app;

import com.cysavex.Models.FormSummary;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.dao.WorkflowCurrentTaskDao;

import java.util.List;

public class FieldValueHelper {
    public static void saveFieldValues(final List<FormSummary> tasks,final AndromedaDB database) {
        database.getWorkflowCurrentTaskDao().insertAll(tasks);
    }

    /**
     * formId is the workflow instance id; recordId, the task id, is stored as the row's timestamp
     * (wfct_task_id) and is the key used to choose update or insert.
     */
    public static void saveFieldValue(long formId, String datetime, long recordId, String folat, AndromedaDB database){
        WorkflowCurrentTaskDao fieldDao = database.getWorkflowCurrentTaskDao();
        FormSummary fieldValue = new FormSummary();
        fieldValue.setDescription(String.valueOf(formId));
        fieldValue.setTitle(datetime);
        fieldValue.setTimestamp(recordId);
        fieldValue.setLocation(folat);

        // The existence check and the write are two separate DAO calls, so the choice between
        // update and insert depends on the row state at the moment of the check.
        if(hasFieldValueForId(recordId,database)){
            fieldDao.update(fieldValue);
        }else{
            fieldDao.insert(fieldValue);
        }
    }

    public static void deleteFieldValue(long formValueId,AndromedaDB database){
        database.getWorkflowCurrentTaskDao().deleteByTaskId(formValueId);
    }

    public static boolean hasFieldValueForGui(final String guiId,AndromedaDB database){
        return database.getWorkflowCurrentTaskDao().existsByGui(guiId);
    }

    public static boolean hasFieldValueForId(long recId, AndromedaDB database){
        return database.getWorkflowCurrentTaskDao().existsByTaskId(recId);
    }


    /**
     * The string argument is passed to the workflow-instance lookup, not to a task-id lookup.
     */
    public static boolean hasFieldValueForKey(String recId, AndromedaDB database){
        return database.getWorkflowCurrentTaskDao().existsByWorkflowInstanceId(recId);
    }

    public static void updateStatusByTaskId(long recId, String strFormVal, AndromedaDB database){
        database.getWorkflowCurrentTaskDao().updateStatusByTaskId(recId,strFormVal);
    }
}
