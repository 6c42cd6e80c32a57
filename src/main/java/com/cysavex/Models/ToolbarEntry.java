/*
 * Describes one toolbar item: icon and title resource ids, a title string and a key. These are set
 * either all at once through the four-argument constructor or one at a time through setters.
 */
package com.cysavex.Models;

public class ToolbarEntry {

    private int iconResId, titleResId;
    private String title, key;

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Leaves both resource ids at 0 and the title and key null until they are set.
     */
    public ToolbarEntry() {

    }

    public ToolbarEntry(int iconResId, int titleResId, String title, String key) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.title = title;
        this.key = key;
    }

}
