/*
 * Serializable value object for one selectable option: code, tag, group, description and label,
 * each set and read through plain accessors with no checks.
 */
package app.form.widget;

import java.io.Serializable;

public class FieldOption implements Serializable {

    /**
     * All five start null, and the setters accept null.
     */
    private String code, tag, group, description, label;

    public String getCode() {
        return code;
    }

    public String getGroup() {
        return group;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
