package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cysavex.Models.TaskListSettings;

import java.util.List;

/**
 * The Data Access Object for the AppTable.
 */
@Dao
public interface AppDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<TaskListSettings> applications);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TaskListSettings application);

    @Query("SELECT * FROM appTable")
    List<TaskListSettings> getAll();


    @Query("SELECT * FROM appTable WHERE app_id = :appId")
    List<TaskListSettings> getByAppId(int appId);

    @Query("SELECT * FROM appTable WHERE form_id = :formId")
    List<TaskListSettings> getByFormId(int formId);

    /**
     * The guid argument is compared against app_id, not app_guid.
     */
    @Query("delete from appTable where app_id=:appGuid")
    void deleteByName(String appGuid);

    /**
     * Counts every row, with no filter on download state.
     */
    @Query("SELECT COUNT(*) FROM appTable")
    int getCount();

    /**
     * The caller owns the returned cursor and must close it. Each guid in the list becomes its own
     * bound placeholder.
     */
    @Query("SELECT * FROM appTable where app_guid in (:guids)")
    Cursor getCursorByIds(List<String> guids);
}
