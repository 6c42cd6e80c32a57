/*
 * Declares a string key/value cache for forms: store an entry, fetch or delete by key, clear it,
 * or list every entry.
 */
package com.cysavex.room.dao;

import com.cysavex.Models.FormCacheEntry;

import java.util.List;

/**
 * Key/value cache in AX_formCache.
 */
public interface FormCacheDao {

    void insert(FormCacheEntry entry);

    /** The value stored under key, or null when there is none. */
    String get(String key);

    void deleteByKey(String key);

    void deleteAll();

    List<FormCacheEntry> getAll();
}
