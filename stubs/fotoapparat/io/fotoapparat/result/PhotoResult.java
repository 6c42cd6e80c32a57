// Stand-in for io.fotoapparat.result.PhotoResult (Fotoapparat, not served here): a taken photo,
// held as JPEG bytes.
package io.fotoapparat.result;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import io.fotoapparat.parameter.Resolution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Function;

public final class PhotoResult {

    private final byte[] jpeg;
    private final int rotationDegrees;

    public PhotoResult(byte[] jpeg, int rotationDegrees) {
        this.jpeg = jpeg;
        this.rotationDegrees = rotationDegrees;
    }

    /** Writes the JPEG now; the result is null either way. */
    public PendingResult<Void> saveToFile(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            Log.e("Fotoapparat", "cannot save the photo to " + file, e);
        }
        return new PendingResult<>(null);
    }

    /** The photo decoded and resized as the transformer says; null if it cannot be decoded. */
    public PendingResult<BitmapPhoto> toBitmap(Function<Resolution, Resolution> sizeTransformer) {
        // Decoding and scaling run at once on the calling thread, not in the background as in the
        // real library.
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (decoded == null) {
            return new PendingResult<>(null);
        }
        Resolution size = sizeTransformer.apply(new Resolution(decoded.getWidth(), decoded.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, size.width), Math.max(1, size.height), true);
        return new PendingResult<>(new BitmapPhoto(scaled, rotationDegrees));
    }
}
