/*
 * Parses one JSON object string into the settings shared by configuration entries: type, sub type,
 * title, form id or ids, icon, and the read-only and auto-select flags. Subclasses pass the same
 * string up and then parse it again for their own keys. If the string is not valid JSON, the error
 * is printed and every field keeps its field default, for example formId stays -1.
 */
package com.cysavex.Models.config;

import org.json.JSONObject;

public class BaseConfig {

    private String type, subType, title, icon, formIds;
    private int formId = -1;
    /**
     * selected is never read from the JSON; only setSelected changes it.
     */
    private boolean readOnly, autoSelect, selected;

    /**
     * Starts at -1/-1 and is not assigned by this constructor.
     */
    public Range bounds = new Range();
    public BaseConfig(String sbConfig) {

        try {
            JSONObject jsonObject = new JSONObject(sbConfig);
            // No default is passed for type, so a missing key gives org.json's empty string, while
            // a parse failure leaves it null.
            type = jsonObject.optString("type");
            subType = jsonObject.optString("sub_type", "");
            title = jsonObject.optString("title", "");
            formId = jsonObject.optInt("form_id", -1);
            formIds = jsonObject.optString("form_ids", "");
            icon = jsonObject.optString("icon", "");
            readOnly = jsonObject.optBoolean("is_read_only", false);
            autoSelect = jsonObject.optBoolean("auto_select", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getFormId() {
        return formId;
    }

    public String getFormIds() {
        return formIds;
    }

    public String getIcon() {
        return icon;
    }

    public String getSubType() {
        return subType;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isAutoSelect() {
        return autoSelect;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
