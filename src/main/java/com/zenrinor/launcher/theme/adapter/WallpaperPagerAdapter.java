/*
 * Pages through wallpapers with one fragment per item, built from the wallpaper alone and not from
 * its position. As a FragmentStatePagerAdapter, it destroys pages that leave the pager and keeps
 * only their saved state, which keeps memory low for long lists. A null list becomes an empty one,
 * so the count is zero.
 */
package com.zenrinor.launcher.theme.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.favorite.WallpaperPageFragment;

import java.util.ArrayList;
import java.util.List;

public class WallpaperPagerAdapter extends FragmentStatePagerAdapter {

    private List<WallpaperBean> wallpapers;

    public WallpaperPagerAdapter(FragmentManager fm, List<WallpaperBean> wallpapers) {
        super(fm);
        if (wallpapers == null) {
            this.wallpapers = new ArrayList<>();
        } else {
            this.wallpapers = wallpapers;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return WallpaperPageFragment.newInstance(wallpapers.get(position));
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }
}
