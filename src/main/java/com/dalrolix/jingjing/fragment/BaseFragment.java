/*
 * Base class for the app's fragments: it adds a typed view lookup and commits subclasses to the
 * CanScrollVerticallyDelegate and OnFlingOverListener contracts, and it declares GetDataListener
 * for the start and end of a data load.
 */
package com.dalrolix.jingjing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalrolix.jingjing.interfac.CanScrollVerticallyDelegate;
import com.dalrolix.jingjing.interfac.OnFlingOverListener;

public abstract class BaseFragment extends Fragment implements CanScrollVerticallyDelegate, OnFlingOverListener {

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment.
     */
    protected <V> V findView(View view, int resId) {
        return (V) view.findViewById(resId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 获取数据监听者
     */
    public interface GetDataListener {

        void startgetData();

        void getDataComplete();
    }
}
