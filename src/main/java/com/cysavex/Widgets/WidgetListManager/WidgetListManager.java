package com.cysavex.Widgets.WidgetListManager;

/**
 * A form's widget manager as the screens see it: its widgets, its script events and its
 * validation notices. WidgetListManagerImp is the implementation.
 */
public interface WidgetListManager extends WidgetCollection, WidgetEventHandler, ValidationListener {
}
