/*
 * Collects searchable column names and builds their SQL column definitions alongside them.
 */
package app.search.query.model;

import java.util.ArrayList;

public class SearchableColumns {

    private ArrayList<String> columns = new ArrayList<>();
    private StringBuilder columnDefinitions = new StringBuilder();

    public void addColumn(String column) {
        columns.add(column);
        columnDefinitions.append(", " + column + " Text default ''");
    }

    public String getColumnDefinitions() {
        return columnDefinitions.toString();
    }

    public ArrayList<String> getColumns() {
        return columns;
    }

    public boolean hasColumns() {
        return columns.size() > 0;
    }

    /**
     * Example: columns a and b give ", a Text default '', b Text default ''". Trimming drops only
     * that first comma, and a second call does nothing because the text then starts with a space.
     */
    public void trimLeadingComma() {
        if (columnDefinitions.length() > 0 && columnDefinitions.charAt(0) == ',') {
            columnDefinitions.deleteCharAt(0);
        }
    }

}
