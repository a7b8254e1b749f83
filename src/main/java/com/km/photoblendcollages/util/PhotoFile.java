package com.km.photoblendcollages.util;

/**
 * A photo file's path and its last-modified time, for sorting the saved cuts.
 */
public class PhotoFile {

    private String path;
    /**
     * Stays 0 until set, which sorts such a file after every dated one.
     */
    private long modified;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }
}
