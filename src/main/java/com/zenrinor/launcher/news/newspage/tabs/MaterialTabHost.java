package com.zenrinor.launcher.news.newspage.tabs;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The scrolling tab strip above the news pages: one tab per page title; tapping a tab shows that
 * page, and swiping the pager moves the selection.
 */
public class MaterialTabHost extends TabLayout {

    public MaterialTabHost(Context context) {
        super(context);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager);
    }

    public void setSelectedNavigationItem(int position) {
        Tab tab = getTabAt(position);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
    }
}
