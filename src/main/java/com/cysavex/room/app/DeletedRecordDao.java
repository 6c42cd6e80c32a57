/*
 * Static helpers over the deleted-record DAO of the given database: two deletes that return the
 * DAO's count, a bulk insert of NamedValue rows, and an existence check by id. The id-list delete
 * and the existence check also write debug logs.
 */
package com.cysavex.room.app;

import app.logging.Logger;

import com.cysavex.Models.NamedValue;
import com.cysavex.room.AndromedaDB;

import java.util.List;

public class DeletedRecordDao {
    /**
     * Tag passed to Logger.debug by both logging methods.
     */
    public static final String LOG_TAG = "d";

    /**
     * Returns the result of deleteByAppId, so calling it removes rows for
     * the given id.
     */
    public static int deleteRecordsByAppId(int formId, AndromedaDB mDb) {
        com.cysavex.room.dao.DeletedRecordDao deletedRecordDao = mDb.getDeletedRecordDao();
        return deletedRecordDao.deleteByAppId(formId);
    }

    public static int deleteRecordsByIds(List<String> formIds, AndromedaDB mDb) {
        com.cysavex.room.dao.DeletedRecordDao deletedRecordDao = mDb.getDeletedRecordDao();
        Logger.debug(LOG_TAG, "Delete record ids deleted: " + formIds);
        return deletedRecordDao.deleteByIds(formIds);
    }

    public static void insertRecords(List<NamedValue> records, AndromedaDB db) {
        db.getDeletedRecordDao().insertAll(records);
    }

    public static boolean isRecordDeleted(String recordId, AndromedaDB db) {
        com.cysavex.room.dao.DeletedRecordDao deletedRecordDao = db.getDeletedRecordDao();
        // The log line is written before the lookup, so it appears whether or not a matching row
        // exists.
        Logger.debug(LOG_TAG, "Deleted record exists for = " + recordId);
        return deletedRecordDao.existsByDeletedId(recordId);
    }
}
