/*
 * Sorts PhotoFile entries by modification time, latest first.
 */
package com.km.photoblendcollages.util;

import java.util.Comparator;

/**
 * Orders photo files newest first.
 */
public class ModifiedTimeComparator implements Comparator<PhotoFile> {

    @Override
    public int compare(PhotoFile first, PhotoFile second) {
        long a = first.getModified();
        long b = second.getModified();
        // An older first returns 1, so it sorts after the newer one. Equal times give 0.
        return a < b ? 1 : (a == b ? 0 : -1);
    }
}
