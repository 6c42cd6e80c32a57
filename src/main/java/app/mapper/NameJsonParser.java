/*
 * parseNames maps every array entry in order through parseName. A null array gives an empty list.
 */
package app.mapper;

import app.model.Money;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads Money values from JSON, taking their id and name.
 */
public class NameJsonParser {
    public Money parseName(JSONObject jsonObject) {
        Money name = new Money();

        // A null object yields a Money with default fields rather than null. parseNames therefore
        // keeps one entry per array slot, including slots that are not objects.
        if (jsonObject == null) {
            return name;
        }

        // Under the org.json defaults, a missing id reads as 0 and a missing name as an empty
        // string.
        long id = jsonObject.optLong("id");
        String userName = jsonObject.optString("name");

        name.setId(id);
        name.setName(userName);

        return name;
    }

    public List<Money> parseNames(JSONArray jsonArray) {
        List<Money> names = new ArrayList<>();

        if (jsonArray == null) {
            return names;
        }

        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            Money name = parseName(object);
            if (name != null) {
                names.add(name);
            }
        }

        return names;
    }
}
