/*
 * A selectable option parsed from a key:label string and shown by its label.
 */
package com.cysavex.Models;

public class LabeledOption {

    private String key, label;
    private boolean selected = false;

    public LabeledOption(String data) {

        // Exactly two parts become the key and a trimmed label, so "k: Name" gives k and Name.
        // Both "a:b:c" and "k:" keep the whole text as key and label, because split drops trailing
        // empty parts.
        String[] array = data.split(":");

        if (array.length == 2) {
            key = array[0];
            label = array[1].trim();
        } else {
            key = data;
            label = data;
        }
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return label;
    }
}
