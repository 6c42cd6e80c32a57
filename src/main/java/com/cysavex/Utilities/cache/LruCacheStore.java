/*
 * Process-wide LRU cache of strings behind ObjectCache, created lazily by getInstance. Lists are
 * stored as one comma-joined string and split back on read.
 */
package com.cysavex.Utilities.cache;

import android.text.TextUtils;
import android.util.LruCache;

import java.util.Map;

import app.util.CommonUtils;

public class LruCacheStore implements ObjectCache {

    public static LruCacheStore instance;
    protected LruCache<String, String> cache;

    private LruCacheStore(){
        // LruCache counts each entry as 1 because sizeOf is not overridden, so this caps the cache
        // at 10485760 entries, not bytes.
        cache = new LruCache<String, String>(10*1024*1024);
    }

    public static LruCacheStore getInstance(){
        if(instance == null) instance = new LruCacheStore();
        return instance;
    }

    public Map<String, String> snapshot(){
        return cache.snapshot();
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }

    @Override
    public void put(String key, String value){

        // Blank keys and null values are dropped silently, since LruCache rejects null keys and
        // values.
        if(CommonUtils.isBlank(key)) return;

        if(value==null) return;

        cache.put(key, value);
    }

    @Override
    public String[] getList(String key) {

        // A value holding a comma splits into several items, and String.split drops trailing empty
        // ones. Example: "a,b," gives [a, b].
        String commaSepValues =  cache.get(key);

        if(commaSepValues!=null && !commaSepValues.isEmpty()){

            //convert comma separated string to array
            String[] values = commaSepValues.split(",");
            return values;
        }
        else{
            return new String[0];
        }
    }

    /**
     * Unlike put, the key is not checked for blankness here.
     */
    @Override
    public void putList(String key, String[] value) {

        if(value==null) return;

        //convert array to comma separated string
        String values = TextUtils.join(",", value);

        cache.put(key, values);
    }

    @Override
    public String get(String key) {
        return cache.get(key);
    }

    /**
     * The resource argument is ignored and every entry is evicted.
     */
    @Override
    public void clear(String resource) {
        cache.evictAll();
    }
}
