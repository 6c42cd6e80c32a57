/*
 * Loads and shrinks image files for the app. decodeSampledBitmap and its MediaItem variant decode
 * a file at a power-of-two reduced size. compressImage and compressUsingLibrary write a smaller
 * JPEG copy into the app's storage directory and return that path. The BitmapFactory paths share
 * one pattern: read only the bounds, pick a sample size with calculateInSampleSize, then decode
 * for real. getOutputPath turns a bare file name into a path inside the storage directory for both
 * compress methods.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.form.widget.MediaItem;
import app.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapLoader {



    /**
     * Returns the largest power of two that still leaves both sides of the decoded image above the
     * requested size. Example: a 3000x4000 source with a 612x816 request gives 4, so the decode is
     * 750x1000.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        // An image already within the requested size on both sides keeps a sample size of 1 and is
        // decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Testing the halves, not the full size, means the loop stops as soon as either side
            // would reach or drop below the request at the next doubling. For 4000 high and 816
            // requested, the halves give 2000, 1000 and 500, so the result stops at 4.
            while ((halfHeight / sampleSize) > reqHeight
                    && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }



    /**
     * Joins the directory and the name with "/" and does not check the name for separators. Each
     * call creates the directory first if it does not exist.
     */
    public static String getOutputPath(String path){
        File file  = new File(Cysavex.getStorageDirectory());
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + path;
    }

    /**
     * Uses the Compressor library to decode and shrink the source, then re-encodes it as JPEG at
     * quality `compression` (0 to 100, as Bitmap.compress takes it) to `filename` in the storage
     * directory. The source path is returned instead only when the Compressor call throws an
     * IOException.
     */
    public static String compressUsingLibrary(String path, String filename, int compression){
        Logger.error("Compress","untimateCompress started");
        File imageFile = new File(path);
        String destinationPath = getOutputPath(filename);
        try {
            Bitmap bitmap = new id.zelory.compressor.Compressor(Cysavex.getContext()).compressToBitmap(imageFile);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(destinationPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, compression, out);

            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }
            // `out` is still null when opening the file threw, so the null check skips the flush
            // and close in that case.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e){
            e.printStackTrace();
            Logger.error("Compress","untimateCompress has some error while ");
            return path;
        }

        Logger.error("Compress","untimateCompress is finished");
        return destinationPath;
    }
    /**
     * Scales down the image, applies its EXIF rotation and saves it as a JPEG in the storage directory.
     */
    public static String compressImage(String photoPath, int compression) {
        // First pass with inJustDecodeBounds: nothing is allocated and the return value is null.
        // Only outWidth and outHeight are filled in.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 816x612

        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        // Width over height, compared with 0.75, which is the 612/816 ratio of the bounding box.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = 0.75f;


        // Scales the target to fit the 612x816 box while keeping the aspect ratio. Example:
        // 1000x4000 (ratio 0.25) pins height, giving 204x816. 2000x1000 (ratio 2) pins width,
        // giving 612x306. 3000x4000 (exactly 0.75) becomes 612x816.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
//      width and height values are set maintaining the aspect ratio of the image

            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (actualHeight * imgRatio);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }
//      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
//       inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;
        options.inDither = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // 16 KB scratch buffer that the decoder uses while reading the file.
        options.inTempStorage = new byte[16 * 1024];

        try {
//          load the bitmap from its path
            bitmap = BitmapFactory.decodeFile(photoPath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        Bitmap PossibleCopyImage = null;
        try {
            PossibleCopyImage = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the real decode, outWidth and outHeight hold the sampled size, so these ratios map
        // the decoded bitmap onto the target. Example: 612/750 = 0.816 and 816/1000 = 0.816.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre, with the bitmap drawn so its own centre sits there, stretches
        // it to fill the target bitmap exactly.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(PossibleCopyImage);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and rotate accordingly
        Bitmap copyOfCapturedImage = PossibleCopyImage;
        // If the EXIF data cannot be read, copyOfCapturedImage keeps the scaled but unrotated
        // image.
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // Only the 90, 180 and 270 orientations add a rotation. Any other value, mirrored ones
            // included, leaves the identity matrix. A 90 or 270 turn swaps the width and height of
            // the result.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            int width = PossibleCopyImage.getWidth();
            int height = PossibleCopyImage.getHeight();
            // The filter flag asks for smooth sampling while the bitmap is transformed.
            copyOfCapturedImage = Bitmap.createBitmap(PossibleCopyImage, 0, 0, width, height, matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        // The output goes into the storage directory under the source's file name, so an image
        // already stored there is recompressed in place.
        String filename = getOutputPath(new File(photoPath).getName());
        try {
            // Append is false, so an existing file with this name is truncated before the JPEG is
            // written.
            out = new FileOutputStream(filename, false);
//          Write the compressed bitmap at the destination specified by filename.
            copyOfCapturedImage.compress(Bitmap.CompressFormat.JPEG, compression, out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (out != null) {
                out.flush();
                out.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("destination file path", "compressImage: " + filename);
        return filename;
    }

    /**
     * Decodes in two passes, as compressImage does. The result is the source divided by a power of
     * two, not the exact requested size.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path,options);
    }

    public static Bitmap decodeSampledBitmapWithListener(String path, int reqWidth, int reqHeight, MediaItem item){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The item gets the full source size before decoding and the sampled size afterwards.
        // Example: 4000x3000 with a sample size of 4 reports 1000x750 to updateDimensions.
        item.setDimensions(options.outWidth, options.outHeight);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        item.updateDimensions(options.outWidth, options.outHeight);
        return bitmap;
    }
}
