/*
 * Keeps a list of Graphic items drawn in analysed-frame coordinates and maps them to view pixels
 * at draw time. Producers call clear() and add() from any thread under lock. onDraw, under the
 * same lock, recomputes scale and crop offsets from the current view and image sizes and then
 * draws every graphic, so each draw sees one consistent set of graphics and transform.
 */
package com.cysavex.camera.facedetection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view over the camera preview that draws graphics given in the coordinates of the analysed
 * frame. The frame is scaled to fill the view (centre-cropped, as the preview is) and mirrored for
 * the front camera.
 */
public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;
    /**
     * The scale starts at 1 and the offsets at 0. They keep their last values until both the view
     * and image sizes are known.
     */
    private float scaleFactor = 1.0f;
    private float postScaleWidthOffset;
    private float postScaleHeightOffset;

    /**
     * One item drawn on the overlay; its coordinates are those of the analysed frame.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float scale(float imagePixel) {
            return imagePixel * overlay.scaleFactor;
        }

        public float translateX(float x) {
            if (overlay.isImageFlipped) {
                // Mirrors across the view width after cropping. With width 1080, scale 3 and
                // offset 180, x = 0 maps to 1260 instead of -180, and x = 480 maps to -180.
                return overlay.getWidth() - (scale(x) - overlay.postScaleWidthOffset);
            }
            return scale(x) - overlay.postScaleWidthOffset;
        }

        public float translateY(float y) {
            return scale(y) - overlay.postScaleHeightOffset;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // Posts a redraw at once so old boxes vanish even if nothing is added.
        postInvalidate();
    }

    /**
     * Does not redraw; the caller posts an invalidate once its set is added.
     */
    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    /**
     * The size of the analysed frame, upright, and whether it is mirrored (front camera).
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
        }
        postInvalidate();
    }

    private void updateTransformation() {
        if (getWidth() <= 0 || getHeight() <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float viewAspectRatio = (float) getWidth() / getHeight();
        float imageAspectRatio = (float) imageWidth / imageHeight;
        postScaleWidthOffset = 0;
        postScaleHeightOffset = 0;
        if (viewAspectRatio > imageAspectRatio) {
            // The frame is cut at top and bottom.
            scaleFactor = (float) getWidth() / imageWidth;
            // Example: a 1080x1080 view with a 480x640 image gives scale 1080/480 = 2.25 and a
            // scaled height of 1440, so 180 is cut at the top and at the bottom.
            postScaleHeightOffset = ((float) getWidth() / imageAspectRatio - getHeight()) / 2;
        } else {
            // The frame is cut left and right.
            scaleFactor = (float) getHeight() / imageHeight;
            // Example: a 1080x1920 view with a 480x640 image gives scale 1920/640 = 3 and a scaled
            // width of 1440, so 180 is cut on each side.
            postScaleWidthOffset = ((float) getHeight() * imageAspectRatio - getWidth()) / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // Recomputed on every draw, so a resize or a new image size takes effect without a
            // separate call.
            updateTransformation();
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
