/*
 * Holds one home menu entry: an icon resource id, a title, a 1-based position that AppSettings
 * uses for ordering, and a visibility value, which is the only field with a setter.
 */
package com.cysavex.Models;

public class HomeMenuItem {
    int iconResId;
    String title;
    int position;

    int visibility;

    public HomeMenuItem(int iconResId, int titleResId, String title, int position, int visibility) {
        this.iconResId = iconResId;
        this.title = title;
        this.position = position;
        this.visibility = visibility;
    }

    public HomeMenuItem() {
    }

    public int getVisibility() {
        return visibility;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
