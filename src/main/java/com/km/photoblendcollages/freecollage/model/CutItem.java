package com.km.photoblendcollages.freecollage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photoblendcollages.util.TransformableObject;

/**
 * A photo or a cut on the free collage canvas. The file it came from is kept as its path; a
 * selectable item (the default) shows the canvas's selection mark while it is picked.
 */
public class CutItem extends TransformableObject {

    /**
     * Null until setPath is called.
     */
    private String path;
    /**
     * New items are selectable unless told otherwise.
     */
    private boolean selectable = true;

    public CutItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * An item's place on the canvas: centre, x and y scale, angle (radians).
     */
    public static class Snapshot {
        /**
         * Plain final values, so a snapshot stays the same when the item moves later.
         */
        public final float centerX, centerY, scaleX, scaleY, angle;

        public Snapshot(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
        }
    }
}
