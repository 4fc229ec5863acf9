/*
 * Shows one news channel as a paged, pull-to-refresh list and fades a shared header in as the list
 * scrolls. Refresh, retry and the scroll listener all request pages from the shared loader by
 * appending pageNumber to the channel URL. The loader's callbacks, onLoadDataSuccess and
 * onLoadDataError, clear the loading flag, hide progress and either replace or extend newsList.
 * setOnHeadViewScrolledListener should precede initViews, because the feed adapter receives the
 * listener when it is built. The running scrollOffset drives the header alpha and is pulled back
 * when the loading footer disappears.
 */
package com.zenrinor.launcher.news.newspage.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenrinor.launcher.news.newspage.HeadViewListener;
import com.zenrinor.launcher.news.newspage.NewsLoadCallback;
import com.zenrinor.launcher.news.newspage.adapter.AdInsertAdapter;
import com.zenrinor.launcher.news.newspage.adapter.NewsFeedAdapter;
import com.zenrinor.launcher.news.newspage.loader.NewsDataLoader;
import com.zenrinor.launcher.news.newspage.model.NewsArticle;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.nativead.NativeAdListener;
import com.zenrinor.launcher.util.RecyclerPositionHelper;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsContentView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, NewsLoadCallback, NativeAdListener {
    private RecyclerView recyclerView;
    /**
     * Header opacity in 0..255, derived from scrollOffset and kept so updateHeadAlpha can send it
     * again.
     */
    private int alpha = 0;
    private HeadViewListener headViewListener;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Running sum of vertical scroll deltas in pixels, used in place of the RecyclerView's own
     * scroll position; zeroed when jumping to the top.
     */
    private float scrollOffset = 0;
    private ProgressBar loadProgress;
    private NewsFeedAdapter newsAdapter;
    private RecyclerPositionHelper positionHelper;
    /**
     * Backing list shared with newsAdapter; it is changed in place so notifyDataSetChanged on the
     * wrapper picks up the changes.
     */
    private List<NewsArticle> newsList = new ArrayList<>();
    private FrameLayout errorTip;
    /**
     * 131dp in pixels: the scroll distance over which the header goes from alpha 0 to 255.
     */
    private float headerHeight;
    private ImageButton floatingButton;
    /**
     * Wraps newsAdapter, adding native ads and an optional loading footer; all change
     * notifications go through this wrapper.
     */
    private AdInsertAdapter loadMoreAdapter;
    private HashMap<String, NewsArticle> newsById = new HashMap<>();
    private NewsDataLoader dataLoader;
    /**
     * Channel URL cached by setCurrentPosition; paging and the floating button logic stay inactive
     * while it is empty.
     */
    private String currentUrl;
    private boolean nativeAdLoaded;
    private PagingScrollListener scrollListener;
    public int currentPosition = 0;
    /**
     * 1-based page appended to the channel URL; reset to 1 on refresh, raised before each
     * load-more and lowered again when that load fails.
     */
    private int pageNumber = 1;

    public NewsContentView(Context context) {
        super(context);
        this.context = context;
    }

    public NewsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dataLoader = NewsDataLoader.getInstance(context);
    }


    /**
     * Sends the last computed alpha again; needs a head listener to be set.
     */
    public void updateHeadAlpha() {
        headViewListener.onAlphaChanged(alpha);
    }

    /**
     * Wires the list, refresh control, progress bar, error tip and buttons from the inflated
     * layout.
     */
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        newsAdapter = new NewsFeedAdapter(getContext(), newsList, headViewListener);
        loadMoreAdapter = new AdInsertAdapter(newsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(loadMoreAdapter);
        scrollListener = new PagingScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        positionHelper = RecyclerPositionHelper.create(recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Spinner offsets are 101dp and 175dp converted by density, e.g. 303px and 525px at
        // density 3.0.
        swipeRefreshLayout.setProgressViewOffset(false, (int) (101 * getResources().getDisplayMetrics().density),
                (int) (175 * getResources().getDisplayMetrics().density));
        swipeRefreshLayout.setOnRefreshListener(this);
        loadProgress = (ProgressBar) view.findViewById(R.id.load_progress);
        errorTip = (FrameLayout) view.findViewById(R.id.tip_error);
        view.findViewById(R.id.news_page_retry).setOnClickListener(this);
        headerHeight = 131 * getResources().getDisplayMetrics().density;
        floatingButton = (ImageButton) view.findViewById(R.id.floating_button);
        floatingButton.setOnClickListener(this);
        int scrollY = recyclerView.getScrollY();
    }

    @Override
    public void onLoadDataSuccess(List<NewsArticle> listData, boolean isOverride) {
        // isOverride means the page replaces the list (refresh or retry); otherwise it is appended
        // as the next page.
        if (isOverride) {
            newsList.clear();
        }
        // An empty load-more result marks the end: the footer row is removed and scrollOffset
        // drops by 64dp along with it.
        if (listData.size() == 0 && !isOverride) {
            Log.d("NewsContentView", "onLoadDataSuccess: load more ");
            loadMoreAdapter.setHasFooter(false);
            Toast.makeText(getContext(), R.string.news_page_no_more_news, Toast.LENGTH_SHORT).show();
            scrollOffset -= 64 * getResources().getDisplayMetrics().density;
            floatingButton.setVisibility(VISIBLE);
        }

        loadProgress.setVisibility(View.GONE);
        errorTip.setVisibility(View.GONE);
        // Clearing the flag re-enables the scroll listener's load-more trigger.
        scrollListener.loading = false;
        newsList.addAll(listData);
        loadMoreAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        Log.d("NewsContentView", "xxxxxx   onLoadDataSuccess: ");
    }

    @Override
    public void onLoadDataError(boolean isOverride) {
        Log.d("NewsContentView", "xxxxxx   onLoadDataError: ");
        // The error tip appears only for a failed replace with nothing on screen; an existing list
        // stays visible.
        if (isOverride && newsList.size() == 0) {
            errorTip.setVisibility(View.VISIBLE);
        }
        if (!isOverride) {
            // Undoes the increment made by the scroll listener so the next attempt asks for the
            // same page again.
            pageNumber--;
            loadMoreAdapter.setHasFooter(false);
            Toast.makeText(getContext(), R.string.news_page_load_more_news_failed, Toast.LENGTH_SHORT).show();
            scrollOffset -= 64 * getResources().getDisplayMetrics().density;
            floatingButton.setVisibility(VISIBLE);
        }
        swipeRefreshLayout.setRefreshing(false);
        loadProgress.setVisibility(View.GONE);
        scrollListener.loading = false;

    }

    public int getCurrentPosition() {
        return currentPosition;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_page_retry:
                // Retry requests the current page again and replaces the list.
                dataLoader.loadNews(context, dataLoader.getUrl(currentPosition) + pageNumber, true, this, this);
                loadProgress.setVisibility(View.VISIBLE);
                errorTip.setVisibility(View.GONE);
                break;
            case R.id.floating_button:
                // Jumping to the top makes the accumulated offset meaningless, so it is zeroed and
                // the header set fully transparent to match.
                recyclerView.scrollToPosition(0);
                scrollOffset = 0;
                headViewListener.onAlphaChanged(0);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }


    @Override
    public void onNativeAdLoaded(FacebookNativeAdBean bean) {
        loadMoreAdapter.addAd(bean);
        nativeAdLoaded = true;
    }

    @Override
    public void onRefresh() {
        Log.d("NewsContentView", "onRefresh: currentPosition--->" + currentPosition);
        // Refresh always starts again from page 1 and replaces the list.
        pageNumber = 1;
        dataLoader.loadNews(context, dataLoader.getUrl(currentPosition) + pageNumber, true, this, this);
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        // The URL is cached so scroll handling can check it is set and map it back to a position.
        currentUrl = dataLoader.getUrl(position);
    }

    public void setOnHeadViewScrolledListener(HeadViewListener onHeadViewScrolledListener) {
        this.headViewListener = onHeadViewScrolledListener;
    }


    public class PagingScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Starts true so nothing is paged before the first load callback clears it; set again
         * after each request so only one load-more is in flight.
         */
        private boolean loading = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!loading && newsList.size() > 0 && !TextUtils.isEmpty(currentUrl)) {
                int lastVisibleItem = positionHelper.findLastVisibleItemPosition();
                int totalItemCount = loadMoreAdapter.getItemCount();
                Log.d("NewsContentView", "onScrolled: lastVisibleItem:---->" + lastVisibleItem);
                Log.d("NewsContentView", "onScrolled: totalItemCount:---->" + totalItemCount);
                // Fires when the last visible row is within the last two adapter rows while
                // scrolling down, e.g. with 20 rows, seeing position 18 requests the next page.
                if (lastVisibleItem >= totalItemCount - 2 && dy > 0) {
                    loadMoreAdapter.setHasFooter(true);
                    pageNumber++;
                    Log.d("NewsContentView", "onScrolled: ---->" + dataLoader.getUrl(currentPosition) + pageNumber);
                    dataLoader.loadNews(context, dataLoader.getUrl(currentPosition) + pageNumber, false, NewsContentView.this, NewsContentView.this);
                    loading = true;
                }
            }


            // dy is accumulated on every callback, including while a load is pending.
            scrollOffset += dy;
            // Linear map from offset to opacity: at density 2 headerHeight is 262px, so 131px
            // scrolled gives alpha 127; the result is then clamped to 0..255.
            alpha = (int) (scrollOffset / headerHeight * 255);
            Log.d("NewsContentView", "onScrollChanged: vertical--->" + scrollOffset);
            Log.d("NewsContentView", "onScrollChanged: alpha--->" + alpha);
            Log.d("NewsContentView", "onScrollChanged: vertical initView: recyclerView --->" + NewsContentView.this.recyclerView.getScrollY());
            if (alpha >= 255) {
                alpha = 255;
            }
            if (alpha <= 0) {
                alpha = 0;
            }
            // Alpha is reported only when the loader maps currentUrl back to this view's position.
            if (getCurrentPosition() == dataLoader.getPosition(currentUrl)) {
                headViewListener.onAlphaChanged(alpha);
            }

            if (newsList.size() > 0 && !TextUtils.isEmpty(currentUrl)) {
                int firstVisibleItemPosition = positionHelper.getFirstVisiblePosition();

                Log.d("NewsContentView", "onScrolled: firstVisibleItem--->" + firstVisibleItemPosition);

                // The back-to-top button stays hidden while one of the first three rows is the
                // first visible one.
                if (firstVisibleItemPosition < 3) {
                    floatingButton.setVisibility(GONE);
                } else {
                    floatingButton.setVisibility(VISIBLE);
                }
            }
        }
    }

}
