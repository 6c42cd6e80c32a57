package com.cysavex.room.app;

import com.cysavex.Models.CalendarEvent;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.dao.AssetRecordDao;

import app.util.CommonUtils;

import java.util.List;

/**
 * Static helpers over the DAO returned by getAssetRecordDao, keyed by date strings plus an
 * optional group id.
 */
public class DateRangeRecordDao {

    public static void saveRecord(CalendarEvent record, AndromedaDB mDb) {
        mDb.getAssetRecordDao().insert(record);
    }

    public static void saveRecords(List<CalendarEvent> records, AndromedaDB mDb) {
        mDb.getAssetRecordDao().insertAll(records);
    }

    public static void clearRecords(AndromedaDB mDb) {
        mDb.getAssetRecordDao().deleteAll();
    }

    // The date bounds are widened to the start of the first and the end of the last day
    public static void deleteRecordsBetween(String fromDate, String toDate, String groupId, AndromedaDB mDb) {
        // With a group id only that calendar's rows in range are deleted; without one, every row
        // in range is removed.
        AssetRecordDao recordDao = mDb.getAssetRecordDao();
        if (!CommonUtils.isBlank(groupId)) {
            // Dates are expected as bare day strings, e.g. "2020-01-05" becomes
            // "2020-01-05T00:00:00Z"; the upper bound stops at 23:59:00, not 23:59:59.
            recordDao.deleteBetweenForCalendar(fromDate + "T00:00:00Z", toDate + "T23:59:00Z", groupId);
        } else {
            recordDao.deleteBetween(fromDate + "T00:00:00Z", toDate + "T23:59:00Z");
        }
    }

    /**
     * Uses the same widened bounds as deleteRecordsBetween, so both act on the same window for
     * equal inputs.
     */
    public static List<CalendarEvent> getRecordsBetween(String fromDate, String toDate, String groupId, AndromedaDB mDb) {
        AssetRecordDao recordDao = mDb.getAssetRecordDao();
        if (!CommonUtils.isBlank(groupId)) {
            return recordDao.getBetweenForCalendar(fromDate + "T00:00:00Z", toDate + "T23:59:00Z", groupId);
        } else {
            return recordDao.getBetween(fromDate + "T00:00:00Z", toDate + "T23:59:00Z");
        }
    }

    /**
     * The date is passed through unchanged here, unlike the range methods which append time
     * suffixes.
     */
    public static List<CalendarEvent> getRecordsByDate(String date, String groupId, AndromedaDB mDb) {
        AssetRecordDao recordDao = mDb.getAssetRecordDao();
        if (!CommonUtils.isBlank(groupId)) {
            return recordDao.getByDateAndCalendar(date, groupId);
        } else {
            return recordDao.getByDate(date);
        }
    }
}
