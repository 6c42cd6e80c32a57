/*
 * Holds a task count for one app, form and asset form combination and writes itself to local
 * storage through AndromedaDataManager.
 */
package com.cysavex.Models;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;

public class GlobalTaskCount {
    private int appId;

    private int formId;
    private int assetFormId;

    private int taskCount;

    public int getAppId() {
        return this.appId;
    }

    public int getAssetFormId() {
        return this.assetFormId;
    }

    public int getFormId() {
        return this.formId;
    }

    public int getTaskCount() {
        return this.taskCount;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAssetFormId(int assetFormId) {
        this.assetFormId = assetFormId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    /**
     * Uses the context from Cysavex rather than one from the caller, opening the store, saving
     * this count and closing it within the call.
     */
    public void save() {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();
        andromedaDataManager.saveGlobalTaskCount(this);
        andromedaDataManager.close();
    }

    @Override
    public String toString() {
        // The form id is labelled form_id, while the other fields appear under their field names.
        return "GlobalTaskCount{" +
                "appId=" + appId +
                ", form_id=" + formId +
                ", assetFormId=" + assetFormId +
                ", taskCount=" + taskCount +
                '}';
    }
}
