/*
 * Serializable holder for an ordered ListEntry list and a dirty flag that callers set and clear
 * themselves.
 */
package com.cysavex.Models.config;

import com.cysavex.Models.ListEntry;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemList implements Serializable {
    /**
     * getItems returns this list itself, so callers edit it in place.
     */
    private ArrayList<ListEntry> items = new ArrayList<>();
    private boolean draged = false;

    public ArrayList<ListEntry> getItems() {
        return items;
    }

    public boolean isDirty() {
        return draged;
    }

    public void setDirty(boolean draged) {
        this.draged = draged;
    }


}
