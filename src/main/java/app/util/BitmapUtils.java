/*
 * Decodes a file and resizes it to a fixed width of 512 pixels, and separately letterboxes a
 * bitmap into an exact size on a white background.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapUtils {
    // Decodes the file and scales it to 512 px wide, keeping the aspect ratio
    public static Bitmap loadScaledBitmap(Context context, String fileName) {
        try {
            // Decodes with a sample bound of 600 by 400 before the exact resize. Any exception,
            // including a null decode result reaching getHeight, ends in the toast and a null
            // return.
            Bitmap bitmap = BitmapLoader.decodeSampledBitmap(fileName, 600, 400);
            double origHeight = bitmap.getHeight();
            double origWidth = bitmap.getWidth();
            double desiredWidth = 512;
            double sizeRatio = desiredWidth / origWidth;
            // For a 1024x768 decode the ratio is 0.5, which gives 512x384.
            int desiredHeight = (int) (origHeight * sizeRatio);
            return Bitmap.createScaledBitmap(bitmap, (int) desiredWidth, desiredHeight, true);
        } catch (Exception e) {
            AppHelpers.showToast(context, "File not found");
            return null;
        }
    }

    // Scales the bitmap to fit inside the destination size and centres it on a white canvas
    public static Bitmap fitBitmap(Bitmap srcBmp, int destWidth, int destHeight) {
        // A size of zero or less, or a null source, returns the source unchanged.
        if (destHeight > 0 && destWidth > 0 && srcBmp != null) {
            int srcWidth = srcBmp.getWidth();
            int srcHeight = srcBmp.getHeight();
            float xScale = (float) destWidth / (float) srcWidth;
            float yScale = (float) destHeight / (float) srcHeight;
            int scaledWidth = (int) Math.floor(srcWidth * xScale);
            int scaledHeight = (int) Math.floor(srcHeight * xScale);
            // Tries the width-based fit first and switches to the height-based fit if it
            // overflows. For 200x400 into 100x100, x scaling gives 100x200, which is too tall, so
            // y scaling gives 50x100.
            if (scaledWidth > destWidth || scaledHeight > destHeight) {
                scaledWidth = (int) Math.floor(srcWidth * yScale);
                scaledHeight = (int) Math.floor(srcHeight * yScale);
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(srcBmp, scaledWidth, scaledHeight, true);
            Bitmap bmpWithBorder = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpWithBorder);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0.0F, 0.0F, (float) canvas.getWidth(), (float) canvas.getHeight(), paint);
            float widthDiff = (float) (destWidth - scaledWidth);
            float heightDiff = (float) (destHeight - scaledHeight);
            float aspectX = (float) scaledWidth / (float) scaledHeight;
            float aspectY = (float) destWidth / (float) destHeight;
            float left;
            // An image narrower than the target is centred horizontally. A 50x100 image in 100x100
            // gets left 25 and top 0, and a 100x50 image gets top 25 and left 0.
            if (!(aspectX >= aspectY)) {
                left = widthDiff / 2.0F;
            } else {
                left = 0.0F;
            }

            float top;
            if (!(aspectX < aspectY)) {
                top = heightDiff / 2.0F;
            } else {
                top = 0.0F;
            }

            canvas.drawBitmap(bitmap, left, top, (Paint) null);
            return bmpWithBorder;
        }

        return srcBmp;
    }
}
