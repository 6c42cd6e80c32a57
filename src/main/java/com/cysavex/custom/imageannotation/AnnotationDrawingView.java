package com.cysavex.custom.imageannotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.form.widget.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationDrawingView extends View {

    private static float MIN_SCALE = 0.75f;
    private static float MAX_SCALE = 2f;


    int eventCount = 0;

    GestureMode gestureMode = GestureMode.NONE;

    private Bitmap bitmap;


    // To hold the updated region's paths
    private Path selectedPath = new Path();

    // To keep track of map of region and its path
    private Map<Region, AnnotationEntry> regionEntries = new HashMap<>();

    // current points of the path currentPath
    private List<PathSegment> currentPoints = new ArrayList<>();

    private List<Annotation> annotations = new ArrayList<>();

    private MediaItem imageObject;

    // impacts zoom level
    private float scale = 1.0f;
    private ScaleGestureDetector scaleDetector;

    // represents scrolling
    private float panX;
    private float panY;
    private int activePointerId = -1;

    // last touch position used for panning
    private float lastX;
    private float lastY;

    private float focusX;
    private float focusY;

    private float movedX = 0;
    private float movedY = 0;
    private float prevX;
    private float prevY;

    // region of the currently selected annotation
    private Region selectedRegion;
    // paint for the background bitmap
    private Paint bitmapPaint;

    // color highlighter
    private Paint highlightPaint;

    private Paint strokePaint;
    private Path currentPath;

    // Notify listeners
    private AnnotationListener listener;

    private AnnotationEntry selectedEntry;

    private int scaledHeight;

    private Rect clipBounds;

    private boolean readOnly = true;

    private Rect contentRect = new Rect();

    public AnnotationDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Appends a quadratic segment only once the finger has moved at least 4 px on either axis
     * since the last recorded point, so jitter adds no segments. The control point is the previous
     * point and the end is the midpoint, e.g. prev (10,10) and touch (20,30) give
     * quadTo(10,10,15,20).
     */
    private void extendStroke(float x, float y) {
        float dx = Math.abs(x - prevX);
        float dy = Math.abs(y - prevY);
        if (dx >= 4 || dy >= 4) {
            PathSegment segment = new PathSegment();
            FloatRect rect = new FloatRect();
            // Values are truncated to whole pixels before they reach the path and the segment, so
            // the path and the stored points stay identical.
            rect.left = (int) prevX;
            rect.top = (int) prevY;
            rect.right = (int) ((prevX + x) / 2);
            rect.bottom = (int) ((prevY + y) / 2);
            segment.setPoints(rect);
            segment.setType(PathSegment.TYPE_QUAD);
            currentPath.quadTo(rect.left, rect.top, rect.right, rect.bottom);
            // toImageCoords converts the rect in place, so the segment already added to the list
            // now holds image coordinates rather than view coordinates.
            rect = toImageCoords(rect);
            currentPoints.add(segment);
            prevX = x;
            prevY = y;
        }
    }

    /**
     * Starts a new stroke at the touch point and records a move segment. Only left/top are set;
     * right/bottom stay 0 and are converted along with them.
     */
    private void startStroke(float x, float y) {
        currentPath.moveTo(x, y);
        PathSegment segment = new PathSegment();
        FloatRect rect = new FloatRect();
        rect.left = (int) x;
        rect.top = (int) y;
        segment.setPoints(rect);
        segment.setType(PathSegment.TYPE_MOVE);
        // Converts in place; the segment refers to this same rect, so it ends up in image
        // coordinates.
        rect  = toImageCoords(rect);
        currentPoints.add(segment);
        prevX = x;
        prevY = y;
    }

    /**
     * Notifies Listener for an annotation add
     * @param annotation
     */
    private void notifyAdded(Region region, Annotation annotation) {
        if (listener != null) {
            listener.onAnnotationAdded(region, annotation);
        }

    }

    /**
     * Notifies Listener for an annotation selected
     * @param annotation
     */
    private void notifySelected(Region region, Annotation annotation) {
        if (listener != null) {
            listener.onAnnotationSelected(region, annotation);
        }
    }


    // Remembers the start of a drag or zoom gesture
    private void beginGesture(MotionEvent event) {
        // While a pinch is running, only the focus point is recorded; otherwise the first pointer
        // becomes the one that drives panning.
        if (!scaleDetector.isInProgress()) {
            // Remember where we started (for dragging)
            float x = event.getX();
            float y = event.getY();
            lastX = x;
            lastY = y;
            // Save the ID of this pointer
            activePointerId = event.getPointerId(0);
        } else {
            float focusX = scaleDetector.getFocusX();
            float focusY = scaleDetector.getFocusY();
            this.focusX = focusX;
            this.focusY = focusY;
        }
    }

    /**
     * Rebuilds every path and hit region from the stored image-space points using the current view
     * size. Any earlier Region keys are discarded, so regions held by listeners stop matching
     * after this runs.
     */
    private void rebuildRegions() {
        regionEntries.clear();
        for(Annotation entry : annotations) {
            Path path = new Path();
            for(int i=0; i<entry.getPoints().size(); i++) {
                PathSegment segment = entry.getPoints().get(i);
                FloatRect rect = toViewRect(segment.getPoints());
                // Segments of any type other than move or quad are skipped.
                if(segment.getType().equals(PathSegment.TYPE_MOVE)) {
                    path.moveTo(rect.left, rect.top);
                } else if(segment.getType().equals(PathSegment.TYPE_QUAD)) {
                    path.quadTo(rect.left, rect.top, rect.right, rect.bottom);
                }
            }
            Region region = toRegion(path);
            AnnotationEntry annotationEntry = new AnnotationEntry();
            annotationEntry.path = path;
            annotationEntry.annotation = entry;
            regionEntries.put(region, annotationEntry);
        }
        invalidate();
    }

    // Sets the brush colors, sets the paints
    private void initPaints() {
        strokePaint= new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(10);
        // Path of the stroke currently being drawn
        currentPath = new Path();
        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.RED);
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setDither(true);
        highlightPaint.setColor(Color.BLUE);
        highlightPaint.setStrokeWidth(15);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeJoin(Paint.Join.ROUND);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        // Created here because the constructor calls initPaints, so every touch and draw can
        // assume the detector exists.
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    /**
     * Draws the bitmap and the annotations over it
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The scale is pivoted on the live pinch focus while a pinch is running, and on the last
        // saved focus once it ends. The pan offset is applied in every mode.
        Matrix m = new Matrix();
        if (scaleDetector.isInProgress()) {
            // handled by callback
            m.preScale(scale, scale, scaleDetector.getFocusX(), scaleDetector.getFocusY());
        } else {
            // handled by touches
            m.preScale(scale, scale, focusX, focusY);
        }
        m.postTranslate(panX, panY);
        canvas.setMatrix(m);

        // The clip bounds in canvas space are kept so onTouchEvent can map screen touches into the
        // same space. Until the first draw, touches are ignored.
        clipBounds = canvas.getClipBounds();

        contentRect.left = 0;

        // The bitmap fills the full view width and keeps its aspect ratio; it is centered
        // vertically when shorter than the view. This needs setBitmap before the first draw.
        scaledHeight = computeScaledHeight(bitmap.getWidth(), bitmap.getHeight());
        if(scaledHeight < getHeight()) {
            contentRect.top = (getHeight() - scaledHeight)/2;
        } else {
            contentRect.top =  0;
        }
        contentRect.right = getWidth();
        contentRect.bottom = contentRect.top + scaledHeight;
        canvas.clipRect(contentRect);
        canvas.drawBitmap(bitmap, null, contentRect, bitmapPaint);
        canvas.drawPath(currentPath, strokePaint);
        // Draw existing annotations
        drawAnnotations(canvas);
        // Draw currently selected annotation
        drawSelected(canvas);
    }

    /**
     * Computes view scaled height
     * @param originalWidth
     * @param originalHeight
     * @return
     */
    private int computeScaledHeight(int originalWidth, int originalHeight) {
        // Height that keeps the image aspect at full view width, e.g. 1000x500 in a 800-wide view
        // gives 400.
        float ratio = ((float)originalHeight)/originalWidth;
        return  (int)(ratio * getWidth());
    }

    /**
     * Draws all annotations
     * @param canvas
     */
    private void drawAnnotations(Canvas canvas) {
        for(Map.Entry<Region, AnnotationEntry> entry : regionEntries.entrySet()) {
            canvas.drawPath(entry.getValue().path, strokePaint);
        }
    }

    /**
     * Maps image-space points to view space. The media item's dimensions use left as the width and
     * top as the height. The vertical offset matches the centering in draw.
     */
    private FloatRect toViewRect(FloatRect rect) {
        int scaledHeight = computeScaledHeight(bitmap.getWidth(), bitmap.getHeight());
        int verticalOffset = scaledHeight < getHeight() ? (getHeight() - scaledHeight)/2 : 0;
        FloatRect viewRect = new FloatRect();
        viewRect.left = (rect.left/imageObject.getDimensions().width) * getWidth();
        viewRect.top = (rect.top/imageObject.getDimensions().height) * scaledHeight  + verticalOffset;
        viewRect.right = (rect.right/imageObject.getDimensions().width) * getWidth();
        viewRect.bottom = (rect.bottom/imageObject.getDimensions().height) * scaledHeight + verticalOffset;
        return viewRect;
    }

    /**
     * Converts view coordinates to image coordinates in place
     * @param rect
     * @return
     */
    private FloatRect toImageCoords(FloatRect rect) {
        // Inverse of toViewRect, which it reads from contentRect and scaledHeight as set by the
        // last draw; it modifies and returns the same object.
        rect.left = ((rect.left - 0)/getWidth()) * imageObject.getDimensions().width;
        rect.top = ((rect.top - contentRect.top)/scaledHeight) * imageObject.getDimensions().height;
        rect.right = ((rect.right - 0)/getWidth()) * imageObject.getDimensions().width;
        rect.bottom = ((rect.bottom - contentRect.top)/scaledHeight) * imageObject.getDimensions().height;
        return rect;
    }

    /**
     * The clip region is the path's bounds, so the region covers the area the path encloses, not
     * the stroke width.
     */
    private Region toRegion(Path path) {
        Region region = new Region();
        RectF regionRect = new RectF();
        path.computeBounds(regionRect, true);
        region
                .setPath(path, new Region((int)regionRect.left, (int)regionRect.top, (int)regionRect.right, (int)regionRect.bottom));
        return region;
    }

    /**
     * Finds the desired region
     * @param x
     * @param y
     * @return
     */
    private Region findRegionAt(float x, float y) {
        // HashMap order decides the winner when regions overlap.
        for(Map.Entry<Region, AnnotationEntry> entry : regionEntries.entrySet()) {
            Region current = entry.getKey();
            if(current.contains((int)x, (int)y)) {
                return current;
            }
        }
        return null;
    }

    private AnnotationEntry findEntry(Region region) {
        return regionEntries.get(region);
    }

    private void resetSelectedPath() {
        if (selectedPath != null) {
            selectedPath.reset();
        }
    }

    // Draws the highlighted path for current selection this is merely draw operation
    private void drawSelected(Canvas canvas) {
        if (selectedPath != null) {
            canvas.drawPath(selectedPath, highlightPaint);
        }
    }

    // It is simpler to manage our pointers down by index but if a pointer goes
    // away, the index of pointers with a higher index can shift down by 1.
    // So we simply check if the pointer that went up matches the one we are tracking
    // and if so, we choose a new active pointer.
    private void handlePointerUp(MotionEvent event)
    {
        if (scaleDetector.isInProgress()) {
            float focusX = scaleDetector.getFocusX();
            float focusY = scaleDetector.getFocusY();
            this.focusX = focusX;
            this.focusY = focusY;
        } else {
            // Extracts which pointer went up from the action word.
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                    MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int pointerId = event.getPointerId(pointerIndex);
            if (pointerId == activePointerId) {
                // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
                int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                lastX = event.getX(newPointerIndex);
                lastY = event.getY(newPointerIndex);
                activePointerId = event.getPointerId(newPointerIndex);
            } else {
                int tempPointerIndex = event.findPointerIndex(activePointerId);
                lastX = event.getX(tempPointerIndex);
                lastY = event.getY(tempPointerIndex);
            }
        }
    }

    private void updateDragPan(MotionEvent event) {
        if (!scaleDetector.isInProgress()) {
            final int pointerIndex = event.findPointerIndex(activePointerId);
            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);
            // Calculate the distance moved
            final float dx = x - lastX;
            final float dy = y - lastY;
            panX += dx;
            panY += dy;
            invalidate();
            // Remember this touch position for the next move event
            lastX = x;
            lastY = y;
        } else {
            float focusX = scaleDetector.getFocusX();
            float focusY = scaleDetector.getFocusY();
            float dx = focusX - this.focusX;
            float dy = focusY - this.focusY;
            panX += dx;
            panY += dy;
            invalidate();
            this.focusX = focusX;
            this.focusY = focusY;
        }
    }

    /**
     * Same logic as updateDragPan; zoom gestures also move the pan offset to follow the focus.
     */
    private void updateZoomPan(MotionEvent event) {
        if (!scaleDetector.isInProgress()) {
            final int pointerIndex = event.findPointerIndex(activePointerId);
            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);
            // Calculate the distance moved
            final float dx = x - lastX;
            final float dy = y - lastY;
            panX += dx;
            panY += dy;
            invalidate();
            // Remember this touch position for the next move event
            lastX = x;
            lastY = y;
        } else {
            float focusX = scaleDetector.getFocusX();
            float focusY = scaleDetector.getFocusY();
            float dx = focusX - this.focusX;
            float dy = focusY - this.focusY;
            panX += dx;
            panY += dy;
            invalidate();
            this.focusX = focusX;
            this.focusY = focusY;
        }
    }

    /** To respond to Touch events **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(event);
        final float trueTouchX = event.getX();
        final float trueTouchY = event.getY();
        if (clipBounds != null) {
            // Screen touch mapped into canvas space using the current scale and the clip offset
            // from the last draw, which holds the pan.
            final float touchX= (event.getX()/ scale  + clipBounds.left);
            final float touchY = (event.getY()/ scale + clipBounds.top);
            eventCount++;
            // Handling single and multi touch
            int pointerCount = event.getPointerCount();
            Region region = findRegionAt(touchX, touchY);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL : {
                    // Pointer is canceled (generally due to parent intercept)
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A  pointer other than the primary pointer went down
                    if (pointerCount == 2) {
                        beginGesture(event);
                        gestureMode = GestureMode.ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_MOVE : {
                    // Either moves/draws a path or continues a drag or zoom gesture
                    if (gestureMode == GestureMode.NONE && activePointerId == -1) {
                        if (selectedEntry != null && selectedRegion != null && !readOnly) {
                            // When user is dragging an existing path(not a new addition)
                            float dX = touchX - prevX;
                            float dY = touchY - prevY;
                            movedX += dX;
                            movedY += dY;
                            // manipulate the current path
                            Path path = selectedEntry.path;
                            path.offset(dX, dY);
                            selectedPath.offset(dX, dY);
                            // The region object is updated in place because it is the map key, and
                            // the selection refers to that same instance.
                            selectedRegion.set(toRegion(path));
                            invalidate();
                        } else if (!readOnly) { // drawing a new Path
                            extendStroke(touchX, touchY);
                            invalidate();
                            // reset the selected region
                            resetSelectedPath();
                        }
                    } else if (gestureMode == GestureMode.DRAG && activePointerId != MotionEvent.INVALID_POINTER_ID) {
                        // drag gesture in progress
                        updateDragPan(event);
                    } else if(gestureMode == GestureMode.ZOOM && activePointerId != MotionEvent.INVALID_POINTER_ID) {
                        // Zoom gesture in progress
                        updateZoomPan(event);
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    // In read only mode a drag starts, else a stroke starts or an annotation gets selected
                    if (readOnly) {
                        beginGesture(event);
                        gestureMode = GestureMode.DRAG;
                    } else if (pointerCount == 1 && activePointerId == MotionEvent.INVALID_POINTER_ID) {
                        // A stroke is started even when an existing annotation was hit. On up the
                        // selection path runs instead, so that stroke is left in currentPath.
                        startStroke(touchX, touchY);
                        invalidate();
                        if (region != null) {
                            // an existing annotation was touched
                            selectedRegion = region;
                            selectedEntry = findEntry(selectedRegion);
                            selectedPath.set(preparePath(selectedEntry.path));
                            invalidate();
                            notifySelected(selectedRegion, selectedEntry.annotation);
                        } else {
                            // invalidate the existing selected entry
                            selectedEntry = null;
                            selectedRegion = null;
                            selectedPath.reset();
                            // Assumes a listener has been set; there is no null check here, unlike
                            // the notify helpers.
                            listener.onDeselected();
                            invalidate();
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_POINTER_UP: {
                    if (gestureMode == GestureMode.DRAG ||
                            gestureMode == GestureMode.ZOOM) {
                        handlePointerUp(event);
                        gestureMode = GestureMode.NONE;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // de select the current pointer
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    if (gestureMode == GestureMode.NONE) {
                        if (selectedEntry == null && selectedRegion == null) {
                            // user was drawing something on screen
                            finishStroke();
                            invalidate();
                        } else if (selectedEntry != null) { // user was selecting
                            selectedPath.set(selectedEntry.path);
                            // The path was offset in view space during the move; the stored points
                            // are shifted only once, on release, by the total moved.
                            if (movedX != 0 || movedY != 0) {
                                // dragging happened
                                shiftPoints(selectedEntry.annotation.getPoints(), movedX, movedY);
                                FloatRect frame = FloatRect.fromRect(selectedRegion.getBounds());
                                selectedEntry.annotation.setFrame(toImageCoords(frame));
                            }
                            movedX = 0;
                            movedY = 0;
                            invalidate();
                        }
                    } else if (gestureMode == GestureMode.DRAG || gestureMode == GestureMode.ZOOM) {
                        invalidate();
                    }
                    break;
                }
            }
            // Updated for every event type except a stroke move, where extendStroke keeps the last
            // recorded point, so the next move measures its step from here.
            if (event.getActionMasked() != MotionEvent.ACTION_MOVE || selectedEntry != null) {
                prevX = touchX;
                prevY = touchY;
            }
        }
        return true;
    }
    /**
     * Returns the given path unchanged
     * @param path original path
     * @return the same path
     */
    private Path preparePath(Path path) {
        return path;
    }

    /**
     * Converts a view-space offset into image units, e.g. dx 80 with width 800 and image width
     * 2000 moves points by 200.
     */
    private void shiftPoints(List<PathSegment> segments, float dx, float dy) {
        if (segments == null) {
            return;
        }

        for(PathSegment segment : segments) {
            FloatRect rect = segment.getPoints();
            rect.left += (dx/getWidth()) * imageObject.getDimensions().width;
            rect.top += (dy/scaledHeight) * imageObject.getDimensions().height;
            rect.right += (dx/getWidth()) * imageObject.getDimensions().width;
            rect.bottom += (dy/scaledHeight) * imageObject.getDimensions().height;
        }
    }

    /**
     * Finishes the stroke being drawn
     */
    private void finishStroke() {
        // finish the stroke
        currentPath.lineTo(prevX, prevY);
        Path path = new Path(currentPath);
        Region region = toRegion(path);
        RegionIterator regionIterator = new RegionIterator(region);
        Rect regionRect = new Rect();
        // An empty region means nothing enclosed an area; the stroke is dropped and no annotation
        // is added. currentPoints is cleared.
        if (!regionIterator.next(regionRect)) {
            currentPath.reset();
            currentPoints.clear();
            return;
        }
        Annotation annotation = new  Annotation();
        // The frame is the region bounds converted to image coordinates.
        FloatRect rect = FloatRect.fromRect(region.getBounds());
        rect = toImageCoords(rect);
        annotation.setFrame(rect);
        // The list is handed over, not copied, so a new one is allocated below.
        annotation.setPoints(currentPoints);

        annotations.add(annotation);

        AnnotationEntry entry = new AnnotationEntry();
        entry.annotation = annotation;
        entry.path = path;
        regionEntries.put(region, entry);
        notifyAdded(region, annotation);
        // reset
        currentPath = new Path();
        currentPoints = new ArrayList<>();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * Sets the annotation listener
     * @param listener requesting callbacks
     */
    public void setAnnotationEventListener(AnnotationListener listener) {
        this.listener = listener;
    }

    /**
     * Sets a background image for the annotation view
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Sets the gesture mode
     * @param mode
     */
    public void setGestureMode(GestureMode mode) {
        this.gestureMode = mode;
    }

    /**
     *
     * @return List of annotations identified for this view
     */
    public List<Annotation> getAnnotations() {
        return annotations;
    }

    /**
     * Sets the media item whose dimensions are used for coordinate conversion
     * @param mediaItem media item to be viewed on this view
     */
    public void setImageObject(MediaItem mediaItem) {
        this.imageObject = mediaItem;
    }

    /**
     *
     * Removes an annotation from the bitmap
     */
    public void removeAnnotation(Region region, Annotation annotation) {
        AnnotationEntry entry = regionEntries.get(region);
        if (entry != null) {
            entry.path.reset();
            resetSelectedPath();
            invalidate();
            // Only takes effect with the same Region instance that is used as the key, as handed
            // out through the listener.
            regionEntries.remove(region);
            annotations.remove(annotation);
        }
    }

    /**
     * Sets the list of annotations
     * @param annotations
     */
    public void setAnnotations(List<Annotation> annotations) {
        if (annotations == null) {
            return;
        }
        // The list is used as given; regions are rebuilt now if the view is laid out, else on the
        // next size change.
        this.annotations = annotations;
        if (getWidth() > 0 && bitmap != null && imageObject != null) {
            rebuildRegions();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on resize because view-space paths depend on the width and height.
        rebuildRegions();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale *= detector.getScaleFactor();
            // Zoom is clamped to 0.75 to 2.
            scale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            invalidate();
            // Assumes a listener has been set.
            listener.onZoomEnded();
            super.onScaleEnd(detector);
        }
    }


    /**
     * Pairs an annotation with its view-space path, keyed in regionEntries by its hit region.
     */
    private class AnnotationEntry {

        public Path path;
        public Annotation annotation;

    }

}
