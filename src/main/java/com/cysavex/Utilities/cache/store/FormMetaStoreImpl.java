/*
 * Two-tier store for form metadata. The memory tier is the shared LruObjectCache, placed in front
 * of a PrefsStringCache on disk that is named after the formId given at construction. Every entry
 * key is id, ":", the caller's key and a fixed suffix, so id 7, key "f1" and compute deps give
 * "7:f1:compute:deps". Reads check memory first and copy a disk hit back into memory; writes go to
 * disk and then memory. The three SelectionState getters pair each dependency list with its
 * ":cache" counterpart.
 */
package com.cysavex.Utilities.cache.store;

import app.form.widget.SelectionState;

import com.cysavex.Models.FormCacheEntry;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.LruObjectCache;
import com.cysavex.Utilities.cache.ObjectCache;
import com.cysavex.Utilities.cache.PrefsStringCache;
import com.cysavex.Utilities.cache.StringCache;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FormMetaStoreImpl implements FormMetaStore {
    private StringCache diskCache;
    private ObjectCache memoryCache;
    private String formId;
    /**
     * Shared instance; getInstance ignores formId once this is set, until release clears it.
     */
    private static FormMetaStore instance = null;

    /**
     * The constructor is public, so separate instances can exist. All of them use the same
     * LruObjectCache instance but each opens its own disk cache named by formId.
     */
    public FormMetaStoreImpl(String formId){
        memoryCache = LruObjectCache.getInstance();
        this.formId = formId;
        diskCache = new PrefsStringCache(Cysavex.getContext(),this.formId);
    }

    public static FormMetaStore getInstance(String formId){
        if(instance==null){
            instance = new FormMetaStoreImpl(formId);
        }
        return instance;
    }

    /**
     * The formId argument here only becomes part of the entry key; it is independent of the formId
     * field, which names the disk cache.
     */
    @Override
    public void setComputeDeps(long id, String formId, String[] keys) {
        putStringArray(id, formId + ":compute:deps", keys);
    }

    @Override
    public void setComputeJs(long id, String formId, String script) {
        putString(id,formId+":computeJs",script);
    }

    @Override
    public String getHeaderExpandCollapseState(long id, String formId) {
        return getString(id,formId+":headerelement_expand_collapse_state");
    }

    @Override
    public void setHeaderElements(long id, String formId, String[] value) {
        putStringArray(id,formId+":headerelements",value);
    }

    /**
     * Duplicates in either list collapse because both are copied into HashSets.
     */
    @Override
    public SelectionState getValidityDependencies(long id, String key) {
        SelectionState validity = new SelectionState();
        validity.setSelectedValues(new HashSet<>(Arrays.asList(getValidityDeps(id,key))));
        validity.setAvailableValues(new HashSet<>(Arrays.asList(getValidityDepsCache(id,key))));
        return validity;
    }

    @Override
    public String getType(long id, String key) {
        return getString(id,key+":type");
    }

    /**
     * On a memory miss the disk result, even null, is stored in memory, so the next read of that
     * key is served from memory.
     */
    public synchronized String getString(long id, String key) {
        String cacheKey = id+":"+key;
        String value = memoryCache.get(cacheKey);
        if(value==null){
            value = diskCache.get(cacheKey);
            memoryCache.put(cacheKey,value);
        }
        return value;
    }

    public String[] getStringArray(long id, String key) {
        String cacheKey = id+":"+key;
        String[] value = memoryCache.getList(cacheKey);
        if(value==null){
            value = diskCache.getList(cacheKey);
            memoryCache.putList(cacheKey,value);
        }
        return value;
    }

    public String[] getValidityDeps(long id, String key) {
        return getStringArray(id,key+":validity:deps");
    }

    /**
     * Writes disk first, then memory, so both tiers hold the same value afterwards.
     */
    public synchronized void putString(long id, String key, String value) {
        String cacheKey = id+":"+key;
        diskCache.put(cacheKey,value);
        memoryCache.put(cacheKey,value);
    }

    public void putStringArray(long id, String key, String[] value) {
        String cacheKey = id+":"+key;
        diskCache.putList(cacheKey,value);
        memoryCache.putList(cacheKey,value);
    }

    /**
     * Removes the key from both tiers, so a later read cannot refill memory from disk.
     */
    public synchronized void removeKey(long id, String key) {
        String cacheKey = id+":"+key;
        memoryCache.remove(cacheKey);
        diskCache.remove(cacheKey);
    }

    /**
     * Clears memory entries for the formId field, then stores each entry under its key exactly as
     * given. getString only finds an entry whose key already has the "id:key:suffix" form.
     */
    @Override
    public void putAll(List<FormCacheEntry> formCache) {
        memoryCache.clear(formId);
        for(int i=0;i<formCache.size();i++){
            memoryCache.put(formCache.get(i).getKey(),formCache.get(i).getValue());
        }
    }

    /**
     * Only the entries tied to the formId field are cleared, in both tiers.
     */
    @Override
    public synchronized void clearAll() {
        memoryCache.clear(formId);
        diskCache.clear(formId);
    }

    @Override
    public String[] getComputeDeps(long id, String formId) {
        return getStringArray(id,formId + ":compute:deps");
    }

    /**
     * Flushes the disk cache and drops the shared instance, so the next getInstance builds a new
     * store with its own formId. Does nothing when no instance is held.
     */
    @Override
    public void release() {
        if(instance!=null) {
            diskCache.flush();
            instance = null;
        }
    }

    @Override
    public void setSubtype(long id, String formId, String subtype) {
        putString(id,formId+":subtype",subtype);
    }

    @Override
    public String getComputeJs(long id, String formid) {
        return getString(id,formid+":computeJs");
    }

    @Override
    public void setComputeDepsCache(long id, String formid, String[] deps) {
        putStringArray(id,formid+":compute:deps:cache",deps);
    }

    @Override
    public String[] getVisibilityDeps(long id, String key) {
        return getStringArray(id,key+":visibility:deps");
    }

    @Override
    public void setValidityDeps(long id, String key, String[] deps) {
        putStringArray(id,key+":validity:deps",deps);
    }

    @Override
    public String[] getVisibilityDepsCache(long id, String key) {
        return getStringArray(id,key+":visibility:deps:cache");
    }

    @Override
    public void setHeaderExpandCollapseState(long id, String formid, String value) {
        putString(id,formid+":headerelement_expand_collapse_state",value);
    }

    @Override
    public String[] getHeaderElements(long id, String formId) {
        return getStringArray(id,formId + ":headerelements");
    }

    @Override
    public String getSubtype(long id, String formId) {
        return getString(id,formId + ":subtype");
    }

    @Override
    public void setVisibilityJs(long id, String key, String script) {
        putString(id,key+":visibilityJs",script);
    }

    @Override
    public String[] getComputeDepsCache(long id, String key) {
        return getStringArray(id,key+":compute:deps:cache");
    }

    @Override
    public void setVisibilityDeps(long id, String key, String[] deps) {
        putStringArray(id,key+":visibility:deps",deps);
    }

    @Override
    public void setValidityJs(long id, String key, String script) {
        putString(id,key+":validityJs",script);
    }

    @Override
    public String getValidityJs(long id, String key) {
        return getString(id,key+":validityJs");
    }

    @Override
    public SelectionState getComputeDependencies(long id, String key) {
        SelectionState computed = new SelectionState();
        computed.setSelectedValues(new HashSet<>(Arrays.asList(getComputeDeps(id,key))));
        computed.setAvailableValues(new HashSet<>(Arrays.asList(getComputeDepsCache(id,key))));
        return computed;
    }

    @Override
    public String[] getValidityDepsCache(long id, String key) {
        return getStringArray(id,key+":validity:deps:cache");
    }

    /**
     * Stored under ":type", the same suffix getType reads, so passing the same key string to both
     * pairs them.
     */
    @Override
    public void setType(long id, String formId, String widgetType) {
        putString(id,formId+":type",widgetType);
    }

    @Override
    public SelectionState getVisibilityDependencies(long id, String key) {
        SelectionState visibility = new SelectionState();
        visibility.setSelectedValues(new HashSet<>(Arrays.asList(getVisibilityDeps(id,key))));
        visibility.setAvailableValues(new HashSet<>(Arrays.asList(getVisibilityDepsCache(id,key))));
        return visibility;
    }

    @Override
    public String getVisibilityJs(long id, String formid) {
        return getString(id,formid+":visibilityJs");
    }

    @Override
    public void setValidityDepsCache(long id, String formId, String[] deps) {
        putStringArray(id,formId+":validity:deps:cache",deps);

    }

    /**
     * Removes only "id:formId" itself; suffixed entries such as "id:formId:type" stay in place.
     */
    @Override
    public void invalidate(long id, String formId) {
        removeKey(id,formId);
    }

    @Override
    public void setVisibilityDepsCache(long id, String formId, String[] deps) {
        putStringArray(id,formId+":visibility:deps:cache",deps);
    }

}
