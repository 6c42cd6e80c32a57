/*
 * Memory-first store for form widget state, with entry keys built as formId, ":", key and a
 * suffix, such as "form1:name:value". Ordinary setters go through putRawValue into the
 * LruCacheStore memory only. putValueEverywhere also writes the PrefsStringCache disk cache.
 * getCachedValue reads memory and falls back to disk on a miss without copying the disk value
 * back. saveAllToDisk hands a snapshot of memory to AndromedaDataManager for an asynchronous save.
 */
package com.cysavex.Utilities.cache.store;

import android.os.Build;
import android.util.Log;

import app.database.AndromedaDataManager;
import app.form.widget.BaseWidget;
import app.logging.Logger;
import app.analytics.AnalyticsTracker;
import app.util.CommonUtils;

import com.cysavex.Models.AppCacheEntry;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.LruCacheStore;
import com.cysavex.Utilities.cache.ObjectCache;
import com.cysavex.Utilities.cache.PrefsStringCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FormValueStoreImpl implements FormValueStore {
    private final PrefsStringCache diskCache;
    private final ObjectCache memoryCache;
    /**
     * Shared instance; getInstance ignores formId once it is set, and release clears it.
     */
    private static FormValueStoreImpl instance = null;
    private String formId;

    public FormValueStoreImpl(String formId){
        memoryCache = LruCacheStore.getInstance();
        this.formId = formId;
        diskCache = new PrefsStringCache(Cysavex.getContext(),this.formId);

    }
    public static FormValueStoreImpl getInstance(String formId) {
        if(instance==null){
        instance = new FormValueStoreImpl(formId);
    }
        return instance;
    }

    /**
     * Clears memory entries for the formId field, then loads each entry under its key as given, so
     * keys must already be in "formId:key:suffix" form to be found.
     */
    @Override
    public synchronized void putAll(List<AppCacheEntry> formCache) {
        memoryCache.clear(formId);
        for(int i=0;i<formCache.size();i++){
            memoryCache.put(formCache.get(i).getKey(),formCache.get(i).getValue());
        }
    }

    @Override
    public synchronized void clearAll() {
        memoryCache.clear(formId);
        diskCache.clear(formId);
    }

    /**
     * Memory keys containing filter are removed only on API 24 and above, where streams exist:
     * filter "f1" removes "f1:a:value" and "xf1". On every API level the filter string itself is
     * also passed to the disk cache's remove.
     */
    @Override
    public void removeMatching(String filter) {
        Map<String,String> memory = memoryCache.snapshot();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<String> keys = memory.keySet().stream().filter(k->k.contains(filter)).collect(Collectors.toList());
            for(int i=0;i<keys.size();i++){
                Log.d("objectCache",keys.get(i));
                memoryCache.remove(keys.get(i));
            }
        }
        diskCache.remove(filter);
        Logger.debug("objectCache","clear");
    }

    /**
     * Only drops the shared reference; nothing is written to disk here.
     */
    @Override
    public void release() {
        if(instance!=null) {
            instance = null;
        }
    }

    /**
     * Copies the widget's current value and visibility into memory.
     */
    @Override
    public void putFlags(String formId,String key, BaseWidget widget) {
        setValue(formId,key,widget.getValue());
        setVisible(formId,key,widget.isVisible());
    }

    @Override
    public String getValue(String formId,String key) {
        return getCachedValue(formId,key+":value");
    }

    @Override
    public void setHeaderExpandCollapseState(String formId,String key, int value) {
        putRawValue(formId,key+":headerelement_expand_collapse_state",String.valueOf(value));
    }

    /**
     * Both branches build the same list of AppCacheEntry from the memory snapshot; the stream form
     * needs API 24. The save goes through AndromedaDataManager, not the prefs disk cache.
     */
    @Override
    public void saveAllToDisk() {
        Map<String, String> memory = memoryCache.snapshot();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<AppCacheEntry> cacheList = memory.entrySet().stream().map((entry) -> new AppCacheEntry(entry.getKey(), entry.getValue())).collect(Collectors.toList());
            new AndromedaDataManager(Cysavex.getContext()).saveAppCacheEntriesAsync(cacheList);
        } else {
            Set<Map.Entry<String, String>> entrySet = memory.entrySet();
            List<AppCacheEntry> cacheList = new ArrayList<>();
            for (Map.Entry<String, String> entry : entrySet) {
                AppCacheEntry myCacheClass = new AppCacheEntry();
                myCacheClass.setKey(entry.getKey());
                myCacheClass.setValue(entry.getValue());
                cacheList.add(myCacheClass);
            }
            new AndromedaDataManager(Cysavex.getContext()).saveAppCacheEntriesAsync(cacheList);
        }
    }

    public void setValue(String formId,String key, String value) {
        putRawValue(formId,key+":value",value);
    }

    /**
     * Writes disk, then memory, then records the insert for analytics under the suffixed key.
     */
    public void putValueEverywhere(String formId,String key, String value) {
        String cacheKey = formId+":"+key+":value";
        diskCache.put(cacheKey, value);
        memoryCache.put(cacheKey, value);
        AnalyticsTracker.getInstance().trackDiskCacheInsert(formId,key+":value",value);
    }

    @Override
    public void setHidden(String formId,String key, boolean value) {
        putRawValue(formId,key+":isHidden",String.valueOf(value));
    }

    /**
     * A blank entry counts as visible; otherwise only text equal to "true", ignoring case, gives
     * true.
     */
    @Override
    public boolean isVisible(String formId,String key) {
        String value = getCachedValue(formId,key+":isVisible");
        if(CommonUtils.isBlank(value)) return true;
        else return Boolean.parseBoolean(value);
    }

    /**
     * The key is stored as the value of formId+":parent", so each form keeps a single parent and a
     * later call overwrites it.
     */
    @Override
    public void setParent(String formId,String key) {
        putRawValue(formId,"parent",key);
    }

    @Override
    public boolean isHidden(String formId,String key) {
        // A blank entry also reads as true here, the same default isVisible uses.
        String value = getCachedValue(formId,key+":isHidden");
        if(CommonUtils.isBlank(value)) return true;
        else return Boolean.parseBoolean(value);
    }

    @Override
    public int getHeaderExpandCollapseState(String formId,String key) {
        // A blank entry gives -1; any other non-integer text makes Integer.parseInt throw
        // NumberFormatException.
        String value = getCachedValue(formId,key+":headerelement_expand_collapse_state");
        if(CommonUtils.isBlank(value)) return -1;
        else return Integer.parseInt(value);
    }

    @Override
    public void setVisible(String formId,String key, boolean value) {
        putRawValue(formId,key+":isVisible",String.valueOf(value));
    }

    /**
     * Both null and "" come back as "". A disk hit is not copied into memory, so each later miss
     * reads disk again.
     */
    public synchronized String getCachedValue(String formId,String key) {
        String cacheKey = formId+":"+key;
        String value = memoryCache.get(cacheKey);
        // Only a key missing from memory is looked up on disk; a value set to "" stays cleared.
        if(value==null) {
            Logger.debug("AXFormValueCache", "Not found in Cache (Fetching from Disk cache) : uid - " + formId + ", Identifier/key - " + key);
            value = diskCache.get(cacheKey);
            AnalyticsTracker.getInstance().trackCacheLoad(formId,key,value);
        }
        return value==null||value.isEmpty() ? "" : value;
    }

    /**
     * Memory only; the value reaches persistent storage only through saveAllToDisk.
     */
    public synchronized void putRawValue(String formId,String key, String value) {
            memoryCache.put(formId+":"+key,value);
    }
}
