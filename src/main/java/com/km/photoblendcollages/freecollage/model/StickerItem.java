/*
 * Holds a sticker decoded from its file, along with its name, colour and rotation values, and lets
 * it be mirrored or have its placement saved and restored. A flip replaces the bitmap with a
 * mirrored copy, but a snapshot copies only centre, scale and angle, so restoring one keeps the
 * current flip.
 */
package com.km.photoblendcollages.freecollage.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * A coloured sticker decoded from a file, which the collage screen can rebuild in another colour.
 * Flipping mirrors the bitmap itself.
 */
public class StickerItem extends CutItem {

    private final String name;
    private final int rotation;
    private final int color;
    private boolean flipHorizontal, flipVertical;

    public StickerItem(String name, String path, int rotation, int color, String hexColor,
                       Resources resources, Context context) {
        // decodeFile gives null when the file does not decode; setPath keeps the source path on
        // the item.
        super(BitmapFactory.decodeFile(path), resources);
        this.name = name;
        this.rotation = rotation;
        this.color = color;
        setPath(path);
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public float getRotation() {
        return rotation;
    }

    public void setFlipHorizontal(boolean flip) {
        // The bitmap is mirrored only when the flag changes, so repeating a value does nothing and
        // two changes bring back the first orientation.
        if (flip != flipHorizontal) {
            flipHorizontal = flip;
            mirror(-1, 1);
        }
    }

    public void setFlipVertical(boolean flip) {
        if (flip != flipVertical) {
            flipVertical = flip;
            mirror(1, -1);
        }
    }

    private void mirror(float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy);
        // The copy has the same width and height, and it replaces the inherited bitmap.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public CutItem.Snapshot getSnapshot() {
        return new CutItem.Snapshot(centerX, centerY, scaleX, scaleY, angle);
    }

    public void restoreSnapshot(CutItem.Snapshot snapshot) {
        centerX = snapshot.centerX;
        centerY = snapshot.centerY;
        scaleX = snapshot.scaleX;
        scaleY = snapshot.scaleY;
        angle = snapshot.angle;
    }
}
