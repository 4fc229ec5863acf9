package com.zenrinor.launcher.share.ShareIndicator;

import android.support.v4.view.ViewPager;

/**
 * Connects a ShareIndicator to a ViewPager, so that the indicator follows the pager's pages.
 */
public class IndicatorBinder {

    public static void bind(final ShareIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onScrollStateChanged(state);
            }
        });
    }
}
