package com.dalrolix.jingjing.interfac;

/**
 * Tells a ScrollableLayout whether the content under its header can still scroll.
 */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
