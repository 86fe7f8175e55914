/*
 * Shows an image through a matrix built from two parts. base fits the drawable inside the view and
 * is rebuilt when the drawable or size changes. zoom stacks the user's pinch, double-tap and drag
 * changes on top of it. apply multiplies the two into draw and sets the result as the image
 * matrix. scale tracks the total zoom factor, which stays between 1 and MAX_SCALE; reaching 1
 * resets zoom. While zoomed, the parent is asked not to intercept touches, so drags pan the photo
 * instead of reaching the parent.
 */
package com.solderio.common.ui.album;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A photo page: fitted to the view, zoomed by a pinch or a double tap (1x / 2x), moved by
 * dragging while zoomed. A single tap goes to the browser's listener.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix draw = new Matrix();
    private float scale = 1f;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;

    public PhotoView(Context context, AttributeSet attrs, int defStyle,
                     final ImageBrowserActivity.ViewOnClickListener listener) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) listener.onClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, a double tap returns to 1x (scale 3 gives factor 1/3). Otherwise it
                // doubles around the tapped point.
                zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x a drag is not consumed here.
                if (scale <= 1f) return false;
                // dx and dy are the distance scrolled since the last event, opposite to the
                // finger's movement, so they are negated to move the photo with the finger.
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so the new scale stays within 1 to 4: at scale 3, a pinch
                // factor of 1.5 becomes 4/3, giving 4.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoomBy(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void zoomBy(float factor, float x, float y) {
        scale *= factor;
        // Scaling about the focus point keeps that point fixed on screen.
        zoom.postScale(factor, factor, x, y);
        // Any zoom that ends at or below 1x snaps back to the exact fitted picture.
        if (scale <= 1f) {
            scale = 1f;
            zoom.reset();
        }
        apply();
    }

    /** The photo centred and scaled to fit inside the view, unzoomed. */
    private void fit() {
        // setImageDrawable can run inside the ImageView constructor, before this class's field
        // initializers. base is still null then, so fit does nothing.
        if (base == null) return;
        Drawable d = getDrawable();
        base.reset();
        zoom.reset();
        scale = 1f;
        // Before layout, or without a drawable that has a width, base stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            // The smaller ratio makes the whole photo fit. A 1000x500 photo in a 500x500 view gets
            // s = 0.5, is drawn 500x250, and is moved down by 125 to centre it.
            float s = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
            base.postScale(s, s);
            base.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
        }
        apply();
    }

    private void apply() {
        draw.set(base);
        // base is applied first and zoom after it, so zoom works in view coordinates, matching the
        // touch points passed to zoomBy.
        draw.postConcat(zoom);
        setImageMatrix(draw);
    }
}
