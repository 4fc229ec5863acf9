/*
 * Pages through a list of wallpapers with one fragment per wallpaper, built from the page position
 * and that wallpaper. A null list is replaced by an empty one, so getCount returns zero instead of
 * failing.
 */
package com.zenrinor.launcher.theme.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.favorite.WallpaperListFragment;

import java.util.ArrayList;
import java.util.List;

public class WallpaperListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference and read on every call, so its size sets the page count.
     */
    private List<WallpaperBean> wallpapers;

    public WallpaperListPagerAdapter(FragmentManager fm, List<WallpaperBean> wallpapers) {
        super(fm);
        if (wallpapers == null) {
            this.wallpapers = new ArrayList<>();
        } else {
            this.wallpapers = wallpapers;
        }
    }


    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public Fragment getItem(int position) {
        return WallpaperListFragment.newInstance(position, wallpapers.get(position));
    }
}
