package app.util;

import android.content.Context;
import android.net.Uri;

import app.analytics.AnalyticsTracker;
import app.base.ValueCallback;
import app.util.AppLog.Logger;

import f.c.c.b.a.a;

import java.io.IOException;
import java.util.List;

/**
 * Checks that a photo holds exactly one face, using the detector classes as named.
 */
public class FaceValidator {
    private Context context;

    public FaceValidator(Context context) {
        this.context = context;
    }

    public static FaceValidator create(Context context) {
        return new FaceValidator(context);
    }

    public void validateFace(Uri imageUri, final ValueCallback<Boolean> callback) {
        // If loading throws IOException the image stays null and is still passed to the detector,
        // whose failure listener then handles the error.
        a image = null;

        try {
            image = a.a(context, imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        f.c.c.b.b.e_2.a options = new f.c.c.b.b.e_2.a();
        options.g(2);
        options.e(2);
        options.c(2);
        options.f(1.0F);
        f.c.a.b.j.l_2<List<f.c.c.b.b.a>> result =
                f.c.c.b.b.c.a(options.a())
                        .A(image);
        result.f(new f.c.a.b.j.h_2<List<f.c.c.b.b.a>>() {
            @Override
            public void a(List<f.c.c.b.b.a> faces) {
                // An empty list or a list of more than one face ends with an error, so the loop
                // below runs only once.
                if (faces.size() == 0) {
                    callback.onValueError("No face found in image, please capture again.");
                    return;
                } else if (faces.size() > 1) {
                    callback.onValueError("Multiple faces found in image, please make sure only one face is covered in photo.");
                    return;
                }
                for (f.c.c.b.b.a face : faces) {
                    face.a();
                    face.c();
                    face.d();

                    f.c.c.b.b.f_2 leftEar = face.e(3);
                    if (leftEar != null) {
                        leftEar.a();
                    }

                    if (face.h() != null) {
                        float smilingProb = face.h();
                    }
                    if (face.g() != null) {
                        float rightEyeOpenProb = face.g();
                    }

                    // Success is reported once per face; the calls and values above do not affect
                    // the result. The error paths above call callback without a null check.
                    if (callback != null) {
                        callback.onValueResult(true);
                    }
                }
            }
        });

        // Detector failures are only logged and tracked, and the callback is never called on this
        // path.
        result.d(new f.c.a.b.j.g_2() {
            @Override
            public void c(Exception e) {
                AnalyticsTracker.getInstance().trackFaceDetectorError(e);
                Logger.errorWithThrowable("FaceError", "Face validate", e);

            }
        });
    }

}
