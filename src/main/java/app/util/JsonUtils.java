/*
 * Converts org.json trees into plain Java collections. Objects become HashMaps and arrays become
 * ArrayLists. toList and toMapDeep call each other for nested containers, so no JSONObject or
 * JSONArray is left at any depth.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
  /**
   * A null object yields an empty map instead of an exception; toMapDeep itself needs a non-null
   * argument.
   */
  public static Map<String, Object> toMap(JSONObject object) {
    Map<String, Object> map = new HashMap<String, Object>();

    if (object != null) {
      map = toMapDeep(object);
    }

    return map;
  }

  public static List<Object> toList(JSONArray array) {
    List<Object> list = new ArrayList<Object>();

    for (int i = 0; i < array.length(); i++) {
      Object value = null;

      try {
         value = array.get(i);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // Elements that cannot be read are logged and dropped, so the list can be shorter than the
      // array. JSON null comes back as JSONObject.NULL, not Java null, so it is kept.
      if (value == null) {
        continue;
      }

      if (value instanceof JSONArray) {
        value = toList((JSONArray) value);
      }

      else if (value instanceof JSONObject) {
        value = toMapDeep((JSONObject) value);
      }
      list.add(value);
    }
    return list;
  }

  public static Map<String, Object> toMapDeep(JSONObject object) {
    Map<String, Object> map = new HashMap<String, Object>();
    Iterator<String> keysItr = object.keys();

    while (keysItr.hasNext()) {
      String key = keysItr.next();
      Object value = null;

      try {
        value = object.get(key);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // As in toList, unreadable keys are skipped, while JSONObject.NULL values are stored as they
      // are.
      if (value == null) {
        continue;
      }

      if (value instanceof JSONArray) {
        value = toList((JSONArray) value);
      }

      else if (value instanceof JSONObject) {
        value = toMapDeep((JSONObject) value);
      }
      map.put(key, value);
    }
    return map;
  }
}
