/*
 * A pager adapter over a ready list of question-list fragments. Titles and fragment tags come from
 * the Category in each fragment's arguments. It also forwards loading and scroll queries for a
 * page to that page's fragment.
 */
package com.dalrolix.jingjing.fragment.tabFragmentAdapter;

import android.support.v4.app.FragmentManager;

import com.dalrolix.jingjing.adapter.FragmentPagerAdapterExt;
import com.dalrolix.jingjing.entity.Category;
import com.dalrolix.jingjing.fragment.TabTitleFragment;

import java.util.ArrayList;

/**
 * Pages of question lists, one per category, each under the tag TabTitleFragment.makeFragmentTag.
 */
public class Tab2ViewPagerAdapter extends FragmentPagerAdapterExt {
    private final ArrayList<TabTitleFragment> fragments;

    public Tab2ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<TabTitleFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    private Category category(int position) {
        // Each fragment must have been created with a Category under ARG_CATEGORY. Without one,
        // getTitle or getId fails on null.
        return (Category) fragments.get(position).getArguments().getSerializable(TabTitleFragment.ARG_CATEGORY);
    }

    @Override
    public TabTitleFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public String makeFragmentTag(int position) {
        Category category = category(position);
        // The tag combines position, title and id, so a change to any of them gives a different
        // tag.
        return TabTitleFragment.makeFragmentTag(position, category.getTitle(), category.getId());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return category(position).getTitle();
    }

    /**
     * Forwards to the page's fragment, so the host can ask whether that page still has to load.
     */
    public boolean isNeedgetData(int position) {
        return fragments.get(position).isNeedgetData();
    }

    /**
     * Forwards to the page's fragment, so a scrolling container can ask whether that page's
     * content can still scroll in the given direction.
     */
    public boolean canScrollVertically(int position, int direction) {
        return fragments.get(position).canScrollVertically(direction);
    }
}
