/*
 * Holds the activity's page as its child and lets a ViewDragHelper move it sideways. Touches are
 * intercepted only while the gesture is on; a drag starts only from an edge passed to
 * setEdgeTrackingEnabled, the page is clamped between 0 and the layout width, and on release it
 * settles back to 0 or fully off screen. computeScroll drives the settling and finishes the
 * activity once the page rests at the right edge.
 */
package com.dalrolix.jingjing.actlib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content. With the gesture on, dragging the page from an enabled edge past a
 * third of its width slides it off and finishes the activity; scrollToFinishActivity does the same
 * at once.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    private static final float FINISH_FRACTION = 1 / 3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    private boolean enabled;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /** Moves the activity's window content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Called from JJBaseActivity.onPostCreate, after onCreate has set the content; the decor's
        // first child, which holds the page, is moved under this layout, which then takes its
        // place in the decor.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /** Slides the page off to the right and finishes the activity. */
    public void scrollToFinishActivity() {
        // Not attached or not yet laid out, there is nothing to slide, so the activity finishes at
        // once.
        if (content == null || getWidth() == 0) {
            activity.finish();
            return;
        }
        // This moves translationX, not the left edge, so computeScroll's finish check stays out of
        // it; finish runs when the 200 ms animation ends.
        content.animate().translationX(getWidth()).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enabled && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        } else if (content != null && content.getLeft() >= getWidth() && getWidth() > 0) {
            activity.finish();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Returning false means no touch inside the page captures it; only onEdgeDragStarted
            // does.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            dragHelper.captureChildView(content, pointerId);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // With a width of 1080 the threshold is 360: released at 400 it finishes; at 300 it
            // snaps back unless the horizontal velocity is rightward.
            int left = child.getLeft() > getWidth() * FINISH_FRACTION || xvel > 0 ? getWidth() : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
