// Stand-in for com.google.mlkit.vision.face.FaceDetector (ML Kit, not served here). It reports the
// faces set with FaceDetection.setDetectedFaces, which is none unless a test set some.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    FaceDetector() {
    }

    /** A task that has already succeeded with the faces found, or failed for a null image. */
    public Task<List<Face>> process(InputImage image) {
        if (image == null) {
            return Tasks.forException(new MlKitException("InputImage can not be null", MlKitException.INVALID_ARGUMENT));
        }
        return Tasks.forResult((List<Face>) new ArrayList<>(FaceDetection.detectedFaces()));
    }

    /** Nothing to release: the stand-in holds no model. */
    public void close() {
    }
}
