/*
 * Holds a column name and whether it is selected. applySelectionRule sets the selection from an
 * auto-type string and the column's position. toJsonArray turns a list of columns into a JSON
 * array string of their names.
 */
package com.cysavex.Models;

import java.util.List;

import org.json.JSONArray;

public class Column {
    private String name;
    private boolean selected;

    public Column(String name) {
        this.name = name;
    }

    /**
     * This only sets selected to true and never clears it, and any other autoType leaves col
     * unchanged. For example, "second_column" selects the column at index 1 but not the one at
     * index 0, while "all_columns" selects every column.
     */
    public static void applySelectionRule(String autoType, int index, Column col) {
        switch (autoType) {
            case "all_columns":
                col.setSelected(true);
                break;
            case "first_column":
                if (index == 0) {
                    col.setSelected(true);
                }
                break;
            case "second_column":
                if (index == 1) {
                    col.setSelected(true);
                }
                break;
        }
    }

    public static String toJsonArray(List<Column> columns) {
        JSONArray arr = new JSONArray();
        if (columns != null && columns.size() > 0) {
            for (Column col : columns) {
                arr.put(col.toString());
            }
        }
        // A null or empty list gives "" rather than "[]".
        return arr.length() > 0 ? arr.toString() : "";
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Joining with "" turns a null name into the text "null".
        return name+"";
    }
}
