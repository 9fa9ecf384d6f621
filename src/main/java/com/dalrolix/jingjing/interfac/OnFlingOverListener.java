package com.dalrolix.jingjing.interfac;

/**
 * Takes the rest of a fling once a ScrollableLayout's header is fully scrolled away.
 */
public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
