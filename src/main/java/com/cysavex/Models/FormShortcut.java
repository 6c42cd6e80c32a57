/*
 * Holds one form's entry for a form list: form id, app id, name and image. It is filled either by
 * Jackson from the short JSON keys or by the JSONObject constructor, and a list position is set
 * only through its setter. save opens a data manager for the given context, stores this object
 * through it and closes it again, so each call uses and releases its own manager.
 */
package com.cysavex.Models;

import android.content.Context;

import app.database.AndromedaDataManager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

/**
 * Lightweight form entry for lists. Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FormShortcut {
    @JsonProperty("fid")
    private int formId;
    @JsonProperty("faid")
    private int appId;
    @JsonProperty("fn")
    private String formName;
    @JsonProperty("fi")
    private String formImage;
    private int position;

    /**
     * Jackson needs this no-argument constructor to create an instance before it fills the
     * annotated fields.
     */
    public FormShortcut() {
    }

    /**
     * Missing keys give 0 for the ids and "" for the name and image. The position is not read from
     * JSON.
     */
    public FormShortcut(JSONObject formListItem) {
        // Each value goes through its setter, so a setter that gains logic also applies to objects
        // built here.
        this.setFormId(formListItem.optInt("fid", 0));
        this.setAppId(formListItem.optInt("faid", 0));
        this.setFormName(formListItem.optString("fn", ""));
        this.setFormImage(formListItem.optString("fi", ""));
    }

    public int getAppId() {
        return appId;
    }

    public int getFormId() {
        return formId;
    }

    public String getFormImage() {
        return formImage;
    }

    public String getFormName() {
        return formName;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Persists the summary through the data manager using the given context.
     */
    public void save(Context context) {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(context);
        // The cache helper is set up before the save and close runs after it. This order is kept
        // on every call, because the manager is created fresh each time.
        andromedaDataManager.initCacheHelper();

        andromedaDataManager.saveFormSummary(this);
        andromedaDataManager.close();
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public void setFormImage(String formImage) {
        this.formImage = formImage;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
