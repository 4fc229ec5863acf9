/*
 * Supplies the three tabs of the wallpaper screen: positions 0 and 1 get online wallpaper
 * fragments that are told their position, and position 2 gets a categories fragment. Titles are
 * read from string resources in the same order. The adapter also records which fragment sits at
 * each position as the pager attaches and removes them, so getFragment can return the live tab.
 */
package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.favorite.WallpaperCategoriesFragment;
import com.zenrinor.launcher.theme.favorite.WallpaperOnlineFragment2;
import com.themelauncher.pokemon.R;

public class WallpaperTabsAdapter extends FragmentPagerAdapter {

    private final Context context;
    /**
     * This maps positions to the fragments the pager has attached, so callers can reach a live tab.
     * destroyItem removes the entry.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    private int[] titleResIds = new int[]{
            R.string.theme_title_latest,
            R.string.theme_title_hottest,
            R.string.theme_title_categories,
    };

    public WallpaperTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Returns null for a position whose fragment has not been created yet or has since been
     * destroyed.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment that the FragmentManager restored instead of
        // calling getItem, so recording the result here keeps the map right after the screen is
        // recreated.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        // Positions 0 and 1 share one fragment type and differ only in the position passed to it.
        if (position < 2) {
            fragment = WallpaperOnlineFragment2.newInstance(position);
            fragments.put(position, fragment);
        } else {
            fragment = WallpaperCategoriesFragment.newInstance(position);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(titleResIds[position]);
    }
}
