// Stand-in for com.google.mlkit.vision.face.Face (ML Kit, not served here). The public constructor
// is for tests (see FaceDetection.setDetectedFaces): such a face is upright and has no landmarks
// or classification.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * This stub holds only part of ML Kit's Face: getHeadEulerAngleX, getTrackingId,
 * getLeftEyeOpenProbability and the contours are missing.
 */
public class Face {

    private final Rect boundingBox;

    public Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleY() {
        return 0f;
    }

    public float getHeadEulerAngleZ() {
        return 0f;
    }

    /** Null: the faces of the stand-in carry no landmarks. */
    public FaceLandmark getLandmark(int landmarkType) {
        return null;
    }

    /** Null: not classified. */
    public Float getSmilingProbability() {
        return null;
    }

    /** Null: not classified. */
    public Float getRightEyeOpenProbability() {
        return null;
    }
}
