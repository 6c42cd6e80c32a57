package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cysavex.Models.TaskListSettings;

import java.util.List;

/**
 * The Data Access Object for the HostAppLogsTable, implemented by HostAppLogDao.
 */
@Dao
public interface AppDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<TaskListSettings> applications);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TaskListSettings application);

    /**
     * Only the entries not yet synced.
     */
    @Query("select * from HostAppLogsTable where synced = '0'")
    List<TaskListSettings> getAll();


    @Query("select * from HostAppLogsTable where form_id != 0 and app_id =:appId")
    List<TaskListSettings> getByAppId(int appId);

    @Query("select * from HostAppLogsTable where form_id =:formId")
    List<TaskListSettings> getByFormId(int formId);

    @Query("update HostAppLogsTable set synced='1' where host_id=:hostId")
    void markSynced(String hostId);

    /**
     * Deletes every row and returns how many were deleted.
     */
    @Query("delete from HostAppLogsTable")
    int deleteAll();

    /**
     * The caller owns the returned cursor and must close it. Each task gui in the list becomes its
     * own bound placeholder.
     */
    @Query("select ... from tasktable ... where taskTable.gui in (:guids) group by taskTable.gui")
    Cursor getCursorByIds(List<String> guids);
}
