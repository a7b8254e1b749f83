package com.km.photoblendcollages.util;

import android.view.MotionEvent;

/**
 * Follows a two-finger pinch. getScale() is the zoom so far: it starts at 1 and each pinch
 * multiplies it by the fingers' distance over their distance when the pinch began.
 */
public class ScaleGestureTracker {

    public interface ScaleListener {
        void onScale(ScaleGestureTracker tracker);
    }

    private final ScaleListener listener;
    private float scale = 1;
    private float pinchStartScale;
    private float startSpan;

    public ScaleGestureTracker(ScaleListener listener) {
        this.listener = listener;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    public boolean handleTouch(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            // Forgets the pinch, so a move after a finger lifts can't rescale. Returning false
            // lets the caller handle single touches.
            startSpan = 0;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = span(event);
                // A new pinch builds on the zoom so far: at 2, fingers going from 100 to 150 px
                // apart give 3.
                pinchStartScale = scale;
                break;
            case MotionEvent.ACTION_MOVE:
                // Zero means no pinch start was seen or the fingers were together; skipping it
                // avoids dividing by zero.
                if (startSpan > 0) {
                    scale = pinchStartScale * span(event) / startSpan;
                    listener.onScale(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startSpan = 0;
                break;
        }
        return true;
    }

    public float getScale() {
        return scale;
    }
}
