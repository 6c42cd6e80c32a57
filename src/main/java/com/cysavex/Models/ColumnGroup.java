/*
 * Pairs a list of Column objects with an enabled flag. The list is kept by reference, so changes
 * made through getColumns reach the group itself.
 */
package com.cysavex.Models;

import java.util.List;

public class ColumnGroup {
    private List<Column> columns;
    private boolean enabled=false;

    public ColumnGroup(List<Column> columns, boolean enabled) {
        this.columns = columns;
        this.enabled = enabled;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
