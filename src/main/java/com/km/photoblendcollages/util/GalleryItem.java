package com.km.photoblendcollages.util;

/**
 * One image of a gallery grid: its label (usually a date) and its file path.
 */
public class GalleryItem {
    private final String label;
    private final String path;

    /**
     * Both values are fixed at construction, and neither is checked for null.
     */
    public GalleryItem(String label, String path) {
        this.label = label;
        this.path = path;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }
}
