/*
 * An image view that uses a matrix to fit, pinch-zoom, double-tap zoom and drag its drawable. On
 * the first global layout that has a drawable, it scales the image to fit and centers it. It sets
 * minScale to that fit, midScale to twice it and maxScale to four times it. All touches go through
 * onTouch: a double tap starts a ZoomAnimation, pinches go to onScale, and a drag follows the
 * centroid of all pointers once it passes the touch slop. Every change posts to the shared matrix,
 * then recenters or clamps it with centerImage or constrainDrag before setImageMatrix. While the
 * image is larger than the view, a ViewPager parent is asked not to steal the gesture.
 */
package com.beltarix.pro.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

/**
 * Image view that can be panned and zoomed.
 */
public class ScaledImageView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener,
        ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * The only record of pan and zoom. Every postScale call uses the same factor on both axes, so
     * the X scale read by getScale is the zoom level.
     */
    private Matrix matrix = new Matrix();

    /**
     * minScale, midScale and maxScale are all zero until onGlobalLayout has run with a drawable;
     * double taps wait for layoutDone.
     */
    private float minScale;
    private float midScale;
    private float maxScale;

    /**
     * pointerCount and the last centroid let a finger being added or lifted reset the drag
     * reference instead of making the image jump.
     */
    private int pointerCount;
    private float lastCenterX;
    private float lastCenterY;

    private boolean dragging;

    private int touchSlop;

    /**
     * allowX and allowY are set on each drag move and read by constrainDrag, so an axis where the
     * image is smaller than the view is never clamped by drag.
     */
    private boolean allowX;
    private boolean allowY;

    /**
     * True while a ZoomAnimation is stepping; cleared only in its final frame.
     */
    private boolean animating;

    private boolean layoutDone;

    public ScaledImageView(Context context) {
        this(context, null);
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(this);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Taps during a running zoom are swallowed, so two animations never drive the
                // matrix at once. Taps before the zoom range is set up are swallowed too.
                if (animating || !layoutDone) return true;
                float x = e.getX();
                float y = e.getY();
                // Below midScale a double tap zooms in to midScale around the tap point; at or
                // above it, the tap zooms back out to the fitted minScale.
                if (getScale() < midScale) {
                    postDelayed(new ZoomAnimation(midScale, x, y), 16);
                    animating = true;
                } else {
                    postDelayed(new ZoomAnimation(minScale, x, y), 16);
                    animating = true;
                }
                return true;
            }
        });
    }

    /**
     * Steps the zoom by a fixed factor each frame, roughly every 16 ms, around the tap point,
     * until the target is crossed. The last frame then scales by target/current to land exactly on
     * it. Example: from scale 1 to 2, 1.07^10 is about 1.967, so the 11th step reaches about
     * 2.105, and the final frame scales by about 0.95.
     */
    private class ZoomAnimation implements Runnable {

        private final float zoomInFactor = 1.07f;
        private final float zoomOutFactor = 0.93f;

        private float focusX;
        private float focusY;
        private float scaleStep;

        private float targetScale;

        ZoomAnimation(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            if (getScale() < targetScale)
                scaleStep = zoomInFactor;
            if (getScale() > targetScale)
                scaleStep = zoomOutFactor;
        }

        @Override
        public void run() {
            matrix.postScale(scaleStep, scaleStep, focusX, focusY);
            centerImage();
            setImageMatrix(matrix);

            float scale = getScale();

            // Continues while the last step has not yet reached or passed the target in the
            // direction of travel.
            if ((scaleStep > 1 && scale < targetScale) || (scaleStep < 1 && scale > targetScale)) {
                postDelayed(this, 16);
            } else {
                float fixScale = targetScale / scale;
                matrix.postScale(fixScale, fixScale, focusX, focusY);
                centerImage();
                setImageMatrix(matrix);
                animating = false;
            }
        }
    }

    /**
     * On an axis where the image covers the view, it closes any gap at the leading or trailing
     * edge. On an axis where it is smaller, it centers it, which overrides the edge fix. Example:
     * view width 1000 and image spanning 0 to 800 gives transX = 500 - 800 + 400 = 100, so the
     * image spans 100 to 900.
     */
    private void centerImage() {
        float transX = 0;
        float transY = 0;

        RectF rect = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();

        if (rect.width() >= width) {
            if (rect.left > 0)
                transX = -rect.left;
            if (rect.right < width)
                transX = width - rect.right;
        }
        if (rect.height() >= height) {
            if (rect.top > 0)
                transY = -rect.top;
            if (rect.bottom < height)
                transY = height - rect.bottom;
        }
        if (rect.width() < width) {
            transX = width / 2f - rect.right + rect.width() / 2f;
        }
        if (rect.height() < height) {
            transY = height / 2f - rect.bottom + rect.height() / 2f;
        }
        matrix.postTranslate(transX, transY);
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix to get its on-screen rectangle. With
     * no drawable it returns an empty rectangle at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = this.matrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Pulls an edge back to the view border when dragging opened a gap, only on allowed axes. If
     * both edges of one axis show gaps, the later check, bottom or right, wins.
     */
    private void constrainDrag() {
        float transX = 0;
        float transY = 0;
        RectF rect = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();

        if (rect.top > 0 && allowY) transY = -rect.top;
        if (rect.bottom < height && allowY) transY = height - rect.bottom;
        if (rect.left > 0 && allowX) transX = -rect.left;
        if (rect.right < width && allowX) transX = width - rect.right;

        matrix.postTranslate(transX, transY);
    }

    private boolean exceedsTouchSlop(float dx, float dy) {
        double dist = Math.sqrt(dx * dx + dy * dy);
        return dist > touchSlop;
    }

    /**
     * Reads only MSCALE_X; this relies on every scale in the class being uniform.
     */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so a detached view gets no layout
        // callbacks.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (!layoutDone) {
            int width = getWidth();
            int height = getHeight();
            Drawable drawable = getDrawable();
            // Returns before setting layoutDone, so fitting is retried on the next layout once a
            // drawable is set.
            if (drawable == null) return;
            int dHeight = drawable.getIntrinsicHeight();
            int dWidth = drawable.getIntrinsicWidth();
            float scale = 1.0f;
            // Cases: only wider than the view fits the width; only taller fits the height; larger
            // in both, or smaller in both, takes the smaller ratio, so small images are enlarged
            // to fit. Other combinations, such as an exact match in a dimension, keep 1.0.
            // Example: view 1080x1920 and image 540x480 gives min(2.0, 4.0) = 2.0, so midScale is
            // 4 and maxScale is 8.
            if (dWidth > width && dHeight < height)
                scale = width * 1.0f / dWidth;
            if (dHeight > height && dWidth < width)
                scale = height * 1.0f / dHeight;
            if (dWidth >= width && dHeight > height)
                scale = Math.min(width * 1.0f / dWidth, height * 1.0f / dHeight);
            if (dWidth < width && dHeight < height)
                scale = Math.min(width * 1.0f / dWidth, height * 1.0f / dHeight);
            minScale = scale;
            maxScale = scale * 4.0f;
            midScale = scale * 2.0f;
            // Centers the unscaled image with integer division first, then scales about the view
            // center so it stays centered.
            int transX = getWidth() / 2 - dWidth / 2;
            int transY = getHeight() / 2 - dHeight / 2;
            matrix.postTranslate(transX, transY);
            matrix.postScale(minScale, minScale, width / 2f, height / 2f);
            setImageMatrix(matrix);
            layoutDone = true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();
        if (getDrawable() == null) return true;
        // Zoom-in is allowed only below maxScale and zoom-out only above minScale. A factor that
        // would go under minScale is cut to land on it exactly, but maxScale is checked only
        // against the scale before the step.
        if ((scale < maxScale && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f)) {
            if (scaleFactor * scale < minScale)
                scaleFactor = minScale / scale;
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            centerImage();
            setImageMatrix(matrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // An event the double-tap detector consumes does not reach the pinch or drag handling.
        if (gestureDetector.onTouchEvent(motionEvent)) return true;
        scaleDetector.onTouchEvent(motionEvent);
        int c = motionEvent.getPointerCount();
        float x = 0;
        float y = 0;
        // The centroid of all pointers drives the drag, so a two-finger pan moves the image by the
        // average movement.
        for (int i = 0; i < c; i++) {
            x += motionEvent.getX(i);
            y += motionEvent.getY(i);
        }
        x /= c;
        y /= c;
        // When a finger is added or lifted the centroid jumps. Resetting the reference and
        // dragging makes the next move measure from the new centroid and pass the slop again.
        if (pointerCount != c) {
            dragging = false;
            lastCenterX = x;
            lastCenterY = y;
        }
        pointerCount = c;
        RectF rect = getMatrixRectF();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The 0.01 margin keeps an image that only fills the view, up to float rounding,
                // from blocking the pager's swipe.
                if (rect.width() > getWidth()+0.01 || rect.height() > getHeight()+0.01) {
                    if (getParent() instanceof ViewPager) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rect.width() > getWidth()+0.01 || rect.height() > getHeight()+0.01) {
                    if (getParent() instanceof ViewPager) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                float dx = x - lastCenterX;
                float dy = y - lastCenterY;
                // Drag starts once the movement exceeds touch slop. Until then the distance is
                // measured from the reference point set at touch-down or on a pointer change.
                if (!dragging)
                    dragging = exceedsTouchSlop(dx, dy);
                if (dragging && getDrawable() != null) {
                    allowY = true;
                    allowX = true;
                    // An axis where the image is smaller than the view gets no movement and no
                    // clamping; centerImage keeps it centered there.
                    if (rect.width() < getWidth()) {
                        allowX = false;
                        dx = 0;
                    }
                    if (rect.height() < getHeight()) {
                        allowY = false;
                        dy = 0;
                    }
                    matrix.postTranslate(dx, dy);
                    constrainDrag();
                    setImageMatrix(matrix);
                }
                // The reference point moves only while dragging, so the slop test measures total
                // distance from where the touch started.
                if (dragging) {
                    lastCenterX = x;
                    lastCenterY = y;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Forces the next touch's pointer count to differ, which resets the drag reference
                // and the dragging state.
                pointerCount = 0;
                break;
        }
        return true;
    }

}
