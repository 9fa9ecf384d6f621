/*
 * Declares what an activity with a swipe-back layout must expose: getting the layout, enabling it,
 * and finishing by scrolling.
 */
package com.dalrolix.jingjing.actlib;

public interface SwipeBackActivityBase {
    public SwipeBackLayout getSwipeBackLayout();

    public void setSwipeBackEnable(boolean enable);

    public void scrollToFinishActivity();
}
