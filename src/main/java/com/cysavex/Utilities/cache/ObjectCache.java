/*
 * Contract for in-memory string caches keyed by string, with list helpers, removal, clearing by
 * resource name and a snapshot of current entries.
 */
package com.cysavex.Utilities.cache;

import java.util.Map;

public interface ObjectCache {

    void put(String key, String value);
    void putList(String key, String[] value);

    void remove(String key);

    String get(String key);
    String[] getList(String key);

    void clear(String resource);

    Map<String, String> snapshot();
}
