package app.mapper;

import app.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads User values from JSON, taking their id and name.
 */
public class NameJsonParser {
    public User parseName(JSONObject jsonObject) {
        User name = new User();

        // A null object yields a default User instead of null, so the list never skips entries.
        if (jsonObject == null) {
            return name;
        }

        // Missing keys give 0 and an empty string.
        long id = jsonObject.optLong("id");
        String userName = jsonObject.optString("name");

        name.setId(id);
        name.setName(userName);

        return name;
    }

    public List<User> parseNames(JSONArray jsonArray) {
        List<User> names = new ArrayList<>();

        if (jsonArray == null) {
            return names;
        }

        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            User name = parseName(object);
            if (name != null) {
                names.add(name);
            }
        }

        return names;
    }
}
