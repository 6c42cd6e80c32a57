/*
 * It has a single method, which is handed the widget whose validation has just finished.
 */
package com.cysavex.Widgets.WidgetListManager;

import app.form.widget.BaseWidget;

/**
 * Told when a widget has been validated, so its row can show the new state.
 */
public interface ValidationListener {
    void notifyValidate(BaseWidget widget);
}
