/*
 * A plain mutable holder for one selected flag.
 */
package app.form.model;

public class SelectionFlag {
    public boolean selected;
}
