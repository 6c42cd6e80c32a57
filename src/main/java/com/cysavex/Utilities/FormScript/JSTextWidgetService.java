/*
 * Script bridge that sets a text widget's status icon visibility.
 */
package com.cysavex.Utilities.FormScript;

import java.io.Serializable;

public interface JSTextWidgetService extends ScriptBridge, Serializable {
    void showStatusIcon(int visibility);
}
