/*
 * Supplies a three-tab pager: position 0 gets a wallpaper fragment, which is given its position,
 * position 1 gets a theme fragment, and every other position gets an icon pack fragment. Tab
 * titles come from string resources in the same order. The tab count is the length of the title
 * array, so a new tab needs both a title id here and a branch in getItem.
 */
package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrinor.launcher.theme.favorite.IconPackFragment;
import com.zenrinor.launcher.theme.favorite.ThemeLocalFragment;
import com.zenrinor.launcher.theme.favorite.WallpaperLocalFragment;
import com.themelauncher.pokemon.R;

public class ThemeTabsAdapter extends FragmentPagerAdapter {

    private Context context;

    private int[] titleResIds = new int[]{
            R.string.theme_title_wallpaper,
            R.string.theme_title_theme,
            R.string.theme_title_icon_pack,
    };

    public ThemeTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position from 2 up falls through to the icon pack fragment.
        if (position == 0) {
            return WallpaperLocalFragment.newInstance(position);
        } else if (position == 1) {
            return ThemeLocalFragment.newInstance();
        }
        return IconPackFragment.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(titleResIds[position]);
    }
}
