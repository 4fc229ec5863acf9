package com.zenrinor.launcher.theme.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.favorite.IconPackDetailFragment;

import java.util.List;

/**
 * One online icon pack detail page per pack.
 */
public class DetailPagerAdapter extends FragmentStatePagerAdapter {
    private final List<IconPackBean> packs;

    public DetailPagerAdapter(FragmentManager fm, List<IconPackBean> packs) {
        super(fm);
        this.packs = packs;
    }

    @Override
    public Fragment getItem(int position) {
        return IconPackDetailFragment.newInstance(position, packs.get(position));
    }

    @Override
    public int getCount() {
        return packs.size();
    }
}
