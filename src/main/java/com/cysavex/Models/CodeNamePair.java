/*
 * A serializable code and name with an enabled flag; toJson writes only code and name.
 */
package com.cysavex.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeNamePair implements Serializable {

    private String code, name;

    private boolean enabled = false;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so an unset code or name is left out of the object instead
            // of being written as null.
            json.putOpt("code", getCode());
            json.putOpt("name", getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
