/*
 * Contract for turning an org.json object, or an array of them, into MODEL instances.
 */
package app.mapper.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonMapper<MODEL> {
    public MODEL fromJsonObject(JSONObject jsonObject);
    public List<MODEL> fromJsonArray(JSONArray jsonArray);
}
