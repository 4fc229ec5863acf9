/*
 * Drawer layout that hosts the news reader. onFinishInflate builds eleven NewsContentView pages in
 * a ViewPager and links the pager to a tab strip and to a drawer menu list. When the selected page
 * changes, by swiping or through the drawer's openPage, onPageSelected moves the tab and the menu
 * selection to it, refreshes that page's header alpha and sends an analytics event with its title.
 * Pages report header scrolling through onAlphaChanged, which fades the toolbar background.
 * openNews passes URLs on to the NewsFloatController set with setOpenWebViewListener.
 */
package com.zenrinor.launcher.news.newspage;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.news.NewsFloatController;
import com.zenrinor.launcher.news.newspage.adapter.NewsPagerAdapter;
import com.zenrinor.launcher.news.newspage.adapter.NewsTabAdapter;
import com.zenrinor.launcher.news.newspage.tabs.MaterialTabHost;
import com.zenrinor.launcher.news.newspage.view.NewsContentView;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class NewsPage extends DrawerLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, HeadViewListener, NewsTabListener {
    /**
     * Holds the inflated pages in the order they are given to the pager adapter.
     */
    private List<FrameLayout> pageViews = new ArrayList<>();
    private NewsPagerAdapter pageAdapter;
    private final String TAG = getClass().getSimpleName();
    private ViewPager viewPager;
    private RecyclerView menuList;
    private NewsTabAdapter menuAdapter;
    private MaterialTabHost tabHost;
    private LinearLayout toolBar;
    /**
     * Receives URLs from openNews; it must be set before any page opens news, because openNews
     * calls it without a null check.
     */
    private NewsFloatController openWebViewListener;

    public NewsPage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override

    public void openNews(String url) {

        openWebViewListener.openWebView(url);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads the title from the adapter at the pager's current index, so it works only after
     * onFinishInflate has created both.
     */
    public String getCurrentTitle() {
        int position = viewPager.getCurrentItem();
        return (String) pageAdapter.getPageTitle(position);
    }

    @Override
    public void openPage(int position) {
        // Closes the drawer first and then switches pages; when the position changes, the pager
        // calls onPageSelected, which syncs the tabs and the menu.
        closeDrawer(GravityCompat.START);
        viewPager.setCurrentItem(position);
    }


    @Override
    public void onAlphaChanged(int alpha) {
        Log.d(TAG, "onHeadViewScrolled: " + alpha);
        // The alpha runs from 0, as set in onFinishInflate, up to 255.
        toolBar.getBackground().setAlpha(alpha);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_drawer_toggle:
                openDrawer(GravityCompat.START);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuAdapter = new NewsTabAdapter(getContext(), this);
        menuList = (RecyclerView) findViewById(R.id.menu_list);
        menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        menuList.setAdapter(menuAdapter);
        findViewById(R.id.news_drawer_toggle).setOnClickListener(this);
        toolBar = (LinearLayout) findViewById(R.id.news_tool_bar);
        tabHost = (MaterialTabHost) findViewById(R.id.news_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Each page is told its index and gets this view as its header listener, so its alpha
        // changes and news links come back here.
        for (int i = 0; i < 11; i++) {
            NewsContentView itemView = (NewsContentView) LayoutInflater.from(getContext()).inflate(R.layout.news_page_last_news_fragment_layout, null);
            itemView.setOnHeadViewScrolledListener(this);
            itemView.initViews(itemView);
            itemView.setCurrentPosition(i);
            pageViews.add(itemView);
        }
        pageAdapter = new NewsPagerAdapter(getContext(), pageViews, this);
        viewPager.setAdapter(pageAdapter);
        tabHost.setUpWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // The toolbar starts with the primary color at alpha 0, so it stays invisible until a page
        // reports through onAlphaChanged.
        toolBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolBar.getBackground().setAlpha(0);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Logs the page title under the "abcnews" category each time a page is selected.
        EventTracker.sendEvent("abcnews", "page_access", (String) pageAdapter.getPageTitle(position));
        tabHost.setSelectedNavigationItem(position);
        menuAdapter.setSelectedPosition(position);
        // Null entries are skipped; otherwise the newly selected page is asked to refresh its
        // header alpha.
        if (pageAdapter.getPages().get(position) != null) {
            pageAdapter.getPages().get(position).updateHeadAlpha();

        }
        Log.d(TAG, "onPageSelected: position" + position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOpenWebViewListener(NewsFloatController openWebViewListener) {
        this.openWebViewListener = openWebViewListener;
    }
}
