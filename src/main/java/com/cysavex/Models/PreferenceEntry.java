/*
 * A key and string value pair that writes itself to the local store through AndromedaDataManager.
 */
package com.cysavex.Models;

import android.content.Context;

import app.database.AndromedaDataManager;

public class PreferenceEntry {

    private String key;
    /**
     * Starts empty, so an entry saved without setValue stores an empty string, while key has no
     * default.
     */
    private String value="";

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Opens its own manager, calls initCacheHelper before saving, and closes the manager
     * afterwards.
     */
    public void save(Context context) {
        AndromedaDataManager db = new AndromedaDataManager(context);
        db.initCacheHelper();
        db.savePreferenceEntry(this);
        db.close();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
