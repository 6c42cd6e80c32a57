/*
 * Reports that a form field gained focus, by order and display index.
 */
package app.ui.holders;

public interface WidgetCallback extends Extras {
    void onFocusChanged(int order, int displayIndex, boolean value);
}
