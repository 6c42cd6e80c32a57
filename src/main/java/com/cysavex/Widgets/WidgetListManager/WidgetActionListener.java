/*
 * A single no-argument callback, so a lambda can hold the confirmed action.
 */
package com.cysavex.Widgets.WidgetListManager;

/**
 * Runs when the user confirms a dialog raised by a form script, such as closeForm.
 */
public interface WidgetActionListener {
    void onAction();
}
