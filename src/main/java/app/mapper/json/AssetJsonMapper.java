/*
 * Turns server JSON for asset form objects, which uses short keys such as foid and fot, into
 * AssetFormObject instances, one per JSON object.
 */
package app.mapper.json;

import com.cysavex.Models.AssetFormObject;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetJsonMapper implements JsonMapper<AssetFormObject> {
    @Override
    public AssetFormObject fromJsonObject(JSONObject jsonObject) {

        // Missing keys do not fail: optString gives an empty string, optDouble NaN and optLong 0,
        // so absent coordinates become NaN.
        if (jsonObject == null) return null;
        AssetFormObject item = new AssetFormObject();
        item.setUid(jsonObject.optString("foid"));
        item.setThumbnail(jsonObject.optString("thumbnail"));
        item.setTitle(jsonObject.optString("fot"));
        item.setSubtitle(jsonObject.optString("fost"));
        item.setLatitude(jsonObject.optDouble("folat"));
        item.setLongitude(jsonObject.optDouble("folnt"));
        item.setAssetFormId(jsonObject.optLong("fid"));
        item.setRowVersion(jsonObject.optLong("ud", 0));
        Logger.debug("AssetObjectJsonMapper2", "AFO Status from server: "+ jsonObject.optString("status"));
        // Only an explicit "D" status marks a draft; a missing key or any other value, e.g. "A",
        // becomes SAVED.
        if(jsonObject.has("status") && jsonObject.optString("status").equals("D"))
            item.setStatus("DRAFT");
        else
            item.setStatus("SAVED");

        // The ff array is stored as its JSON text; without it the field value JSON is left
        // untouched.
        JSONArray ffArray = jsonObject.optJSONArray("ff");
        if(ffArray != null)
            item.setFieldValueJson(ffArray.toString());
        // has() is checked first so loadChildren is called only when the key exists, though it
        // still receives null if children is not an array.
        if (jsonObject.has("children")) {
            item.loadChildren(jsonObject.optJSONArray("children"));
        }
        return item;
    }

    @Override
    public List<AssetFormObject> fromJsonArray(JSONArray jsonArray) {
        List<AssetFormObject> items = new ArrayList<>();

        if (jsonArray == null) return items;

        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject returns null for non-object entries, fromJsonObject passes that back
            // as null and the loop skips it, so the list can be shorter than the array.
            AssetFormObject item = fromJsonObject(jsonArray.optJSONObject(i));
            if (item != null)
                items.add(item);
        }
        return items;
    }
}
