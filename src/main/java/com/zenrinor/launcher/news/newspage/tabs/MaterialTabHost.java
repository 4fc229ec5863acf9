package com.zenrinor.launcher.news.newspage.tabs;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.themelauncher.pokemon.R;

/**
 * The scrolling tab strip above the news pages: one tab per page title; tapping a tab shows that
 * page, and swiping the pager moves the selection.
 */
public class MaterialTabHost extends TabLayout {

    // The news windows are inflated with the service's application context, which has no
    // AppCompat theme of its own: the strip takes the app's.
    public MaterialTabHost(Context context) {
        super(new ContextThemeWrapper(context, R.style.AppTheme));
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.AppTheme), attrs);
    }

    public MaterialTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context, R.style.AppTheme), attrs, defStyleAttr);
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
