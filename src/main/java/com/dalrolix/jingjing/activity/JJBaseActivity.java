package com.dalrolix.jingjing.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalrolix.jingjing.actlib.SwipeBackActivityBase;
import com.dalrolix.jingjing.actlib.SwipeBackLayout;

/**
 * Base of the app's screens: the page sits in a SwipeBackLayout. The swipe gesture is off unless a
 * screen turns it on; scrollToFinishActivity is every screen's "return".
 */
public class JJBaseActivity extends FragmentActivity implements SwipeBackActivityBase {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        swipeBackLayout.scrollToFinishActivity();
    }
}
