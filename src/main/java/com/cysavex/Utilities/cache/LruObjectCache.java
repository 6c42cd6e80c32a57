/*
 * Second process-wide LRU string cache behind ObjectCache, kept apart from LruCacheStore by its
 * own lazily created instance. Lists are joined with commas on write and split on read.
 */
package com.cysavex.Utilities.cache;

import android.text.TextUtils;
import android.util.LruCache;

import java.util.Map;

import app.util.CommonUtils;

public class LruObjectCache implements ObjectCache {

    public static LruObjectCache instance;
    protected LruCache<String, String> cache;

    private LruObjectCache(){
        // Entries count as 1 each under the default sizeOf, so the limit is 10485760 entries.
        cache = new LruCache<String, String>(10*1024*1024);
    }

    public static LruObjectCache getInstance(){
        if(instance == null) instance = new LruObjectCache();
        return instance;
    }

    public Map<String, String> snapshot(){
        return cache.snapshot();
    }

    @Override
    public void remove(String key){
        cache.remove(key);
    }

    /**
     * Ignores resource and evicts the whole cache.
     */
    @Override
    public void clear(String resource) {
        cache.evictAll();
    }

    /**
     * Blank keys and null values are skipped, since LruCache throws on null.
     */
    public void put(String key, String value){

        if(CommonUtils.isBlank(key)) return;

            if(value==null) return;

        cache.put(key, value);
    }

    /**
     * Empty items between commas survive the split. Example: "x,,y" gives [x, "", y]; a missing or
     * empty value gives an empty array.
     */
    public String[] getList(String key) {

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

    @Override
    public void putList(String key, String[] value) {

        // A null array leaves any existing entry untouched.
        if(value==null) return;

        //convert array to comma separated string
        String values = TextUtils.join(",", value);

        cache.put(key, values);
    }

    public String get(String key) {

        return cache.get(key);
    }
}
