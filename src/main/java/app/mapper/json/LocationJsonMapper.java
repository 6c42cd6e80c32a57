/*
 * Maps JSON with readable keys and a separate location value into AssetFormObject instances, one
 * per JSON object.
 */
package app.mapper.json;

import com.cysavex.Models.AssetFormObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationJsonMapper implements JsonMapper<AssetFormObject> {

    @Override
    public AssetFormObject fromJsonObject(JSONObject jsonObject) {

        if (jsonObject == null) return null;
        AssetFormObject item = new AssetFormObject();
        try {
            item.setUid(jsonObject.optString("id"));
            item.setThumbnail(jsonObject.optString("thumbnail"));
            item.setTitle(jsonObject.optString("title"));
            item.setSubtitle(jsonObject.optString("subtitle"));
            // The location value is read as a string and parsed again, which accepts either a
            // nested object or JSON text; when it is missing, parsing the empty string throws
            // JSONException, skipping latitude, longitude, form id, status and row version while
            // the item is still returned with uid, thumbnail, title and subtitle set.
            JSONObject locationObj = new JSONObject(jsonObject.optString("location"));
            double lat = locationObj.optDouble("latitude");
            item.setLatitude(lat);
            double lng = locationObj.optDouble("longitude");
            item.setLongitude(lng);
            item.setAssetFormId(jsonObject.optLong("form_id"));
            // optString returns an empty string for a missing key, so no has() check is needed
            // here; only "D" means DRAFT.
            if(jsonObject.optString("object_status").equals("D"))
                item.setStatus("DRAFT");
            else
                item.setStatus("SAVED");
            item.setRowVersion(jsonObject.optLong("ud", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return item;
    }

    @Override
    public List<AssetFormObject> fromJsonArray(JSONArray jsonArray) {
        List<AssetFormObject> items = new ArrayList<>();

        if (jsonArray == null) return items;

        for (int i = 0; i < jsonArray.length(); i++) {
            AssetFormObject item = fromJsonObject(jsonArray.optJSONObject(i));
            if (item != null)
                items.add(item);
        }
        return items;
    }
}
