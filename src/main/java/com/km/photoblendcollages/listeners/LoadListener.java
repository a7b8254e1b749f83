package com.km.photoblendcollages.listeners;

/**
 * Told by EraseView once it has a size, so the screen can hand it the bitmaps.
 */
public interface LoadListener {
    /**
     * Set the bitmaps here, not earlier; before this the view has no size.
     */
    void onImagesLoaded();
}
