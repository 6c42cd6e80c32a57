/*
 * Carries a WHERE fragment, its placeholder arguments and, once resolved, the matching values.
 * args and values are parallel lists.
 */
package app.search.query.condition;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterQuery implements Serializable {

    String whereClause = "";
    ArrayList<String> args = new ArrayList<>();
    /**
     * Starts empty. FilterValueResolver appends one entry for each arg.
     */
    ArrayList<String> values = new ArrayList<>();

    public String getWhereClause() {
        return whereClause;
    }

    public ArrayList<String> getArgs() {
        return args;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public void setArgs(ArrayList<String> args) {
        this.args = args;
    }

}
