/*
 * Declares a string key/value cache of AppCacheEntry items: store an entry, fetch or delete by
 * key, clear all, or list every entry.
 */
package com.cysavex.room.dao;

import com.cysavex.Models.AppCacheEntry;

import java.util.List;

/**
 * Key/value cache in AX_formObjectCache.
 */
public interface FormDataCacheDao {

    void insert(AppCacheEntry entry);

    /** The value stored under key, or null when there is none. */
    String get(String key);

    void deleteByKey(String key);

    void deleteAll();

    List<AppCacheEntry> getAll();
}
