/*
 * Parses a JSON object string and takes its format key, marking the spec valid only when that
 * value is non-blank.
 */
package com.cysavex.Models;

import app.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FormatSpec {

    private String format;
    private boolean formatValid;

    public FormatSpec(String formatData) {
        // Blank or non-object input skips parsing entirely, leaving format null and formatValid
        // false; an object without a format key gives an empty format that is also invalid.
        if (!CommonUtils.isBlank(formatData) && CommonUtils.isValidJsonObject(formatData)) {
            try {
                JSONObject root = new JSONObject(formatData);
                setFormat(root.optString("format"));
                setFormatValid(!CommonUtils.isBlank(root.optString("format")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getFormat() {
        return format;
    }

    public boolean isFormatValid() {
        return formatValid;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFormatValid(boolean formatValid) {
        this.formatValid = formatValid;
    }
}
