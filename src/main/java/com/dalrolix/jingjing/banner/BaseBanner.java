/*
 * Builds a full-size ViewPager with a dot row at the bottom; subclasses supply each page's view
 * and setSource the items, which show only once startScroll rebuilds the adapter and dots. A
 * main-thread handler runs a runnable every five seconds that advances the page and reposts
 * itself, and a page-change listener recolors the dots on each selection, whether from the timer
 * or a swipe. The timer stops when the view leaves the window.
 */
package com.dalrolix.jingjing.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of banner items that turns to the next one every few seconds, with a row of dots that
 * marks the current item. A tap reports the item's position.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {
    private static final long PERIOD = 5000;
    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Protected so subclasses can read the item for a position.
     */
    protected List<E> list = new ArrayList<>();
    private OnItemClickL onItemClickL;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With one item or none the runnable neither moves nor reposts, so the timer stops;
            // with 3 items the pages go 0, 1, 2, 0 and on.
            if (list.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % list.size());
                handler.postDelayed(this, PERIOD);
            }
        }
    };

    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = dp(6);
        addView(indicator, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    /** The view that shows the item at position. */
    public abstract View onCreateItemView(int position);

    /**
     * Null becomes an empty list; returning this as T lets a subclass chain
     * setSource(...).startScroll().
     */
    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        this.list = list == null ? new ArrayList<E>() : list;
        return (T) this;
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        this.onItemClickL = onItemClickL;
    }

    /** Shows the items from the first and starts turning them. */
    public void startScroll() {
        // Drops a pending turn first so repeated calls don't run two timers at once.
        handler.removeCallbacks(next);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View item = onCreateItemView(position);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickL != null) {
                            // The position is fixed when the page is built and is the item's index
                            // in list.
                            onItemClickL.onItemClick(position);
                        }
                    }
                });
                container.addView(item);
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = params.rightMargin = dp(3);
            indicator.addView(dot, params);
        }
        markDot(0);
        handler.postDelayed(next, PERIOD);
    }

    private void markDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Each dot gets a fresh oval: opaque white for the current item, a translucent white
            // for the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xFFFFFFFF : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.75, 6 dp gives 16.5 + 0.5, so 17 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nothing restarts the timer on reattach; startScroll must run again.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    public interface OnItemClickL {
        void onItemClick(int position);
    }
}
