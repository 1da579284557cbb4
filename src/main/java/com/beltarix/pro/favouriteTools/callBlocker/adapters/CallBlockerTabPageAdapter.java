/*
 * Supplies two pager tabs, the blacklist at position 0 and the calls log at position 1, with
 * titles resolved from resources once in the constructor. A position-to-fragment map is kept
 * current in instantiateItem and destroyItem. getFragment can then return the fragment actually
 * attached, including one the FragmentManager restored rather than one getItem just made.
 */
package com.beltarix.pro.favouriteTools.callBlocker.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.beltarix.pro.R;
import com.beltarix.pro.favouriteTools.callBlocker.BlackListFragment;
import com.beltarix.pro.favouriteTools.callBlocker.CallsLogFragment;

public class CallBlockerTabPageAdapter extends FragmentPagerAdapter {

    private static final int COUNT_PAGE = 2;

    private static final int[] TAB_TITLES = new int[] {
            R.string.balckListTabTitle,
            R.string.callsLogTabTitle
    };

    private String[] pageTitle;
    private SparseArray<Fragment> fragmentsArray;

    public CallBlockerTabPageAdapter(FragmentManager fm, Context context) {
        // With this behaviour only the visible page is resumed; other attached pages are held at
        // the started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pageTitle = new String[COUNT_PAGE];
        fragmentsArray = new SparseArray<>();
        for (int i = 0; i < COUNT_PAGE; i++){
            pageTitle[i] = context.getResources().getString(TAB_TITLES[i]);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base class may return a fragment it already holds for this position instead of
        // calling getItem, so caching this result gives the live instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentsArray.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removed before the base class detaches it, so getFragment never hands out a page that is
        // being destroyed.
        fragmentsArray.remove(position);
        super.destroyItem(container, position, object);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return BlackListFragment.newInstance();
            case 1:
                return CallsLogFragment.newInstance();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitle[position];
    }

    @Override
    public int getCount() {
        return COUNT_PAGE;
    }

    /**
     * Returns null before any page is instantiated, or when the position is not currently held in
     * the map.
     */
    public Fragment getFragment(int position) {
        if(fragmentsArray.size() == 0){
            return null;
        }
        return fragmentsArray.get(position);
    }

}
