package com.dalrolix.jingjing.jjui.swipmenu;

/**
 * Fills the swipe menu of a row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
