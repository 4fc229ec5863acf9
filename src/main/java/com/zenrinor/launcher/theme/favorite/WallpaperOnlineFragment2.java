/*
 * Shows one category of online wallpapers in a vertical list, fetched page by page as JSON through
 * WallpaperDao.postRequest. The category comes from the position argument, indexed into
 * WallpaperDao.sortTypes, or from a "categories" string. categoryUrls maps it to a start URL, and
 * onCreateView uses that URL to seed firstUrl, previousUrl and nextUrl. Each response's "next"
 * field becomes nextUrl, and its parsed items go into the wallpapers list, which
 * WallpaperOnlineAdapter displays through AdWrapperAdapter; the wrapper also receives native ads,
 * the loading footer and the no-more-data state. ScrollListener.loadingMore gates page requests.
 * onResume loads when the list is empty, while pull-to-refresh and retry reload firstUrl and
 * replace the list.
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperOnlineFragment2 extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener, NativeAdListener {

    /**
     * Static map shared by every instance, keyed by category; "hot" and "others" point to the same
     * URL. A category with no entry yields a null URL, and loadData then sends no request.
     */
    public static HashMap<String, String> categoryUrls = new HashMap<>();

    static {
        categoryUrls.put("latest", "http://content.example/v1/wallpapers/recently/a");
        categoryUrls.put("hot", "http://content.example/v1/wallpapers/weekly/a");
        categoryUrls.put("others", "http://content.example/v1/wallpapers/weekly/a");
    }

    private RecyclerView recyclerView;
    private SwipeRefreshGlobalLayout refreshLayout;
    private LinearLayoutManager layoutManager;

    private WallpaperOnlineAdapter wallpaperAdapter;
    private AdWrapperAdapter adapter;

    private WallpaperDao wallpaperManager;
    /**
     * Given to WallpaperOnlineAdapter in onCreateView; this class only clears and appends to it in
     * place and never reassigns it.
     */
    private List<WallpaperBean> wallpapers = new ArrayList<>();
    private ScrollListener scrollListener;

    private ProgressBar progressBar;
    private RelativeLayout retryArea;
    private Button retryButton;

    private String category;
    /**
     * firstUrl stays fixed per category and is used by refresh and retry, while nextUrl advances
     * to each response's "next" value.
     */
    private String firstUrl;
    private String previousUrl;
    private String nextUrl;
    /**
     * Set by onNativeAdLoaded and checked only by loadNativeAd; loadData and onResume request ads
     * regardless of it.
     */
    private boolean adLoaded;
    private RecyclerPositionHelper positionHelper;

    public static WallpaperOnlineFragment2 newInstance(int position) {
        WallpaperOnlineFragment2 f = new WallpaperOnlineFragment2();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    /**
     * first=true clears the list before adding the new page, and first=false appends. An ad is
     * requested on each call only while the fragment is the visible page.
     */
    private void loadData(String url, final boolean first) {

        if (isMenuVisible()) {
            AdLoader.loadAdBean(getContext(), AdLoader.placementId, this);
        }

        Log.d("WallpaperOnlineFragment", "loadData: " + url);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final List<WallpaperBean> temp = new ArrayList<>();
                try {
                    // getString throws when "next" is missing, which lands in the catch.
                    // previousUrl receives the old nextUrl before the field is overwritten; the
                    // local variable shadows the field, hence the qualified this.
                    String nextUrl = response.getString("next");
                    previousUrl = WallpaperOnlineFragment2.this.nextUrl;
                    WallpaperOnlineFragment2.this.nextUrl = nextUrl;

                    JSONArray array = response.getJSONArray("data");
                    int size = array.length();

                    for (int i = 0; i < size; i++) {
                        JSONObject thumb = array.getJSONObject(i);
                        // Entries that parse to null are skipped, so a page of 20 objects with 3
                        // unparsable ones adds 17 wallpapers.
                        WallpaperBean wallpaper = WallpaperDao.parseWallpaper(getContext(), thumb);
                        if (wallpaper != null) {
                            temp.add(wallpaper);
                        }
                    }
                } catch (Exception e) {
                    // On a parse failure the retry area is shown and loadingMore is cleared. Any
                    // items already collected in temp are still applied below, and in that case
                    // the retry area is hidden again.
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.VISIBLE);
                    scrollListener.loadingMore = false;
                }

                // Only a non-empty page updates the list and cache, hides the progress and retry
                // views, stops the refresh spinner and clears loadingMore. An empty first page hides
                // the progress, stops the spinner and offers a retry when nothing is shown.
                if (temp.size() > 0) {
                    if (first) {
                        wallpapers.clear();
                    }
                    wallpapers.addAll(temp);
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.GONE);
                    wallpaperManager.cacheList(category, wallpapers);
                    refreshLayout.setRefreshing(false);
                    scrollListener.loadingMore = false;
                    adapter.notifyDataSetChanged();
                } else if (first) {
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    if (wallpapers.isEmpty()) {
                        retryArea.setVisibility(View.VISIBLE);
                    }
                }
                // This refers to the field, because the local nextUrl is scoped to the try block.
                // An empty or null next marks the end of data, and the same check also stops
                // ScrollListener from paging.
                if (TextUtils.isEmpty(nextUrl)) {
                    adapter.setNoMoreData();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list already shown is kept; only the spinner and progress bar stop, and the
                // retry area appears.
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                Log.e("WallpaperOnlineFragment", "fail get wallpapers:" + error.getMessage());
            }
        };

        if (url != null) {
            // A GET with no body, tagged with the hosting activity's simple class name.
            wallpaperManager.postRequest(Request.Method.GET, null, getActivity().getClass().getSimpleName(), url, listener, errorListener);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh refetches the first page with first=true, so the list is replaced rather
        // than extended.
        loadData(firstUrl, true);
    }

    public void loadNativeAd() {
        // Requests an ad only while none has arrived yet.
        if (!adLoaded) {
            AdLoader.loadAdBean(getContext(), AdLoader.placementId, this);
        }
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // Retry requests the first page again and replaces the list. The progress bar
                // replaces the retry area until a response arrives.
                loadData(firstUrl, true);
                progressBar.setVisibility(View.VISIBLE);
                retryArea.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing position. A position past the end of sortTypes falls back to index 0;
        // with three sort types, position 5 gives sortTypes[0]. Without a position, the
        // "categories" string is used, which may be null.
        int position = getArguments().getInt("position", -1);
        if (position != -1) {
            category = position < WallpaperDao.sortTypes.length ? WallpaperDao.sortTypes[position]
                    : WallpaperDao.sortTypes[0];
        } else {
            String categories = getArguments().getString("categories");
            category = categories;
        }
        wallpaperManager = WallpaperDao.getInstance(getContext());
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallpaper_online_fragment, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.load_progress);
        retryArea = (RelativeLayout) rootView.findViewById(R.id.retry_area);
        retryButton = (Button) retryArea.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        wallpaperAdapter = new WallpaperOnlineAdapter(this, category, wallpapers);
        // Supplies the last visible position that ScrollListener compares against the item count.
        positionHelper = RecyclerPositionHelper.create(recyclerView);

        // The wrapper is the adapter the RecyclerView actually sees, so every notification and
        // footer or ad change goes through it.
        adapter = new AdWrapperAdapter(wallpaperAdapter);
        recyclerView.setAdapter(adapter);
        scrollListener = new ScrollListener();
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout = (SwipeRefreshGlobalLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // All three URLs start at the category's entry, so the first load from onResume, which
        // uses nextUrl, fetches the first page.
        firstUrl = categoryUrls.get(category);
        previousUrl = categoryUrls.get(category);
        nextUrl = categoryUrls.get(category);

        return rootView;
    }

    @Override
    public void onNativeAdLoaded(FacebookNativeAdBean ad) {
        // Marks an ad as received so loadNativeAd stops requesting, and hands the ad to the
        // wrapper for display.
        adLoaded = true;
        adapter.setNativeAd(ad);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list clears loadingMore and loads from nextUrl with first=false; on the first
        // resume nextUrl still equals firstUrl. A non-empty list is just redrawn. Either way a new
        // ad is requested.
        if (wallpapers.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            scrollListener.loadingMore = false;
            loadData(nextUrl, false);
        } else {
            adapter.notifyDataSetChanged();
            scrollListener.loadingMore = false;
            progressBar.setVisibility(View.GONE);
        }
        AdLoader.loadAdBean(getContext(), AdLoader.placementId, this);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
                // A null category is logged under the first sort type's name.
                EventTracker.logEvent("wallpaper_online_list_page_tab_" + (category == null ? WallpaperDao.sortTypes[0] : category));

        }
    }

    public class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Starts true, so no scroll paging happens until onResume clears it. A successful
         * non-empty response clears it again after each page.
         */
        private boolean loadingMore = true;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Load the next page once the last item is reached while scrolling down
            if (!loadingMore
                    && wallpapers.size() > 0
                    && !TextUtils.isEmpty(nextUrl)
                    && positionHelper.findLastVisibleItemPosition() >= wallpaperAdapter.getItemCount() - 1
                    && dy > 0) {
                // The footer is shown and loadingMore is set in the same pass, so further scroll
                // events send no duplicate request until a response clears the flag.
                adapter.setLoadingMore(true);
                loadData(nextUrl, false);
                loadingMore = true;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    }
}
