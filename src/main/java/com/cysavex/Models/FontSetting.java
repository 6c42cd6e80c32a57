/*
 * Parses a font setting from JSON text into a style string and an integer size, keeping "n" and 0
 * for any missing key or unusable input.
 */
package com.cysavex.Models;

import app.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FontSetting implements Serializable {
    private String style = "n";
    private int size = 0;

    public FontSetting(String fontSettingJSON) {
        JSONObject fontSetting = new JSONObject();

        // Text that fails CommonUtils.isValidJsonObject or throws while parsing keeps the empty
        // object, so both reads below take their defaults.
        try {
            if (CommonUtils.isValidJsonObject(fontSettingJSON))
                fontSetting = new JSONObject(fontSettingJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        style = fontSetting.optString("style", "n");
        size = fontSetting.optInt("size", 0);
    }

    public int getSize() {
        return size;
    }

    public String getStyle() {
        return style;
    }
}
