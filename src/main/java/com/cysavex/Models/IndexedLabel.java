/*
 * Holds a label together with its position and item id, all set through setters, plus a static
 * helper that copies integers into a JSONArray.
 */
package com.cysavex.Models;

import java.util.List;

import org.json.JSONArray;

public class IndexedLabel {

    /**
     * Keeps the list order; a null list gives an empty array rather than null.
     */
    public static JSONArray toJsonArray(List<Integer> input) {

        JSONArray outputArray = new JSONArray();

        if (input != null) {
            for (Integer i : input) {
                outputArray.put(i);
            }
        }

        return outputArray;

    }

    private int position;
    private int itemId;
    private String label;

    public IndexedLabel(){

    }

    public int getPosition() {
        return position;
    }

    public int getItemId() {
        return itemId;
    }

    public String getLabel() {
        return label;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
