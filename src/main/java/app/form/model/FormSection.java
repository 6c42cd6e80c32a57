package app.form.model;

import com.cysavex.Models.WorkflowInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled data sync result that starts expanded and starts with empty item and field lists.
 */
public class FormSection {
    public String title;
    public boolean expanded = true;
    private List<ChoiceItem> items = new ArrayList<>();
    private List<WorkflowInstance> fields = new ArrayList<>();


    public List<ChoiceItem> getItems() {
        return items;
    }

    public List<WorkflowInstance> getFields() {
        return fields;
    }

    /**
     * Stores the given list itself, so later changes to it by the caller show up here.
     */
    public void setFields(List<WorkflowInstance> fields) {
        this.fields = fields;
    }
}
