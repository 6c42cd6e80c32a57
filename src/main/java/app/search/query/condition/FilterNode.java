/*
 * Common base for filter tree nodes, each able to build its own query fragment.
 */
package app.search.query.condition;

import java.io.Serializable;

abstract class FilterNode implements Serializable {

    // Logical operator joining this node to the previous one
    protected String operator;

    abstract FilterQuery buildQuery();

}
