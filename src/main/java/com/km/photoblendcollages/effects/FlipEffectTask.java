package com.km.photoblendcollages.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.km.photoblendcollages.listeners.EffectListener;
import com.km.photoblendcollages.util.EditorState;
import com.km.photoblendcollages.views.EraseView;

/**
 * Flips EffectBitmaps.source into a new bitmap off the UI thread. The result becomes
 * EditorState.effectBitmap and EffectBitmaps.source (the editor's next step starts from the
 * flipped image) and is shown in the erase view.
 */
public class FlipEffectTask extends AsyncTask<String, Void, Bitmap> {
    private final EraseView eraseView;
    private final FlipDirection direction;

    /** The listener is the editor that started the task; the task does not call it back. */
    public FlipEffectTask(EraseView eraseView, EffectListener listener, FlipDirection direction) {
        this.eraseView = eraseView;
        this.direction = direction;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // source must be set before the task runs.
        Bitmap src = EffectBitmaps.source;
        Matrix matrix = new Matrix();
        if (direction == FlipDirection.LEFT) {
            // The bitmap built with this matrix keeps the source's size and bounds, so no
            // translation is needed.
            matrix.preScale(-1, 1);
        } else {
            matrix.preScale(1, -1);
        }
        // Filtering is off: a mirror maps pixels one to one.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread, so the view may be updated here.
        EditorState.effectBitmap = result;
        EffectBitmaps.source = result;
        eraseView.setEffectBitmap(result);
    }
}
