/*
 * Builds the reminder title and a pluralised summary of the tasks and assets with status DONE,
 * reading both counts from the local database.
 */
package com.cysavex.Sync.remind;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;

/**
 * Text used by sync data reminder
 */
public class SyncReminderText {

    /**
     * Returns an empty string when neither count is positive, which callers treat as nothing to
     * remind about. When both are positive they are summed into one figure: 3 tasks and 2 assets
     * give the task-and-asset plural with quantity 5. Otherwise only the positive count is used,
     * with its own plural.
     */
    public static String getCountSummary() {
        String message = "";
        Context context = Cysavex.getContext();
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();


        int numberOfTasks =  dataManager.getTaskCount("DONE");
        int numberOfAssets = dataManager.getAssetCount("DONE");

        Log.d(AndromedaDataManager.logTag, "taskCount = " + numberOfTasks);
        Log.d(AndromedaDataManager.logTag, "assetCount = " + numberOfAssets);
        // Closed before formatting, because the counts are already held in locals.
        dataManager.close();

        if (numberOfTasks > 0 && numberOfAssets > 0) {
            Resources resources = context.getResources();
            int taskAndAssetCount=numberOfTasks+numberOfAssets;
            message = resources.getQuantityString(R.plurals.data_sync_reminder_task_and_asset_count,
                    taskAndAssetCount,
                    taskAndAssetCount);
        } else if(numberOfTasks > 0) {
            message = context.getResources().getQuantityString(R.plurals.data_sync_reminder_task_count,
                    numberOfTasks, numberOfTasks);

        } else if(numberOfAssets>0){
            message = context.getResources().getQuantityString(R.plurals.data_sync_reminder_asset_count,
                    numberOfAssets, numberOfAssets);
        }
        return message;
    }

    public static String getTitle() {
        return Cysavex.getContext().getString(R.string.data_sync_reminder_title);
    }
}
