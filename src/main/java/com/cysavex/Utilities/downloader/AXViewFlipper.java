/*
 * Adds no behaviour to ViewFlipper; the two constructors pass straight through, so it can be built
 * in code or inflated from XML with attributes.
 */
package com.cysavex.Utilities.downloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The download overlay's flipper between its states (download button, progress, done).
 */
public class AXViewFlipper extends ViewFlipper {

    public AXViewFlipper(Context context) {
        super(context);
    }

    public AXViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
