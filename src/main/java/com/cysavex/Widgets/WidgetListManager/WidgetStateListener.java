/*
 * Two no-argument callbacks, so the caller passes on only which way the request went.
 */
package com.cysavex.Widgets.WidgetListManager;

/**
 * Outcome of a submit request: onStateOne goes on with the submit, onStateTwo prints the report
 * instead.
 */
public interface WidgetStateListener {
    void onStateOne();

    void onStateTwo();
}
