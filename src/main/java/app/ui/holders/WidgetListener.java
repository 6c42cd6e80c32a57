/*
 * Callback for a newly selected integer value, plus an autoAdvance flag.
 */
package app.ui.holders;

public interface WidgetListener {
    void onValueSelected(int newSelectedValue, boolean autoAdvance);
}
