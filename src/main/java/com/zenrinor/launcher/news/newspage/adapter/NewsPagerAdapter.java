/*
 * Supplies a ViewPager with news pages drawn from a fixed list of views, one per tab titled from
 * the news_page_tabs array. Creating a page records it in pages by position, attaches it to the
 * shared NewsDataLoader and starts loading its first batch of news before adding it to the
 * container. The page view itself serves as the pager's key object.
 */
package com.zenrinor.launcher.news.newspage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrinor.launcher.news.newspage.HeadViewListener;
import com.zenrinor.launcher.news.newspage.loader.NewsDataLoader;
import com.zenrinor.launcher.news.newspage.view.NewsContentView;
import com.themelauncher.pokemon.R;

import java.util.List;
import java.util.TreeMap;

public class NewsPagerAdapter extends PagerAdapter {
    private Context context;
    private List<FrameLayout> pageViews;
    private String[] tabTitles;
    private final NewsDataLoader pageHelper;
    /**
     * Created pages in ascending position order; entries remain after destroyItem, and a recreated
     * page overwrites its own key.
     */
    public TreeMap<Integer, NewsContentView> pages = new TreeMap<>();

    public NewsPagerAdapter(Context context, List<FrameLayout> pageViews, HeadViewListener articleListener) {
        this.context = context;
        this.pageViews = pageViews;
        tabTitles = context.getResources().getStringArray(R.array.news_page_tabs);
        pageHelper = NewsDataLoader.getInstance(context);

    }

    public View createPage(final ViewGroup container, final int position) {
        Log.d("NewsViewPagerAdapter", "instantiateItem: position---->" + position);
        // Each view in pageViews must be a NewsContentView or this cast fails.
        final NewsContentView contentView = (NewsContentView) pageViews.get(position);
        pages.put(position, contentView);
        pageHelper.attach(contentView);
        // The first page's URL is getUrl(position) with "1" appended.
        pageHelper.loadNews(context, pageHelper.getUrl(position) + "1", true, contentView, contentView);
        container.addView(contentView);
        return contentView;
    }

    public TreeMap<Integer, NewsContentView> getPages() {
        return pages;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // news_page_tabs needs at least as many entries as pageViews.
        return tabTitles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }
}
