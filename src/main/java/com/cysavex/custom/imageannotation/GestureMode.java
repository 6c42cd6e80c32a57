/*
 * Touch modes for the annotation view: none, one-finger pan, two-finger zoom.
 */
package com.cysavex.custom.imageannotation;

public enum GestureMode {
    NONE, DRAG, ZOOM
}
