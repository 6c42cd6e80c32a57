/*
 * Reads polling settings from a JSON string, falling back to defaults for any missing key or
 * unusable input.
 */
package com.cysavex.Models;

import app.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingConfig {

    public String startPollingOn;
    public long pollingTime = 10;
    public boolean pollingEnabled;

    public PollingConfig(String pollingConfigStr) {
        // Starts empty, so input that is not a valid JSON object yields start_polling_on search, a
        // polling time of 10 and polling disabled.
        JSONObject config= new JSONObject();
        try {
            if(CommonUtils.isValidJsonObject(pollingConfigStr))
                  config  = new JSONObject(pollingConfigStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startPollingOn = config.optString("start_polling_on", "search");
        pollingTime = config.optLong("polling_time", 10);
        pollingEnabled = config.optBoolean("polling_enabled", false);
    }
}
