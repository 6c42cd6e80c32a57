/*
 * Turns one JSON leaf condition into a SQL WHERE fragment over the alias ref, plus the arguments
 * for its placeholders. The constructor copies the expression fields into state. buildQuery reads
 * them back to emit a column, an SQL operator, and then either an inlined literal or a
 * placeholder. Placeholder arguments carry widget identifiers, not values. FilterValueResolver
 * later swaps each one for the widget's current value, in the same order.
 */
package app.search.query.condition;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class FilterCondition extends FilterNode {

    private String identifier;
    private String operatorId;
    private String operatorSql;
    private String expressionValue;
    private String valueId;
    private String fixedValueSql;

    /**
     * Without an expression object every field stays null, so buildQuery returns null and the
     * parent group leaves this condition out.
     */
    public FilterCondition(JSONObject object) {
        object.optString("type");
        operator = object.optString("operator");
        JSONObject expression = object.optJSONObject("expression");
        if (expression != null) {
            setIdentifier(expression.optString("expression_identifier", ""));
            setOperandSql(expression.optString("expression_operand_sql", ""));
            setOperatorId(expression.optString("expression_operator_id", ""));
            setFixedValue(expression.optString("expression_value_fixed", ""));
            setOperatorSql(expression.optString("expression_operator_sql", ""));
            setExpressionOperator(expression.optString("expression_operator", ""));
            setExpressionValue(expression.optString("expression_value", ""));
            setValueId(expression.optString("expression_value_id", ""));
            setFixedValueSql(expression.optString("expression_value_fixed_sql", ""));
        }
    }

    /**
     * Returns null when no identifier is set. Example: identifier name, operator SQL LIKE,
     * expression value widget, operator id contains and value id w1 give " ref.name LIKE ? " with
     * args [%w1%].
     */
    @Override
    FilterQuery buildQuery() {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        if (getIdentifier() != null && !getIdentifier().isEmpty()) {
            builder.append(" ref.");
            builder.append(getIdentifier());
            builder.append(" ");
            builder.append(getOperatorSql());
            builder.append(" ");
            // A blank expression value leaves the fragment ending after the operator, with no
            // right-hand side and no arguments.
            if (!CommonUtils.isBlank(getExpressionValue())) {
                // Fixed values go straight into the SQL text inside single quotes, so they need no
                // argument. For starts_with the closing quote is preceded by %, so abc becomes
                // 'abc%'. contains adds no wildcard on this path.
                if (getExpressionValue().equals("fixed value")) {
                    builder.append("'");
                    builder.append(getFixedValueSql());
                    if (!CommonUtils.isBlank(getOperatorId())) {
                        if ("starts_with".equals(getOperatorId())) {
                            builder.append("%'");
                        } else {
                            builder.append("'");
                        }
                    } else {
                        builder.append("'");
                    }
                } else if (getExpressionValue().equals("empty value")) {
                    // Compares against an empty string literal, again without an argument.
                    builder.append("''");
                } else {
                    // The widget identifier is bound here and resolved to its value later
                    builder.append("?");
                    // The wildcards wrap the identifier itself. FilterValueResolver strips them to
                    // find the widget and then puts them back around the widget's value.
                    if (!CommonUtils.isBlank(getOperatorId()) && "starts_with".equals(getOperatorId())) {
                        args.add(getValueId() + "%");
                    } else if (!CommonUtils.isBlank(getOperatorId()) && "contains".equals(getOperatorId())) {
                        args.add("%" + getValueId() + "%");
                    } else {
                        args.add(getValueId());
                    }
                }
            }
            FilterQuery query = new FilterQuery();
            query.setWhereClause(builder.toString());
            query.setArgs(args);
            return query;
        }
        return null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorSql() {
        return operatorSql;
    }

    public String getExpressionValue() {
        return expressionValue;
    }

    public String getFixedValueSql() {
        return fixedValueSql;
    }

    public String getValueId() {
        return valueId;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setOperatorSql(String operatorSql) {
        this.operatorSql = operatorSql;
    }

    public void setExpressionValue(String expressionValue) {
        this.expressionValue = expressionValue;
    }

    public void setFixedValueSql(String fixedValueSql) {
        this.fixedValueSql = fixedValueSql;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }

    public void setOperandSql(String operandSql) {}

    public void setExpressionOperator(String expressionOperator) {}

    public void setFixedValue(String fixedValue) {}

}
