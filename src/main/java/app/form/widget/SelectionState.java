/*
 * Serializable pair of string sets, selected and available values, both starting empty. Setters
 * replace the set references and getters return the live sets, so a caller that modifies a
 * returned set changes this state directly.
 */
package app.form.widget;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class SelectionState implements Serializable {

    private Set<String> selectedValues = new HashSet<>();
    private Set<String> availableValues = new HashSet<>();

    public Set<String> getAvailableValues() {
        return availableValues;
    }

    public Set<String> getSelectedValues() {
        return selectedValues;
    }

    public void setAvailableValues(Set<String> availableValues) {
        this.availableValues = availableValues;
    }

    public void setSelectedValues(Set<String> selectedValues) {
        this.selectedValues = selectedValues;
    }
}
