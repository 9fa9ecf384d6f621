package com.dalrolix.jingjing.jjui.swipmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a swipe to the left shows at the end of a row.
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
