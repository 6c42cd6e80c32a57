// Stand-in for com.google.mlkit.vision.face.FaceDetection (ML Kit, not served here). Its detectors
// find no face unless a test has set the faces to report with setDetectedFaces (not in the real
// API).
package com.google.mlkit.vision.face;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDetection {

    private static volatile List<Face> detectedFaces = Collections.emptyList();

    private FaceDetection() {
    }

    /**
     * The options are ignored here, while ML Kit configures the detector it returns from them.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }

    /** For tests: the faces every detector reports from now on; null or empty means none. */
    public static void setDetectedFaces(List<Face> faces) {
        detectedFaces = faces == null
                ? Collections.<Face>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(faces));
    }

    static List<Face> detectedFaces() {
        return detectedFaces;
    }
}
