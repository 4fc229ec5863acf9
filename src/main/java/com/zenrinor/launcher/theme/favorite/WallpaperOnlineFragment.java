/*
 * Shows one category of online wallpapers as a paged list in a RecyclerView, with an ad wrapper
 * around the list adapter, and fetches each page as JSON through WallpaperDao. onCreate reads the
 * category, onCreateView builds the views and sets the request URLs, and onResume starts the first
 * load when the list is empty. Scrolling to the end requests the next page, while pull-to-refresh
 * and the retry button reload page one. Each response is parsed into beans, merged into the shared
 * wallpapers list and cached under the category. The page counter in buildUrl and the isLoading
 * flag in the scroll listener hold the paging state between calls.
 */
package com.zenrinor.launcher.theme.favorite;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.adapter.AdWrapperAdapter;
import com.zenrinor.launcher.theme.adapter.WallpaperOnlineAdapter;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.zenrinor.launcher.util.RecyclerPositionHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperOnlineFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener, NativeAdListener {
    private SwipeRefreshGlobalLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WallpaperOnlineAdapter adapter;
    private WallpaperDao wallpaperRepository;
    /**
     * The same list instance is passed to WallpaperOnlineAdapter, so changes made here appear
     * after notifyDataSetChanged.
     */
    private List<WallpaperBean> wallpapers = new ArrayList<>();
    private String category;
    private ProgressBar progressBar;
    private RelativeLayout retryArea;
    private Button retryButton;
    /**
     * Prefix that buildUrl extends with the category and the query string.
     */
    private static String baseUrl = "http://content.example/v1/wallpapers/tags/";
    private String firstPageUrl;
    /**
     * Number of the last page requested; buildUrl sets or advances it before the request is sent.
     */
    private int page = 1;
    private String tagUrl;
    private String pageUrl;
    private LoadMoreScrollListener scrollListener;
    private AdWrapperAdapter wrapperAdapter;
    private RecyclerPositionHelper scrollTracker;

    public static WallpaperOnlineFragment newInstance(String category) {
        WallpaperOnlineFragment fragment = new WallpaperOnlineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categories", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Starts true, so no page is requested on scroll until onResume or a non-empty response
         * clears it.
         */
        private boolean isLoading = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        /**
         * Asks for the next page only while scrolling down and no other page request is pending.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // load the next page once the last item is reached while scrolling down
            if (!isLoading && wallpapers.size() > 0 && !TextUtils.isEmpty(pageUrl) &&
                    scrollTracker.findLastVisibleItemPosition() >= adapter.getItemCount() - 1 && dy > 0) {
                wrapperAdapter.setLoadingMore(true);
                loadData(pageUrl, false);
                // Set after the request so that later scroll events do not queue duplicate loads.
                // After an empty page it stays true, which stops further paging.
                isLoading = true;
            }
        }
    }


    private void loadData(final String url, final boolean isRefreshed) {
        // The ad is requested only while this fragment's tab is the visible one.
        if (isMenuVisible()) {
            AdLoader.loadAdBean(getContext(), AdLoader.WALLPAPER_PLACEMENT, this);
        }
        Log.d("WallpaperOnlineFragment", "loadData: " + url);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<WallpaperBean> wallpaperBeans = new ArrayList<>();
                try {
                    // A missing "data" array throws, and the catch leaves the list empty, so the
                    // response is handled like an empty page. Items that parseWallpaper returns as
                    // null are skipped.
                    JSONArray jsonArray = response.getJSONArray("data");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        WallpaperBean wallpaper = WallpaperDao.parseWallpaper(getContext(), jsonObject);
                        if (wallpaper != null) {
                            wallpaperBeans.add(wallpaper);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty refresh keeps the current list, hides the progress bar and refresh
                // indicator, and offers a retry when nothing is shown.
                if (wallpaperBeans.size() > 0) {
                    // The list is cleared only once new items have arrived, so a refresh never
                    // blanks the current content.
                    if (isRefreshed) {
                        wallpapers.clear();
                    }
                    wallpapers.addAll(wallpaperBeans);
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.GONE);
                    // The whole merged list is cached, not just the new page.
                    wallpaperRepository.cacheList(category, wallpapers);
                    refreshLayout.setRefreshing(false);
                    // Paging opens again only after a page with items.
                    scrollListener.isLoading = false;
                    wrapperAdapter.notifyDataSetChanged();
                } else if (!isRefreshed) {
                    // An empty next page hides the loading footer and shows a toast, while the
                    // items already loaded stay in place.
                    wrapperAdapter.setLoadingMore(false);
                    wrapperAdapter.notifyDataSetChanged();
                    Toast.makeText(getContext(), R.string.wallpaper_nomore_wallpapers, Toast.LENGTH_SHORT).show();
                } else {
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    if (wallpapers.isEmpty()) {
                        retryArea.setVisibility(View.VISIBLE);
                    }
                }

                // The loading footer is removed when no next-page URL is set.
                if (TextUtils.isEmpty(pageUrl)) {
                    wrapperAdapter.removeLoadMore();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure, whether on the first page, a refresh or a later page, ends the
                // spinners and shows the retry area.
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                Log.e("WallpaperOnlineFragment", "fail get wallpapers:" + error.getMessage());
            }
        };

        // With a null URL no request is made, although the ad load above has already run.
        if (url != null) {
            String requestUrl = buildUrl(url, isRefreshed);
            Log.d("WallpaperOnlineFragment", "loadData: " + requestUrl);
            wallpaperRepository.postRequest(Request.Method.GET, null, getActivity().getClass().getSimpleName(),
                    requestUrl, listener, errorListener);
        }
    }

    /**
     * With category "nature" and language "en", a refresh returns baseUrl +
     * "nature?language=en&pageSize=20&page=1". The next load-more call returns the same URL with
     * page=2.
     */
    private String buildUrl(String url, boolean isRefreshed) {
        if (isRefreshed) {
            page = 1;
        } else {
            page = page + 1;
        }
        return url + category + "?language=" + getResources().getConfiguration().locale.getLanguage() + "&pageSize=20&page=" + page;
    }

    @Override
    public void onRefresh() {
        // Passing isRefreshed=true makes buildUrl reset the counter to page 1.
        loadData(firstPageUrl, true);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry_button:
                // Shows the progress bar again in place of the retry area while page one reloads.
                loadData(firstPageUrl, true);
                progressBar.setVisibility(View.VISIBLE);
                retryArea.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments().getInt("position", -1);
        // Category key written by newInstance.
        category = getArguments().getString("categories");

        wallpaperRepository = WallpaperDao.getInstance(getContext());
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent.
        View view = inflater.inflate(R.layout.wallpaper_online_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.load_progress);
        retryArea = (RelativeLayout) view.findViewById(R.id.retry_area);
        retryButton = (Button) retryArea.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The inner adapter supplies the item count that the scroll listener checks, and the
        // wrapper adds the ad and the loading footer.
        adapter = new WallpaperOnlineAdapter(this, category, wallpapers);
        scrollTracker = RecyclerPositionHelper.create(recyclerView);
        wrapperAdapter = new AdWrapperAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);

        scrollListener = new LoadMoreScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout = (SwipeRefreshGlobalLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // All three URLs start as the same prefix, and the paging checks rely on pageUrl being
        // non-empty.
        firstPageUrl = baseUrl;
        tagUrl = baseUrl;
        pageUrl = baseUrl;

        return view;
    }

    @Override
    public void onNativeAdLoaded(FacebookNativeAdBean adBean) {
        // The wrapper adapter takes over showing the loaded ad.
        wrapperAdapter.setNativeAd(adBean);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list means nothing has loaded yet, so page one is fetched with the progress bar
        // showing. Otherwise the kept list is redrawn and paging is enabled again.
        if (wallpapers.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            scrollListener.isLoading = false;
            loadData(pageUrl, true);
        } else {
            wrapperAdapter.notifyDataSetChanged();
            scrollListener.isLoading = false;
            progressBar.setVisibility(View.GONE);
        }
        // An ad is requested on every resume.
        AdLoader.loadAdBean(getContext(), AdLoader.WALLPAPER_PLACEMENT, this);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // The event name ends with the category, or with WallpaperDao.sortTypes[0] when no
            // category is set.
            EventTracker.logEvent("wallpaper_online_list_page_tab_" + (category == null ? WallpaperDao.sortTypes[0] : category));
        }
    }

}
