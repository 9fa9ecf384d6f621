/*
 * A pager adapter over a ready list of angel-list fragments, one per sub-category. Titles and tags
 * come from the SubCategory in each fragment's arguments. Calls for loading, load listeners and
 * scroll checks go to the fragment at a given position.
 */
package com.dalrolix.jingjing.fragment.tabFragmentAdapter;

import android.support.v4.app.FragmentManager;

import com.dalrolix.jingjing.adapter.FragmentPagerAdapterExt;
import com.dalrolix.jingjing.entity.SubCategory;
import com.dalrolix.jingjing.fragment.AngelsFragment;
import com.dalrolix.jingjing.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * Pages of angel lists, one per sub-category, each under the tag AngelsFragment.makeFragmentTag.
 */
public class Tab3ViewPagerAdapter extends FragmentPagerAdapterExt {
    private final ArrayList<AngelsFragment> fragments;

    public Tab3ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<AngelsFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    private SubCategory subCategory(int position) {
        // Each fragment must carry a SubCategory under ARG_SUB_CATEGORY. A missing one makes
        // getTitle and getId fail on null.
        return (SubCategory) fragments.get(position).getArguments().getSerializable(AngelsFragment.ARG_SUB_CATEGORY);
    }

    @Override
    public AngelsFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public String makeFragmentTag(int position) {
        SubCategory sub = subCategory(position);
        // The tag combines position, title and id, so changing any of them gives a new tag for
        // that page.
        return AngelsFragment.makeFragmentTag(position, sub.getTitle(), sub.getId());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return subCategory(position).getTitle();
    }

    /** Every page reports its loading to listener. */
    public void setGetDataListener(BaseFragment.GetDataListener listener) {
        // Only fragments in the list at the time of the call get the listener. A fragment added to
        // the list later has to be given it separately.
        for (AngelsFragment fragment : fragments) {
            fragment.setGetDataListener(listener);
        }
    }

    /**
     * A page selected before its fragment is attached (setCurrentItem right after setAdapter) is not
     * loaded here; the activity's posted fragmentGetData(open_position) loads it.
     */
    public void fragmentGetData(int position) {
        // isAdded makes sure startgetData runs only on a fragment attached to its activity. For
        // any other fragment the call does nothing.
        if (fragments.get(position).isAdded()) {
            fragments.get(position).startgetData();
        }
    }

    /**
     * Forwards to the page's fragment, so the host can tell whether the selected page still needs
     * loading.
     */
    public boolean isNeedgetData(int position) {
        return fragments.get(position).isNeedgetData();
    }

    /**
     * Forwards the scroll check for one page, so a scrolling container can ask whether that page's
     * content can still move.
     */
    public boolean canScrollVertically(int position, int direction) {
        return fragments.get(position).canScrollVertically(direction);
    }
}
