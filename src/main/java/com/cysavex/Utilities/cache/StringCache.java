/*
 * Contract for string caches with list helpers, key removal, clearing and an explicit flush step.
 */
package com.cysavex.Utilities.cache;

public interface StringCache {
    String get(String key);
    String[] getList(String key);
    void put(String key, String value);
    void putList(String key, String[] value);
    void remove(String key);
    void clear(String key);
    void flush();
}
