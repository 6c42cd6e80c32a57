/*
 * Rectangle with float edges, used for annotation frames and for path segment coordinates;
 * fromRect copies the edges of an integer Rect.
 */
package com.cysavex.custom.imageannotation;

import android.graphics.Rect;

import java.io.Serializable;

public class FloatRect implements Serializable {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public static FloatRect fromRect(Rect rect) {
        FloatRect res = new FloatRect();
        res.left = rect.left;
        res.top = rect.top;
        res.right = rect.right;
        res.bottom = rect.bottom;
        return  res;
    }

}
