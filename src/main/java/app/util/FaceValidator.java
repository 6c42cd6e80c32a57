/*
 * Checks that a captured image shows exactly one face using ML Kit face detection, and reports the
 * outcome through a ValueCallback. The stored context loads the image from its Uri; a load error
 * is reported at once and detection is skipped. Otherwise detection runs asynchronously, and the
 * listeners added to the returned Task report either the result or an error. The callback only
 * ever receives true as a result; every negative outcome arrives as an error message written for
 * the user.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import app.analytics.AnalyticsTracker;
import app.base.ValueCallback;
import app.logging.Logger;

import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;
import java.util.List;

public class FaceValidator {
    /**
     * Used only to read the image behind the Uri, and kept for as long as the validator lives.
     */
    private Context context;

    public FaceValidator(Context context) {
        this.context = context;
    }

    /**
     * Static factory that gives the same result as calling the constructor.
     */
    public static FaceValidator create(Context context) {
        return new FaceValidator(context);
    }

    /**
     * Returns before detection finishes. The callback is called later from the Task listeners,
     * which run on the main thread because no executor is given.
     */
    public void validateFace(Uri imageUri, final ValueCallback<Boolean> callback) {
        // If loading throws IOException the callback is told of the error and detection is skipped.
        InputImage image = null;

        try {
            image = InputImage.fromFilePath(context, imageUri);
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onValueError("Unable to read image, please capture again.");
            }
            return;
        }
        // A new detector client is built from these options on every call; none is reused between
        // validations.
        com.google.mlkit.vision.face.FaceDetectorOptions.Builder options = new com.google.mlkit.vision.face.FaceDetectorOptions.Builder();
        options.setPerformanceMode(2);
        options.setLandmarkMode(2);
        options.setClassificationMode(2);
        options.setMinFaceSize(1.0F);
        com.google.android.gms.tasks.Task<List<com.google.mlkit.vision.face.Face>> result =
                com.google.mlkit.vision.face.FaceDetection.getClient(options.build())
                        .process(image);
        result.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<List<com.google.mlkit.vision.face.Face>>() {
            @Override
            public void onSuccess(List<com.google.mlkit.vision.face.Face> faces) {
                // Zero faces and more than one face each end with a different error message and no
                // true result.
                if (faces.size() == 0) {
                    callback.onValueError("No face found in image, please capture again.");
                    return;
                } else if (faces.size() > 1) {
                    callback.onValueError("Multiple faces found in image, please make sure only one face is covered in photo.");
                    return;
                }
                // Reaching this point means the list holds exactly one face, so the loop body and
                // the final callback run once.
                for (com.google.mlkit.vision.face.Face face : faces) {
                    face.getBoundingBox();
                    face.getHeadEulerAngleY();
                    face.getHeadEulerAngleZ();

                    com.google.mlkit.vision.face.FaceLandmark leftEar = face.getLandmark(3);
                    if (leftEar != null) {
                        leftEar.getPosition();
                    }

                    if (face.getSmilingProbability() != null) {
                        float smilingProb = face.getSmilingProbability();
                    }
                    if (face.getRightEyeOpenProbability() != null) {
                        float rightEyeOpenProb = face.getRightEyeOpenProbability();
                    }

                    if (callback != null) {
                        callback.onValueResult(true);
                    }
                }
            }
        });

        // Detector failures are logged and tracked, and then reported to the callback.
        result.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The error is tracked and logged before the callback is told, so a callback that
                // throws does not prevent the tracking.
                AnalyticsTracker.getInstance().trackFaceDetectorError(e);
                Logger.errorWithThrowable("FaceError", "Face validate", e);
                if (callback != null) {
                    callback.onValueError("Face detection failed, please capture again.");
                }
            }
        });
    }

}
