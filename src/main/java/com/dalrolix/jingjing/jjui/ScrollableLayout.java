/*
 * The layout measures its last child to its own height minus the middle children, then stacks all
 * children top to bottom, so they are taller than the layout by the header's height. maxY is that
 * height. Its own scroll is clamped between 0 and maxY in scrollTo. onInterceptTouchEvent takes a
 * vertical drag past the touch slop only when takesScroll agrees, and onTouchEvent then moves the
 * scroll and starts a fling on release. computeScroll runs the fling and hands the remaining
 * distance and time to the listener once the header is fully hidden.
 */
package com.dalrolix.jingjing.jjui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dalrolix.jingjing.interfac.CanScrollVerticallyDelegate;
import com.dalrolix.jingjing.interfac.OnFlingOverListener;
import com.dalrolix.jingjing.jjui.scrollabeltool.OnScrollChangedListener;

/**
 * A vertical layout whose header scrolls away first: its first child is the header, the second the
 * sticky bar (the draggable view), the last the content, which gets the full height. Once the
 * header is gone (scrollY reaches maxY), the content scrolls, as its delegate tells; a fling's rest
 * goes on to the content through OnFlingOverListener.
 */
public class ScrollableLayout extends LinearLayout {
    private final Scroller scroller;
    private final int touchSlop;
    private final int maxVelocity;
    /**
     * Answers for the content; while it is null the content counts as unable to scroll.
     */
    private CanScrollVerticallyDelegate delegate;
    private OnFlingOverListener flingOverListener;
    private OnScrollChangedListener scrollChangedListener;
    private View draggableView;
    private VelocityTracker velocityTracker;
    /**
     * downY is where the gesture began, used for the slop test; lastY is the previous position,
     * used for each move's delta.
     */
    private float downY;
    private float lastY;
    /**
     * Set in onInterceptTouchEvent once the gesture belongs to this layout, and cleared on the
     * next down and on release.
     */
    private boolean dragging;
    /**
     * The header's measured height, set in onMeasure; it stays 0 until a measure with at least two
     * children and a nonzero height.
     */
    private int maxY;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.delegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        this.flingOverListener = listener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    public void setDraggableView(View view) {
        this.draggableView = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With fewer than two children or no height, the superclass measure stands and maxY keeps
        // its old value.
        if (getChildCount() < 2 || height == 0) {
            return;
        }
        // the header may scroll away; the bar and the content then fill the whole height
        View header = getChildAt(0);
        View content = getChildAt(getChildCount() - 1);
        int barHeight = 0;
        // Every child between the first and the last counts as the bar.
        for (int i = 1; i < getChildCount() - 1; i++) {
            barHeight += getChildAt(i).getMeasuredHeight();
        }
        // Example: a height of 1000 and a bar of 100 give the content exactly 900. With a header
        // of 300, the children take 1300 in all, and scrolling by 300 leaves the bar on top and
        // the content filling the rest.
        content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height - barHeight, MeasureSpec.EXACTLY));
        maxY = header.getMeasuredHeight();
        // The layout keeps exactly the height it was offered, whatever its children take in all.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed one after another from the top at their measured sizes, without
        // padding or margins, and may run below the bottom edge; scrolling brings that part into
        // view.
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }

    /** Up is possible while the header shows some of itself, or the content can scroll up. */
    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            return getScrollY() > 0 || (delegate != null && delegate.canScrollVertically(direction));
        }
        // Down is possible while the header is not fully hidden or the content can still scroll
        // down.
        return getScrollY() < maxY || (delegate != null && delegate.canScrollVertically(direction));
    }

    @Override
    public void scrollTo(int x, int y) {
        // x is ignored and y is clamped to the range 0 to maxY. For example, with maxY 300, a
        // request for 450 scrolls to 300 and a request for -20 scrolls to 0.
        int clamped = Math.max(0, Math.min(y, maxY));
        int old = getScrollY();
        super.scrollTo(0, clamped);
        // The listener is called only on a real change, with the new position, the old one and
        // maxY.
        if (scrollChangedListener != null && clamped != old) {
            scrollChangedListener.onScrollChanged(clamped, old, maxY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts undecided, and the layout keeps watching, so a child gets
                // the touch unless a later move is handed to this layout.
                downY = lastY = event.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    // A touch stops a fling that is still running, so the finger takes over from
                    // the current position.
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // Both tests use the distance from the down point. Once dragging turns true, lastY
                // moves to this event, so the first move in onTouchEvent starts without a jump.
                if (Math.abs(dy) > touchSlop && takesScroll(dy)) {
                    dragging = true;
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        // Returning true makes the child under the finger get a cancel, and the rest of the
        // gesture then comes to onTouchEvent.
        return dragging;
    }

    /** This layout scrolls, rather than its content, while the header is not gone or comes back. */
    private boolean takesScroll(float dy) {
        // A finger moving up hides the header, and the layout takes the gesture as long as part of
        // the header still shows.
        if (dy < 0) {
            return getScrollY() < maxY;
        }
        // A finger moving down brings the header back only when the content is already at its top,
        // so the content scrolls back first.
        return getScrollY() > 0 && (delegate == null || !delegate.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // One tracker per gesture; it is recycled and set to null on release, so the next
            // gesture gets a new one.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The layout gets a down here only when no child took it, and returns true to keep
                // getting the rest of the gesture.
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The scroll moves opposite to the finger. For example, lastY 500 and a new y of
                // 480 scroll 20 pixels further down, and scrollTo then clamps the result.
                scrollTo(0, (int) (getScrollY() + lastY - event.getY()));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                // Velocity is in pixels per second and capped at the system maximum. The sign is
                // flipped because an upward swipe has a negative velocity but must increase
                // scrollY.
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                // The fling has no bounds, so computeScroll can see it pass maxY. scrollTo still
                // keeps the layout's own scroll within range.
                scroller.fling(0, getScrollY(), 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                postInvalidateOnAnimation();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        // The handoff needs the layout to be at maxY already. A fling that jumps past maxY in one
        // frame is first clamped to maxY by scrollTo, and the next frame passes the rest on.
        // Example: maxY 300, final 900, current 350 hands on 550 pixels.
        if (y > maxY && getScrollY() == maxY && flingOverListener != null) {
            // the header is gone: the rest of the fling scrolls the content
            int rest = scroller.getFinalY() - y;
            // The remaining time is floored at 0, so the listener never gets a negative duration.
            long duration = scroller.getDuration() - scroller.timePassed();
            scroller.abortAnimation();
            flingOverListener.onFlingOver(rest, Math.max(duration, 0));
            return;
        }
        // An unfinished fling keeps asking for frames, and each position is clamped, so a fling
        // back past 0 stops the header fully shown.
        scrollTo(0, y);
        postInvalidateOnAnimation();
    }
}
