// Stand-in for com.google.mlkit.vision.face.FaceLandmark (ML Kit, not served here).
package com.google.mlkit.vision.face;

import android.graphics.PointF;

/**
 * ML Kit's getLandmarkType is missing; only the position is kept.
 */
public class FaceLandmark {

    private final PointF position;

    FaceLandmark(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return position;
    }
}
