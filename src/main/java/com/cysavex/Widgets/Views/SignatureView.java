/*
 * Draws a signature as one Path built from touch events. A down event starts a subpath at the
 * finger, and each move adds quadratic segments through the midpoints of successive points,
 * including the batched historical ones. An up event ends with a straight line to the last point.
 * lastX and lastY carry the previous point from one event to the next, and invalidate redraws the
 * path with the shared paint. clear empties the path, and getBitmap reuses the same path and paint
 * on an offscreen canvas.
 */
package com.cysavex.Widgets.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: finger strokes are drawn as smooth black lines; getBitmap renders them on white
 * at the view's size, for saving as PNG.
 */
public class SignatureView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Previous touch point; each quadTo uses it as the control point and then moves it on.
     */
    private float lastX;
    private float lastY;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 3 dp converted to pixels, so the stroke keeps the same physical thickness
        // at every screen density.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent (a scrolling form) from taking the stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical points are the ones the system batched since the last move; drawing
                // them too keeps fast strokes from turning into straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    quadTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                quadTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                // Other actions, such as cancel, change neither the path nor the last point, and
                // are reported as not handled.
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void quadTo(float x, float y) {
        // Example: with the last point at (0,0) and a new one at (10,20), the curve uses (0,0) as
        // its control point and ends at the midpoint (5,10), so the path trails half a step behind
        // the finger until the up event's lineTo closes the gap.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    public void clear() {
        path.reset();
        invalidate();
    }

    public Bitmap getBitmap() {
        // Math.max keeps both sizes at least 1, because createBitmap rejects a zero size, which
        // this view has before it is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first, so the saved image has an opaque white ground instead of a
        // transparent one.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
