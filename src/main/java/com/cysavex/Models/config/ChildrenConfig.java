/*
 * Builds one HomeContainerConfig per element of a "children" array in the same JSON string, after
 * BaseConfig has parsed the common fields.
 */
package com.cysavex.Models.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildrenConfig extends BaseConfig {

    private ArrayList<HomeContainerConfig> children = new ArrayList<>();

    public ChildrenConfig(String sbConfig) {
        super(sbConfig);
        try {
            JSONObject jsonObjec = new JSONObject(sbConfig);
            JSONArray jsonArray = jsonObjec.optJSONArray("children");
            // Each element is passed on as its string form and parsed again. If the array is
            // absent or a child fails, the exception is printed and the children built so far are
            // kept, so the list may be empty.
            for (int i = 0; i < jsonArray.length(); i++) {
                HomeContainerConfig container = new HomeContainerConfig(jsonArray.optString(i));
                getChildren().add(container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public ArrayList<HomeContainerConfig> getChildren() {
        return children;
    }

}
