/*
 * Parses a JSON tree of nested groups and leaf conditions and joins their SQL fragments into one
 * clause. fromJson chooses the node class from the type field. buildQuery recurses into each
 * child, wraps every fragment in parentheses and collects the placeholder arguments in clause
 * order.
 */
package app.search.query.condition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterGroup extends FilterNode {

    ArrayList<FilterNode> children = new ArrayList<>();

    /**
     * Requires a nodes array. Children of an unknown type are stored as null.
     */
    public FilterGroup(JSONObject object) {
        object.optString("type");
        operator = object.optString("operator");
        JSONArray nodes = object.optJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            FilterNode node = fromJson(nodes.optJSONObject(i));
            children.add(node);
        }
    }

    public static FilterNode fromJson(JSONObject object) {
        String type = object.optString("type", "");
        switch (type) {
            case "condition_group":
                return new FilterGroup(object);
            case "condition":
                return new FilterCondition(object);
            default:
                return null;
        }
    }

    /**
     * Each joined child writes its own operator before its fragment, so the operator of the first
     * child that is emitted is never used. Example: children A (AND) and B (OR) give (A) OR (B),
     * with A's args followed by B's.
     */
    @Override
    FilterQuery buildQuery() {
        StringBuilder builder = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            FilterNode node = children.get(i);
            // A child without a query (unknown type or no identifier) is left out.
            FilterQuery childQuery = node == null ? null : node.buildQuery();
            if (childQuery == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(" ");
                builder.append(node.operator);
                builder.append(" ");
            }
            builder.append("(");
            builder.append(childQuery.getWhereClause());
            builder.append(")");
            args.addAll(childQuery.getArgs());
        }
        FilterQuery query = new FilterQuery();
        query.setWhereClause(builder.toString());
        query.setArgs(args);
        return query;
    }

}
