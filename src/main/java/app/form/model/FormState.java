/*
 * Plain holder for a count, a selected index, an offset and two integer lists. It also has three
 * empty change hooks.
 */
package app.form.model;

import java.util.ArrayList;
import java.util.Set;

public class FormState {
    private int totalCount, selectedIndex, offset;
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<Integer> values = new ArrayList<>();

    //Setter
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setValues(ArrayList<Integer> values) {
        // The list is stored as given, so later changes made by the caller show through here too.
        this.values = values;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    //Getter
    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<Integer> getValues() {
        return values;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getOffset() {
        return offset;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    /**
     * The three hooks are empty, so calling them does nothing unless a subclass overrides them.
     */
    public void onSelectionChanged(Set<Integer> selection) {
    }

    public void onIndexChanged(int pos) {
    }

    public void onFlagChanged(boolean newFlag) {

    }
}
