/*
 * Starts the form caching service only when it is not already running and the database reports
 * forms with cache status "0", optionally naming one form to cache first. A running service is
 * asked to stop through a local broadcast that its query receiver reads.
 */
package com.cysavex.Utilities.cache;

import android.content.Intent;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FormCacheLauncher {

    /**
     * Opens a fresh data manager on each call, counts forms with status "0" and closes it again,
     * so caching is enabled only while that count is above zero.
     */
    private boolean isCachingEnabled(){

        AndromedaDataManager store = new AndromedaDataManager(Cysavex.getContext());
        store.initCacheHelper();
        int allTemplates = store.countFormsByCacheStatus("0");
        store.close();

        return allTemplates > 0;
    }

    public void startCaching(){
        if(!FormCacheService.isRunning() && isCachingEnabled()){
            Intent updateIntent = new Intent(Cysavex.getContext(), FormCacheService.class);
            Cysavex.getContext().startService(updateIntent);
        }
    }

    /**
     * The priority form id travels as an intent extra, which the service reads in onHandleIntent
     * before it loads its queue.
     */
    public void startCachingForm(long formId){
        if(!FormCacheService.isRunning() && isCachingEnabled()){
            Intent updateIntent = new Intent(Cysavex.getContext(), FormCacheService.class);
            updateIntent.putExtra("com.cysavex.extras.PRIORITY_FORM_ID", formId);
            Cysavex.getContext().startService(updateIntent);
        }
    }

    /**
     * Does nothing when the service is not running; otherwise the broadcast sets the service's
     * stop flag, which ends its loop after the form in progress.
     */
    public void stopCaching(){
        if(FormCacheService.isRunning()){
            Intent queryIntent = new Intent();
            queryIntent.setAction("com.cysavex.actions.QUERY");
            queryIntent.putExtra("com.cysavex.extras.STOP_CACHING", true);

            LocalBroadcastManager.getInstance(Cysavex.getContext())
                    .sendBroadcast(queryIntent);
        }
    }
}
