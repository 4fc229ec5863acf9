package com.zenrinor.launcher.theme.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.s;
import android.support.v4.app.w;

import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.favorite.WallpaperPageFragment;

import java.util.ArrayList;
import java.util.List;

public class WallpaperPagerAdapter extends w {

    private List<WallpaperBean> wallpapers;

    /**
     * A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
     */
    public WallpaperPagerAdapter(s fm, List<WallpaperBean> wallpapers) {
        super(fm);
        if (wallpapers == null) {
            this.wallpapers = new ArrayList<>();
        } else {
            this.wallpapers = wallpapers;
        }
    }

    @Override
    public Fragment a(int position) {
        // There is one page per wallpaper, and position indexes straight into the list.
        return WallpaperPageFragment.newInstance(wallpapers.get(position));
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }
}
