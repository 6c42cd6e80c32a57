/*
 * Parses the JSON text of a choice list's filter conditions into a filter group and builds that
 * group's query. Blank text, a group that yields no node, or unreadable JSON all give null.
 */
package app.search.query.condition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the local search filter of a reference choice list from its "filter_conditions".
 */
public class QueryFragmentFactory {

    /**
     * Null when there are no conditions or they cannot be read; the arguments are still widget
     * identifiers, which FilterValueResolver turns into values.
     */
    public static FilterQuery fromConditions(String conditionsJson) {
        if (conditionsJson == null || conditionsJson.trim().isEmpty()) {
            return null;
        }
        try {
            FilterNode node = FilterGroup.fromJson(new JSONObject(conditionsJson));
            return node == null ? null : node.buildQuery();
        } catch (JSONException e) {
            // The parse error is only printed, so the caller sees the same null as for blank
            // input.
            e.printStackTrace();
            return null;
        }
    }
}
