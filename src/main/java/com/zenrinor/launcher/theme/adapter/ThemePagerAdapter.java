package com.zenrinor.launcher.theme.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.favorite.ThemeDetailFragment;

import java.util.List;

/**
 * One online theme detail page per theme.
 */
public class ThemePagerAdapter extends FragmentStatePagerAdapter {
    private final List<ThemeBean> themes;

    public ThemePagerAdapter(FragmentManager fm, List<ThemeBean> themes) {
        super(fm);
        this.themes = themes;
    }

    @Override
    public Fragment getItem(int position) {
        return ThemeDetailFragment.newInstance(position, themes.get(position));
    }

    @Override
    public int getCount() {
        return themes.size();
    }
}
