package com.cysavex.Utilities.FormScript;

/**
 * Interface to specify objects to be passed through rhino scripts
 * framework.
 *
 * Use this interface only as a marker.
 */
public interface ScriptBridge {
}
