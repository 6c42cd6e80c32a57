/*
 * Serializable holder for one field's key, value, label, hint, timestamp and selected option, plus
 * visibility and required flags. It has no logic; callers fill it through the setters.
 */
package app.form.widget;

import java.io.Serializable;

public class FieldInfo implements Serializable {
    private String key;
    private String value;
    private String label;
    private String hint;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;
    /**
     * Null until setOption is called.
     */
    private FieldOption option;
    /**
     * A new instance starts visible and not required.
     */
    private boolean visible = true;
    private boolean required = false;

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public FieldOption getOption() {
        return option;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOption(FieldOption option) {
        this.option = option;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
