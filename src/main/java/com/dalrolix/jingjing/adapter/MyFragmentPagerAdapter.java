/*
 * Serves the fragments from a fixed list and tags and titles each by the fragment's own getSelfTag
 * and getTitle for the given user, so the same tab on two users' pages gets different tags.
 */
package com.dalrolix.jingjing.adapter;

import android.support.v4.app.FragmentManager;

import com.dalrolix.jingjing.fragment.AngeJJBaseFragment;

import java.util.List;

/**
 * The tabs of a profile page, each added under its own tag for that user.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapterExt {
    private final List<AngeJJBaseFragment> fragments;
    private final String userId;

    public MyFragmentPagerAdapter(FragmentManager fragmentManager, List<AngeJJBaseFragment> fragments, String userId) {
        super(fragmentManager);
        this.fragments = fragments;
        this.userId = userId;
    }

    @Override
    public AngeJJBaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public String makeFragmentTag(int position) {
        return fragments.get(position).getSelfTag(userId);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle(userId);
    }

    /**
     * Asks the list's fragment at position, not the one the fragment manager holds under its tag.
     */
    public boolean canScrollVertically(int position, int direction) {
        return getItem(position).canScrollVertically(direction);
    }
}
