/*
 * raiseEvent runs a named script function, and raiseEventWithIdentifier passes a widget identifier
 * as well; errors go to handleWidgetServiceException.
 */
package com.cysavex.Widgets.WidgetListManager;

/**
 * Runs a form's script events for the widget screens and shows the errors they raise.
 */
public interface WidgetEventHandler {
    void raiseEvent(String funcName) throws WidgetServiceException;

    void raiseEventWithIdentifier(String funcName, String identifier) throws WidgetServiceException;

    void handleWidgetServiceException(WidgetServiceException exception);

    void refreshWidgetLanguage();
}
