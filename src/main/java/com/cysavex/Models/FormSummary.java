/*
 * Holds a form's id, title, description, location and timestamp, with no constructor logic. Values
 * arrive only through the setters, so a new instance has null strings and zero numbers until they
 * run.
 */
package com.cysavex.Models;

public class FormSummary {
    private long formId;
    private String title;
    private String description;
    private String location;
    private long timestamp;

    public long getFormId() {
        return formId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
