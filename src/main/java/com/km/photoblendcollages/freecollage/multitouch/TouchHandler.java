package com.km.photoblendcollages.freecollage.multitouch;

import android.view.MotionEvent;

/**
 * The multi-touch controller of the item views. A finger on an item picks it up; one finger drags
 * it, two fingers also scale it by their distance and turn it by their angle. A touch that ends
 * where it began is a tap.
 */
public class TouchHandler {

    /**
     * Event pixels, checked on each axis against the down point; moving further on either axis
     * ends the tap.
     */
    private static final float TAP_SLOP = 10;

    public interface FreeCollageListener {
        Object findItemAt(PointerInfo pointerInfo);

        /** The picked item (null when the touch ends). */
        void onItemChanged(Object item, PointerInfo pointerInfo);

        void reportTransform(Object item, CollageItem.TransformCallback transform);

        boolean applyTransform(Object item, CollageItem.TransformCallback transform, PointerInfo pointerInfo);

        /** A tap, on the item (or null). */
        void notifyItemChanged(Object item, PointerInfo pointerInfo);
    }

    /**
     * The fingers of a touch, at most two.
     */
    public static class PointerInfo {
        /**
         * Fixed at two slots; a third finger is never read.
         */
        private float[] xs = new float[2];
        private float[] ys = new float[2];
        private float[] pressures = new float[2];
        private int pointerCount;

        /**
         * Copies the values, not the arrays, so the gesture's start does not follow later moves.
         */
        public void set(PointerInfo other) {
            System.arraycopy(other.xs, 0, xs, 0, 2);
            System.arraycopy(other.ys, 0, ys, 0, 2);
            System.arraycopy(other.pressures, 0, pressures, 0, 2);
            pointerCount = other.pointerCount;
        }

        /**
         * Reads the event's fingers, leaving out the one at skipIndex (a finger being lifted).
         */
        void set(MotionEvent event, int skipIndex) {
            pointerCount = 0;
            // A skipIndex of -1 keeps every finger; reading stops once two are stored.
            for (int i = 0; i < event.getPointerCount() && pointerCount < 2; i++) {
                if (i != skipIndex) {
                    xs[pointerCount] = event.getX(i);
                    ys[pointerCount] = event.getY(i);
                    pressures[pointerCount] = event.getPressure(i);
                    pointerCount++;
                }
            }
        }

        public boolean isMultiTouch() {
            return pointerCount > 1;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return pointerCount;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        float centerX() {
            return isMultiTouch() ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        float centerY() {
            return isMultiTouch() ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        /**
         * Zero with one finger, so callers must check it before dividing by it.
         */
        float span() {
            return isMultiTouch() ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;
        }

        float fingerAngle() {
            return isMultiTouch() ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
        }
    }

    private final FreeCollageListener listener;
    private final PointerInfo pointers = newPointerInfo();
    private final PointerInfo start = newPointerInfo();
    private final CollageItem.TransformCallback startTransform = new CollageItem.TransformCallback();
    private final CollageItem.TransformCallback transform = new CollageItem.TransformCallback();
    private Object item;
    private float downX, downY;
    private boolean tap;

    public TouchHandler(FreeCollageListener listener) {
        this.listener = listener;
    }

    /**
     * Protected so a subclass can supply its own PointerInfo.
     */
    protected PointerInfo newPointerInfo() {
        return new PointerInfo();
    }

    /**
     * Remembers the fingers and the item's transform as the base of the gesture's next moves.
     */
    private void anchor() {
        start.set(pointers);
        if (item != null) {
            listener.reportTransform(item, startTransform);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifted finger is still in the event. Skipping it keeps the
        // centre from jumping back toward that finger.
        pointers.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tap = true;
                downX = pointers.getX();
                downY = pointers.getY();
                item = listener.findItemAt(pointers);
                listener.onItemChanged(item, pointers);
                // Anchors after findItemAt, so startTransform is read from the item just picked.
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger, or lifting one of two, ends any tap. Re-anchoring then is
                // needed because the centre and span change with the finger count, and the item
                // would jump otherwise.
                tap = false;
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first finger is compared with the down point.
                if (Math.abs(pointers.getX() - downX) > TAP_SLOP || Math.abs(pointers.getY() - downY) > TAP_SLOP) {
                    tap = false;
                }
                // Until the touch leaves the slop the item stays where it is.
                if (item != null && !tap) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is never a tap. The tap is reported even when no item was hit, with a
                // null item.
                if (tap && action == MotionEvent.ACTION_UP) {
                    listener.notifyItemChanged(item, pointers);
                }
                item = null;
                listener.onItemChanged(null, pointers);
                break;
        }
        // Always consumes the event, so later events of the gesture keep arriving.
        return true;
    }

    /**
     * The item follows the fingers' centre; with two fingers it scales by their distance and turns
     * by their angle, both against the gesture's start.
     */
    private void move() {
        CollageItem.TransformCallback s = startTransform;
        float factor = 1;
        float turn = 0;
        // Scales and turns only when both the start and the current touch have two fingers. The
        // span check avoids dividing by zero when both fingers begin on one point.
        if (pointers.isMultiTouch() && start.isMultiTouch() && start.span() > 0) {
            factor = pointers.span() / start.span();
            turn = pointers.fingerAngle() - start.fingerAngle();
        }
        // Everything is relative to the anchor. With the item at (50,50), a finger centre moving
        // from (100,100) to (130,90), and the span growing from 100 to 150, the item goes to
        // (80,40) at 1.5 times its start scale.
        transform.onTransform(s.centerX + pointers.centerX() - start.centerX(),
                s.centerY + pointers.centerY() - start.centerY(),
                s.uniform, s.scale * factor, s.xy, s.scaleX * factor, s.scaleY * factor,
                s.rotate, s.angle + turn);
        listener.applyTransform(item, transform, pointers);
    }
}
