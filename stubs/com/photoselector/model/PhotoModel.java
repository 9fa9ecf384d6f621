/*
 * Stand-in for the photo selector library (it can't be had): one picked photo, by its file path.
 */
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    private String originalPath;
    private boolean checked;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
