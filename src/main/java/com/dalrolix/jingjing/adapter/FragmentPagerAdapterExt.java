/*
 * Batches the pager's adds, attaches and detaches into one transaction that instantiateItem or
 * destroyItem opens and finishUpdate commits, so each start-update, items, finish-update cycle of
 * the pager ends in one commit. Pages are looked up by makeFragmentTag first and created with
 * getItem only when no fragment holds the tag, so each tag must be stable and unique per position.
 * setPrimaryItem keeps the menu and user-visible hint on for the shown page only.
 */
package com.dalrolix.jingjing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment pager adapter that adds each page under a tag of its own (makeFragmentTag), so that
 * the hosting screen can find a page again with findFragmentByTag. Pages are detached, not
 * destroyed, when they leave the screen.
 */
public abstract class FragmentPagerAdapterExt extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment primary;

    public FragmentPagerAdapterExt(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract String makeFragmentTag(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = makeFragmentTag(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        // A reattached or new page that is not the current one starts with its menu and
        // user-visible hint off; setPrimaryItem turns them on when it is shown.
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committed now rather than queued so the fragment views exist before the pager asks
            // isViewFromObject; the state-loss variant lets it run after state is saved.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
