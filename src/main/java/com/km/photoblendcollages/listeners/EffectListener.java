package com.km.photoblendcollages.listeners;

/**
 * Told which effect was tapped in the effect strip; the id is the effect's icon drawable id.
 */
public interface EffectListener {
    /**
     * The id can be compared with R.drawable values to tell effects apart.
     */
    void onEffectSelected(int resourceId);
}
