/*
 * A plain holder for one choice's label.
 */
package app.form.model;

public class ChoiceItem {
    public String label;
}
