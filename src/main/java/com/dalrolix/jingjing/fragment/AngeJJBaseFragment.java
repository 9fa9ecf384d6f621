/*
 * Base for profile tab fragments: each reports whether it can scroll vertically, receives
 * fling-over events, and supplies a tag, a title and a refresh hook.
 */
package com.dalrolix.jingjing.fragment;

import android.os.Bundle;
import android.view.View;

import com.dalrolix.jingjing.interfac.CanScrollVerticallyDelegate;
import com.dalrolix.jingjing.interfac.OnFlingOverListener;

/**
 * the angel base fragment
 *
 */
public abstract class AngeJJBaseFragment extends BaseFragment implements
		CanScrollVerticallyDelegate,OnFlingOverListener {

	/**
	 * Unchecked cast: the caller's target type decides V, and a mismatch fails only where the
	 * result is used.
	 */
	@Override
	protected <V> V findView(View view, int id) {
		return (V) view.findViewById(id);
	}
	
	@Override
	public void onViewCreated(View view, Bundle sis) {
		super.onViewCreated(view, sis);
	}

	public abstract String getSelfTag(String userId);

	public abstract CharSequence getTitle(String userId);

	public abstract void startRefresh();

	public interface ReFreshListener {
		void reFreshComplete();
	}

}
