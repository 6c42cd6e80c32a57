/*
 * Connects callers to form caching. requestCache registers this receiver for cache-status local
 * broadcasts, stores the caller's listener, and then either starts caching the requested form or
 * asks an already running FormCacheService to handle that form id first. onReceive passes
 * completed form ids to the single stored listener. Callers must call unregister with a Context to
 * stop delivery and drop the listener.
 */
package com.cysavex.Utilities.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class CacheStatusReceiver extends BroadcastReceiver {

    /**
     * Created lazily on the first getInstance call and reused afterwards, so every caller shares
     * one receiver and one listener slot.
     */
    private static CacheStatusReceiver instance;
    private CacheStatusListener listener;

    public static CacheStatusReceiver getInstance() {
        if (instance == null) {
            instance = new CacheStatusReceiver();
        }
        return instance;
    }

    private void setListener(CacheStatusListener listener) {
        this.listener = listener;
    }

    public void requestCache(Context context, CacheStatusListener listener, long formId) {
        // Replaces any previous listener, so only the most recent requester is notified.
        setListener(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysavex.extras.CACHE_FORM_STATUS");
        // Registration happens before caching starts or is queried, so a status broadcast sent
        // right after the request is not missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        // When the service is idle, a new launcher starts caching with this form id. Otherwise the
        // running service receives a QUERY broadcast carrying the id as the priority form.
        if (!FormCacheService.isRunning()) {
            FormCacheLauncher launcher = new FormCacheLauncher();
            launcher.startCachingForm(formId);
        } else {
            Intent intent = new Intent("com.cysavex.actions.QUERY");
            intent.putExtra("com.cysavex.extras.PRIORITY_FORM_ID", formId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        setListener(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.cysavex.extras.CACHE_FORM_STATUS".equals(intent.getAction())) {
            if (intent.hasExtra("com.cysavex.extras.CACHE_COMPLETED_FORM_ID")) {
                // The hasExtra check keeps the 0L default from ever being reported as a finished
                // form id.
                long formId = intent.getLongExtra("com.cysavex.extras.CACHE_COMPLETED_FORM_ID", 0L);
                if (listener != null) {
                    listener.onFormCached(formId);
                }
            }

            // Both extras are checked independently, so one broadcast can trigger both
            // onFormCached and onFormsCached.
            if (intent.hasExtra("com.cysavex.extras.CACHE_COMPLETED_FORM_IDS")) {
                ArrayList<Integer> formIds = intent.getIntegerArrayListExtra("com.cysavex.extras.CACHE_COMPLETED_FORM_IDS");
                if (listener != null) {
                    listener.onFormsCached(formIds);
                }
            }
        }
    }
}
