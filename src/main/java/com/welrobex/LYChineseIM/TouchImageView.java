/*
 * Draws the drawable through one image matrix. fit() resets that matrix to the centred,
 * view-filling scale whenever the drawable or the view size changes. Pinch gestures then post
 * further scales onto the same matrix around the fingers' focus point. zoom tracks the gestures'
 * total scale relative to the fitted size and is clamped between 1 and maxZoom, so the picture
 * never shrinks below its fitted size.
 */
package com.welrobex.LYChineseIM;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture is fitted into the view and can be pinch-zoomed from that fitted size
 * up to maxZoom times it.
 */
public class TouchImageView extends ImageView {

    Matrix matrix = new Matrix();
    ScaleGestureDetector scaleDetector;
    float maxZoom = 3f;
    /**
     * 1 is the fitted size.
     */
    float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the requested zoom, then applies only its ratio to the old zoom, because
                // postScale compounds onto the current matrix. With zoom 2.5, maxZoom 3 and scale
                // factor 1.5, the request is 3.75, which is cut to 3, so the matrix is scaled by
                // 1.2.
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture's events coming to this view.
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

    /**
     * Centres the picture at the largest size that fits the view, and resets the zoom to it.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0)
            return;
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }
}
