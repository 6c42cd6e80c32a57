/*
 * Plain key and value holder with only the default constructor, so both fields stay null until
 * they are set.
 */
package com.cysavex.Models;

/**
 * Key and value row of the AX_formCache table.
 */
public class FormCacheEntry {

    private String key;
    private String value;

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
