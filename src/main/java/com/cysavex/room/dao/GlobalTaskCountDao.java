/*
 * Declares Room access to GlobalTaskCountsTable, which holds task counts by form, app and asset
 * form, and sums those counts per asset form, per app or over all apps.
 */
package com.cysavex.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.cysavex.Models.GlobalTaskCount;

@Dao
public interface GlobalTaskCountDao {


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GlobalTaskCount globalTaskCount);


    /**
     * OR ABORT makes a constraint violation fail the call; the row is matched by FORM_ID only.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(GlobalTaskCount globalTaskCount);

    @Query("select * from GlobalTaskCountsTable where FORM_ID=:formId")
    GlobalTaskCount findByFormId(int formId);

    /**
     * The count of the form, 0 when it has no row.
     */
    @Query("select TASK_COUNT from GlobalTaskCountsTable where FORM_ID=:formId")
    int getTaskCount(int formId);

    /**
     * Unlike update, the row must match both form and app id, so a wrong appId changes nothing.
     */
    @Query("update GlobalTaskCountsTable set TASK_COUNT=:taskCount where FORM_ID=:formId and APP_ID=:appId")
    void updateTaskCount(int formId,int appId,int taskCount);

    @Query("Delete from GlobalTaskCountsTable where FORM_ID=:formId")
    int deleteByFormId(int formId);

    @Query("delete from GlobalTaskCountsTable")
    void deleteAll();

    @Query("select sum(TASK_COUNT) as count from GlobalTaskCountsTable where ASSET_FORM_ID=:assetFormId")
    int getTotalTaskCountByAsset(int assetFormId);

    /**
     * Sums only counts whose asset form has form_type 'A', limited to one app.
     */
    @Query("SELECT SUM(TASK_COUNT) as count from GlobalTaskCountsTable as g inner join formsTable as f on g.ASSET_FORM_ID=f.form_id and f.form_type='A' and g.APP_ID=:appId")
    int getTotalTaskCountByApp(long appId);


    @Query("SELECT SUM(TASK_COUNT) as count from GlobalTaskCountsTable as g inner join formsTable as f on g.ASSET_FORM_ID=f.form_id and f.form_type='A'")
    int getTotalTaskCount();
}
