/*
 * A selectable option with code, label and hint, plus separate display text used by toString.
 */
package com.cysavex.Models;

public class SelectableOption {

    private String displayText;
    private boolean selected = false;

    public String code;
    public String label;
    public String hint;

    /**
     * Sets only displayText and selected; code, label and hint stay null until they are set.
     */
    public SelectableOption(String displayText, boolean selected) {
        this.displayText = displayText;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Leaves displayText null, so toString returns null for an option built this way.
     */
    public SelectableOption() {

    }

    @Override
    public String toString() {
        return displayText;
    }
}
