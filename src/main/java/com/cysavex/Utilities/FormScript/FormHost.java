package com.cysavex.Utilities.FormScript;

import android.app.Activity;

import java.io.Serializable;

/**
 * Hosts a form that scripts interact with and receives the results
 * of API calls made for it.
 */

public interface FormHost extends ScriptBridge, Serializable {

    /**
     * Used as the parent for dialogs during API calls, so it should be a live activity.
     */
    Activity getCurrentActivity();
    /**
     * callback is the script function name supplied by the caller of the check.
     */
    void onAPISuccess(String callback, String result);
    void onAPIError(String callback, String message);
}
