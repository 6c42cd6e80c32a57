/*
 * Reads four visibility flags for barcode and face search on the asset and task search bars from
 * JSON text, using an empty object when the text is unusable.
 */
package com.cysavex.Models;

import app.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBarSetting implements Serializable {
    boolean assetBarCodeVisible;
    boolean taskBarCodeVisible;
    boolean assetFaceVisible;
    boolean taskFaceVisible;

    public SearchBarSetting(String jsonString) {
        JSONObject searchSetting = new JSONObject();
        try {
            if (CommonUtils.isValidJsonObject(jsonString))
                searchSetting = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Missing keys show the barcode options and hide the face options, so an empty string
        // gives barcode on and face off for both assets and tasks.
        this.assetBarCodeVisible = searchSetting.optBoolean("isAssetBarCodeVisible", true);
        this.taskBarCodeVisible = searchSetting.optBoolean("isTaskBarCodeVisible", true);
        this.assetFaceVisible = searchSetting.optBoolean("isAssetFaceVisible", false);
        this.taskFaceVisible = searchSetting.optBoolean("isTaskFaceVisible", false);
    }


    public boolean isAssetBarCodeVisible() {
        return assetBarCodeVisible;
    }

    public boolean isAssetFaceVisible() {
        return assetFaceVisible;
    }

    public boolean isTaskBarCodeVisible() {
        return taskBarCodeVisible;
    }

    public boolean isTaskFaceVisible() {
        return taskFaceVisible;
    }


}
