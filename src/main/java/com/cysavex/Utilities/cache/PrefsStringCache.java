/*
 * StringCache backed by a named TableCache, with lists stored as comma-joined strings and empty
 * results returned instead of missing values. Writes go straight to the table, so flush has
 * nothing to do.
 */
package com.cysavex.Utilities.cache;

import android.content.Context;
import android.text.TextUtils;

public class PrefsStringCache implements StringCache {
    protected TableCache store;

    /**
     * The table is chosen by cacheName alone through TableCache.getInstance.
     */
    public PrefsStringCache(Context applicationContext, String cacheName) {
        store = TableCache.getInstance(cacheName);
    }

    private void removeValue(String key){
        store.remove(key);
    }

    private void putValue(String key, String value){
        store.put(key, value);
    }

    /**
     * Example: [a, b] is stored as "a,b" and comes back from getList as [a, b].
     */
    private void putValues(String key, String[] value){

        //convert array to comma separated string
        String values = TextUtils.join(",", value);

        store.put(key, values);
    }

    @Override
    public void remove(String key) {
        removeValue(key);
    }

    /**
     * The resource argument is ignored and the whole table is cleared.
     */
    @Override
    public void clear(String resource) {
        store.clear();
    }

    @Override
    public void flush() {
        //no-op
    }

    public void put(String key, String value){
        putValue(key, value);
    }

    /**
     * A missing or empty entry gives an empty array, never null.
     */
    public String[] getList(String key) {

        String commaSepValues =  store.get(key);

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
        putValues(key, value);
    }

    /**
     * Returns "" for both a missing and an empty entry, so callers cannot tell a stored empty
     * string from no entry.
     */
    public String get(String key) {

        String value =  store.get(key);

        if(value!=null && !value.isEmpty()){
            return value;
        }
        else{
            return "";
        }
    }
}
