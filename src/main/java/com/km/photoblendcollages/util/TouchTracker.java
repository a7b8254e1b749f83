/*
 * Wraps TouchHandler so the shape blend view can work with a TouchListener. Every
 * FreeCollageListener callback forwards to the listener method of matching purpose and casts
 * PointerInfo to TouchPoint. newPointerInfo is overridden to create TouchPoint instances, which
 * those casts rely on. Touch events enter through handleTouch.
 */
package com.km.photoblendcollages.util;

import android.view.MotionEvent;

import com.km.photoblendcollages.freecollage.multitouch.CollageItem;
import com.km.photoblendcollages.freecollage.multitouch.TouchHandler;

/**
 * The multi-touch controller (TouchHandler) under the names the shape blend view uses.
 */
public class TouchTracker extends TouchHandler {

    public interface TouchListener {
        void notifyTapped(Object item, TouchPoint pointerInfo);

        Object findTouchedObject(TouchPoint pointerInfo);

        boolean transformObject(Object item, TransformableObject.TransformListener transform, TouchPoint pointerInfo);

        void dispatchObjectInfo(Object item, TransformableObject.TransformListener transform);

        void onObjectDragged(Object item, TouchPoint pointerInfo);
    }

    public static class TouchPoint extends TouchHandler.PointerInfo {
    }

    public TouchTracker(final TouchListener listener) {
        // Maps the handler's callback names onto TouchListener: findItemAt to findTouchedObject,
        // onItemChanged to onObjectDragged, reportTransform to dispatchObjectInfo, applyTransform
        // to transformObject, notifyItemChanged to notifyTapped.
        super(new FreeCollageListener() {
            @Override
            public Object findItemAt(PointerInfo pointerInfo) {
                return listener.findTouchedObject((TouchPoint) pointerInfo);
            }

            @Override
            public void onItemChanged(Object item, PointerInfo pointerInfo) {
                listener.onObjectDragged(item, (TouchPoint) pointerInfo);
            }

            @Override
            public void reportTransform(Object item, CollageItem.TransformCallback transform) {
                listener.dispatchObjectInfo(item, transform);
            }

            @Override
            public boolean applyTransform(Object item, CollageItem.TransformCallback transform, PointerInfo pointerInfo) {
                // Returns the listener's answer as the handler's result for this transform step.
                return listener.transformObject(item, transform, (TouchPoint) pointerInfo);
            }

            @Override
            public void notifyItemChanged(Object item, PointerInfo pointerInfo) {
                listener.notifyTapped(item, (TouchPoint) pointerInfo);
            }
        });
    }

    /**
     * Supplies TouchPoint objects so the casts in the callbacks above succeed.
     */
    @Override
    protected PointerInfo newPointerInfo() {
        return new TouchPoint();
    }

    /**
     * Hands the event to TouchHandler and returns its result unchanged.
     */
    public boolean handleTouch(MotionEvent event) {
        return onTouchEvent(event);
    }
}
