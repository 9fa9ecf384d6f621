package com.dalrolix.jingjing.jjui.scrollabeltool;

/**
 * Reports a ScrollableLayout's scroll position: y between 0 and maxY, where the header is gone.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
