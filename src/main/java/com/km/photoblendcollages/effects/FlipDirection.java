package com.km.photoblendcollages.effects;

/**
 * LEFT mirrors left and right (a horizontal flip); TOP mirrors top and bottom (a vertical flip).
 */
public enum FlipDirection {
    /**
     * FlipEffectTask flips any value other than LEFT as TOP.
     */
    LEFT, TOP
}
