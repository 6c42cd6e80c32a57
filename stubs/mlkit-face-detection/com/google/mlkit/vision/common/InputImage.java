// Stand-in for com.google.mlkit.vision.common.InputImage (ML Kit, not served here). It only checks
// that the image can be read; the stand-in detector does not look at the pixels.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class InputImage {

    private final Uri uri;
    private final Bitmap bitmap;

    private InputImage(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    /**
     * The rotation is dropped here, while ML Kit's InputImage keeps it and reports it through
     * getRotationDegrees.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(null, bitmap);
    }

    /** Throws IOException when the content behind the uri cannot be opened. */
    public static InputImage fromFilePath(Context context, Uri imageUri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        if (in == null) {
            throw new IOException("Cannot open " + imageUri);
        }
        in.close();
        return new InputImage(imageUri, null);
    }
}
