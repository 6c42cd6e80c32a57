/*
 * Plain holder for one key and value pair; the no-argument constructor leaves both fields null
 * until the setters run.
 */
package com.cysavex.Models;

/**
 * Key and value row of the AX_formObjectCache table.
 */
public class AppCacheEntry {

    private String key;
    private String value;

    public AppCacheEntry() {
    }

    /**
     * Stores both values as they are given, nulls included.
     */
    public AppCacheEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
