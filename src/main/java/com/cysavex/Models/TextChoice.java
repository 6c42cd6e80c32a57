/*
 * A piece of text with a selection flag; toString returns the text itself.
 */
package com.cysavex.Models;

public class TextChoice {

    private String text;
    private boolean selected = false;

    public TextChoice(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return text;
    }
}
