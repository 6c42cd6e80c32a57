/*
 * Turns the optional "home_container" array of a JSON string into ListEntry objects, one per
 * element and in array order, alongside the base fields parsed by BaseConfig.
 */
package com.cysavex.Models.config;

import com.cysavex.Models.ListEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeContainerConfig extends BaseConfig {
    public ArrayList<ListEntry> items = new ArrayList<>();

    public HomeContainerConfig(String sbconfig) {
        super(sbconfig);
        try {
            JSONObject jsonObject = new JSONObject(sbconfig);
            if (jsonObject.has("home_container")) {
                JSONArray jsonArray = jsonObject.optJSONArray("home_container");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject container = jsonArray.optJSONObject(i);
                    String title =  container.optString("type");
                    // A missing "max_item_list" gives 0, a missing "name" falls back to the type,
                    // and missing "form_ids" gives "[]". "position" is required: getInt throws
                    // JSONException, which ends the loop and keeps only the entries already added.
                    int limit =  container.optInt("max_item_list");
                    int position =  container.getInt("position");
                    String tag =  container.optString("name", title);
                    String formIds =  container.optString("form_ids", "[]");
                    ListEntry lEntry = new ListEntry(title, limit, position, tag,formIds);
                    getItems().add(lEntry);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public ArrayList<ListEntry> getItems() {
        return items;
    }
}
