/*
 * Adds a hidden footer and listens to its own scroll state. When scrolling stops with the last
 * position visible, it shows the footer and calls onLoad. The loading flag blocks further calls
 * until the host calls onLoadComplete.
 */
package com.dalrolix.jingjing.jjui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalrolix.jingjing.R;

/**
 * A list that asks for more rows when it comes to rest at its end: the footer shows and
 * OnLoadListener.onLoad runs; onLoadComplete hides the footer again.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    private final View footer;
    private OnLoadListener listener;
    /**
     * True from the onLoad call until onLoadComplete. While it is true, reaching the end again
     * does not call onLoad.
     */
    private boolean loading;

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = LayoutInflater.from(context).inflate(R.layout.load_list_footer, this, false);
        footer.setVisibility(View.GONE);
        // The footer is not selectable. It still counts in getCount, even while hidden, so the
        // last position is the footer.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public View getFooter() {
        return footer;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    /**
     * The host must call this after each load, whether it succeeded or failed. Otherwise loading
     * stays true and onLoad never runs again.
     */
    public void onLoadComplete() {
        loading = false;
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling stops, not on every scroll step. The end is reached when the
        // footer's position, getCount() - 1, is the last one visible.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && !loading && listener != null) {
            loading = true;
            footer.setVisibility(View.VISIBLE);
            listener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
