/*
 * Extends ListView with a text header that shows only while a pull-to-refresh runs and a clickable
 * text footer that asks for more rows, both reporting to one IXListViewListener. Touch handling is
 * split: onInterceptTouchEvent records where each gesture starts and which row it hit, and
 * onTouchEvent decides from the movement whether the gesture swipes that row's menu, starts a
 * refresh, or goes on to ListView's scrolling. When a menu creator is set, setAdapter wraps the
 * given adapter so each row sits inside a SwipeMenuLayout. The refreshing and loading flags keep a
 * request from starting twice until stopRefresh or stopLoadMore clears them.
 */
package com.dalrolix.jingjing.jjui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.jjui.swipmenu.SwipeMenu;
import com.dalrolix.jingjing.jjui.swipmenu.SwipeMenuCreator;
import com.dalrolix.jingjing.jjui.swipmenu.SwipeMenuLayout;

/**
 * A list with a pull-to-refresh header and a load-more footer, whose rows may carry a swipe menu:
 * swiping a row to the left shows the menu's buttons. Item clicks count the header (data index + 1);
 * menu clicks give the data index.
 */
public class XListView extends ListView {
    private final TextView header;
    private final TextView footer;
    /**
     * Distance in px a finger must move left before a gesture counts as a swipe.
     */
    private final int touchSlop;
    private IXListViewListener listener;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuListener;
    private boolean refreshEnabled = true;
    private boolean loadEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private float downX;
    private float downY;
    /**
     * Row hit by the current gesture's down event, or null; a later down that lands elsewhere
     * closes it.
     */
    private SwipeMenuLayout touched;
    private boolean swiping;
    /**
     * The adapter as given, unwrapped, kept so setMenuCreator can wrap it again.
     */
    private ListAdapter rows;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = indicator(context, R.string.xlistview_header_hint);
        // Added as not selectable, so tapping it fires no item click.
        addHeaderView(header, null, false);
        footer = indicator(context, R.string.xlistview_footer_hint);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer is the only way shown here that a load-more starts.
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // With refreshing still false this hides the header until a pull starts a refresh.
        setPullRefreshEnable(true);
    }

    private static TextView indicator(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        header.setVisibility(enable && refreshing ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Rows get their menus also when the adapter was set first. */
    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        if (rows != null) {
            setAdapter(rows);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText(R.string.xlistview_header_hint);
        header.setVisibility(GONE);
    }

    public void stopLoadMore() {
        // Unlike the header, the footer stays visible; only its text returns to the hint, and a
        // new load may start.
        loading = false;
        footer.setText(R.string.xlistview_footer_hint);
    }

    private void startRefresh() {
        // The refreshing flag blocks a second onRefresh until the caller calls stopRefresh.
        if (refreshEnabled && !refreshing && listener != null) {
            refreshing = true;
            header.setText(R.string.xlistview_header_loading);
            header.setVisibility(VISIBLE);
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (loadEnabled && !loading && listener != null) {
            loading = true;
            footer.setText(R.string.xlistview_footer_loading);
            listener.onLoadMore();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rows = adapter;
        // Rows are wrapped only when both a creator and an adapter exist; a null adapter passes
        // straight through.
        super.setAdapter(menuCreator == null || adapter == null ? adapter : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            swiping = false;
            // pointToPosition gives an adapter position, and subtracting the first visible one
            // turns it into a child index; a down on no row gives a negative index, for which
            // getChildAt returns null.
            View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            SwipeMenuLayout hit = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
            // Tapping another row or empty space closes the row left open by the previous gesture.
            if (touched != null && touched != hit) {
                touched.close();
            }
            touched = hit;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dx grows as the finger moves left and dy as it moves down, both measured from the down
        // point that onInterceptTouchEvent stored.
        float dx = downX - event.getX();
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 16 px, a move 30 px left and 10 px down starts a swipe;
                // once started, the gesture stays a swipe until the finger lifts.
                if (!swiping && touched != null && dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                }
                if (swiping) {
                    touched.swipe(dx);
                    // Consuming the move keeps ListView from scrolling while the row slides.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // The row snaps open or shut, and the up is consumed so it is not also taken
                    // as a click or a pull.
                    touched.settle();
                    swiping = false;
                    return true;
                }
                // A pull counts when the finger ends more than a fifth of the list's height below
                // where it went down while the top of the list is in view: in a 1000 px list, over
                // 200 px.
                if (dy > getHeight() / 5f && getFirstVisiblePosition() == 0) {
                    startRefresh();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Wraps each row in a SwipeMenuLayout with the menu the creator makes. */
    private class MenuAdapter extends android.widget.BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the inner adapter's change notices so the list redraws when the data
            // changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled view is a row this adapter built earlier; its old content goes back to
            // the inner adapter as convertView for reuse.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                layout.setContent(adapter.getView(position, layout.getContent(), parent));
                // Closing resets any offset left by the row that used this view before.
                layout.close();
            } else {
                // Each new row gets its own menu from the creator; a recycled row keeps the menu
                // it was built with.
                final SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                layout = new SwipeMenuLayout(getContext(), menu, new SwipeMenuLayout.OnItemClick() {
                    @Override
                    public void onClick(SwipeMenuLayout row, int index) {
                        row.close();
                        if (menuListener != null) {
                            // The tag is read at click time, so a recycled row reports the
                            // position it now shows, a data index that does not count the header.
                            menuListener.onMenuItemClick((Integer) row.getTag(), menu, index);
                        }
                    }
                });
                layout.setContent(adapter.getView(position, null, parent));
            }
            // Set on both paths, because the menu click listener relies on it.
            layout.setTag(position);
            return layout;
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
