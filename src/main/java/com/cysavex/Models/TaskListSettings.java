/*
 * Plain holder for task list display settings, with getters and setters per field and no parsing
 * or validation; unset strings stay null and numbers stay zero.
 */
package com.cysavex.Models;

public class TaskListSettings {
    private String statusFilter;
    private String groupKey;
    private String iconName;
    private String primaryLabel;
    private String secondaryLabel;
    private String hintText;
    private String headerText;
    /**
     * footerText backs both getFooterText and getFooterLabel, and setFooterText is the only way to
     * change it.
     */
    private String footerText;
    private String emptyText;
    private String colorScheme;
    private String filterText;
    private String sortKey;
    /**
     * rowLimit is read by both getRowLimit and getMaxRows, so a change through setRowLimit shows
     * in both.
     */
    private int rowLimit;
    private int pageSize;

    private int columnCount;

    private int displayMode;
    /**
     * refreshInterval stays 0 until setRefreshInterval runs.
     */
    private long refreshInterval;

    public void setHintText(String hint) {
        this.hintText = hint;
    }

    public void setPrimaryLabel(String labelPrimary) {
        this.primaryLabel = labelPrimary;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setSecondaryLabel(String labelSecondary) {
        this.secondaryLabel = labelSecondary;
    }

    public void setStatusFilter(String statusFilter) {
        this.statusFilter = statusFilter;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }
    /**
     * The promptFilter argument is stored as filterText and read back with getFilterText.
     */
    public void setFilterText(String promptFilter) {
        this.filterText = promptFilter;
    }
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public String getFooterText() {
        return footerText;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    /**
     * Returns the same footerText as getFooterText.
     */
    public String getFooterLabel() {
        return footerText;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public String getSortKey() {
        return sortKey;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getHintText() {
        return hintText;
    }

    public String getPrimaryLabel() {
        return primaryLabel;
    }
    public String getEmptyText() {
        return emptyText;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    public String getStatusFilter() {
        return statusFilter;
    }

    public String getIconName() {
        return iconName;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public int getRowLimit() {
        return rowLimit;
    }

    public String getFilterText() {
        return filterText;
    }

    public String getHeaderText() {
        return headerText;
    }

    /**
     * Returns rowLimit unchanged, with no cap or default applied.
     */
    public int getMaxRows()
    {
        return rowLimit;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
