/*
 * A FrameLayout whose horizontal position can be read and set as a fraction of its own width
 * instead of in pixels.
 */
package com.welrobex.LYChineseIM;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingFrameLayout extends FrameLayout {
    public SlidingFrameLayout(Context context) {
        super(context);
    }
    public SlidingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public float getXFraction() {
        // Inverse of setXFraction: with width 400 and x 200 it returns 0.5. At zero width it
        // returns raw x instead of dividing by zero.
        return this.getWidth() != 0 ? this.getX() / this.getWidth() : this.getX();
    }
    public void setXFraction(float xFraction) {
        final int width = this.getWidth();
        // Before layout the width is unknown, so park the view far off-screen
        this.setX((width > 0) ? (xFraction * width) : -9999);
    }
}
