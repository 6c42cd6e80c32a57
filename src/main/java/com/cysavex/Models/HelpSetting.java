/*
 * Parses a help panel setting from JSON text into an alignment string and an integer height,
 * defaulting to "t" and 0.
 */
package com.cysavex.Models;

import app.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpSetting implements Serializable {
    private String align = "t";
    private int height = 0;

    public HelpSetting(String helpSettingJSON) {
        JSONObject helpSetting = new JSONObject();


        // Input that fails CommonUtils.isValidJsonObject or throws while parsing keeps the empty
        // object, so both reads take their defaults.
        try {
            if (CommonUtils.isValidJsonObject(helpSettingJSON))
                helpSetting = new JSONObject(helpSettingJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.align = helpSetting.optString("align", "t");
        this.height = helpSetting.optInt("height", 0);
    }

    public String getAlign() {
        return align;
    }

    public int getHeight() {
        return height;
    }
}
