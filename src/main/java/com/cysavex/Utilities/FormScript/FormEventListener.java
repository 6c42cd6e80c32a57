/*
 * Callback given a ScriptBridge host plus view and argument strings for form events.
 */
package com.cysavex.Utilities.FormScript;

import app.ui.holders.Extras;

public interface FormEventListener extends Extras {

    void onFormEvent(ScriptBridge host, String view, String args);
}
