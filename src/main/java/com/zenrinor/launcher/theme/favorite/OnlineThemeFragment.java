/*
 * Shows one category of online themes as a paged, pull-to-refresh list, with an AdWrapperAdapter
 * around a ThemeListAdapter supplying an ad slot and a load-more footer. loadThemes builds a POST
 * body and URL from the current item count and sends them through ThemeDao. Its listeners parse
 * the reply with parseThemes, append to or replace the shared themes list, cache it and update
 * both adapters. OnlineScrollListener starts the next page when the last row is reached, and its
 * loading and total fields are shared state written by the response handlers. onCreate must pick
 * the category and DAO, and onCreateView must build the views, adapters and scroll listener,
 * before onResume or any reply runs.
 */
package com.zenrinor.launcher.theme.favorite;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.zenrinor.launcher.theme.adapter.ThemeListAdapter;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;
import com.zenrinor.launcher.util.RecyclerPositionHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineThemeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener, NativeAdListener {
    /**
     * Maps category keys to list endpoints; buildUrl looks up the current category here, so the
     * category chosen in onCreate needs a matching key for a URL to be found.
     */
    public static HashMap<String, String> CATEGORY_URLS = new HashMap<>();

    static {
        CATEGORY_URLS.put("latest", "https://api.themes.example:3001/v2/themes/recently/a");
        CATEGORY_URLS.put("hot", "https://api.themes.example:3001/v2/themes/alltime/a");
    }

    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ThemeListAdapter adapter;
    private String category;
    /**
     * Themes from every page loaded so far; it is cleared only by a refresh reply that carries at
     * least one theme.
     */
    private List<ThemeBean> themes = new ArrayList<>();
    private ThemeDao themeManager;
    public static OnlineThemeFragment newInstance(int position) {
        OnlineThemeFragment fragment = new OnlineThemeFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    private ProgressBar loadProgress;
    private RelativeLayout retryArea;
    private Button retryButton;

    private RecyclerPositionHelper scrollHelper;
    private AdWrapperAdapter loadMoreAdapter;
    private OnlineScrollListener scrollListener;
    /**
     * Set once an ad arrives so that loadNativeAd stops asking for another; loadThemes does not
     * consult it.
     */
    private boolean hasNativeAd;

    /**
     * Turns one reply page into ThemeBeans and, as a side effect, stores the server's overall item
     * count in scrollListener.total for the end-of-list checks. A missing key or wrong type makes
     * getString, getInt or getJSONArray throw, so one bad entry discards the whole page and the
     * caller shows the retry area.
     */
    private ArrayList<ThemeBean> parseThemes(JSONObject response) throws JSONException {
        ArrayList<ThemeBean> themes;
        JSONArray array = response.getJSONArray("data");
        scrollListener.total = response.getInt("total");
        int length = array.length();
        themes = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ThemeBean theme = new ThemeBean();
            JSONObject object = array.getJSONObject(i);
            theme.title = object.getString("title");
            theme.themeCover = object.getString("promoteImg");
            theme.pkgName = object.getString("pname");
            theme.author = object.getString("author");
            theme.summary = object.getString("summary");
            theme.logo = object.getString("logo");
            theme.img = object.getString("timg");
            theme.gpUrl = object.getString("gpurl");
            theme.zipUrl = object.getString("zipurl");
            theme.downloadNum = object.getString("dcount");
            JSONArray dimg = object.getJSONArray("dimg");
            theme.tag = object.getString("tag");
            ArrayList<String> bigThumbnails = new ArrayList<>();
            // Swap full-size screenshot URLs for their smaller variants
            for (int j = 0; j < dimg.length(); j++) {
                bigThumbnails.add(dimg.getString(j).replace("original.jpg", "360x640x100x0x0x1.jpg"));
            }
            theme.thumbnails = bigThumbnails;

            // Favorite state comes from local storage, not from the server, so it is read for each
            // theme here.
            theme.isFavorite = themeManager.isFavorite(theme.pkgName);
            themes.add(theme);
        }
        return themes;
    }

    private void loadThemes(final boolean refresh) {
        // Asks for an ad only while this fragment reports its menu as visible.
        if(isMenuVisible()){
            AdLoader.loadAdBean(getContext(), AdLoader.placementId, this);
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("ThemeOnlineFragment", "onResponse: " + response.toString());
                    ArrayList<ThemeBean> themes = parseThemes(response);
                    // An empty page leaves the existing list untouched and does not show the retry
                    // area; it only stops the spinners and the footer's loading state.
                    if(themes.size()>0){
                        if(refresh){
                            OnlineThemeFragment.this.themes.clear();
                        }
                        loadProgress.setVisibility(View.GONE);
                        retryArea.setVisibility(View.GONE);

                        OnlineThemeFragment.this.themes.addAll(themes);
                        // Caches the whole accumulated list under the category key, not just this
                        // page.
                        themeManager.cacheThemes(category, OnlineThemeFragment.this.themes);
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing the flag lets the scroll listener request the next page again.
                        scrollListener.loading = false;
                        loadMoreAdapter.notifyDataSetChanged();
                        // Example: with total 45, pages of 30 and 15 bring the list to 45, which
                        // reaches total, so the footer switches to its no-more-data state.
                        if(OnlineThemeFragment.this.themes.size()>=scrollListener.total){
                            loadMoreAdapter.setNoMoreData();
                        }
                    } else {
                        loadProgress.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        scrollListener.loading = false;
                        loadMoreAdapter.setLoadingMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadProgress.setVisibility(View.GONE);
                    retryArea.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    scrollListener.loading = false;
                    loadMoreAdapter.setLoadingMore(false);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadProgress.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                scrollListener.loading = false;
                loadMoreAdapter.setLoadingMore(false);
                Log.e("ThemeOnlineFragment", "fail get themes:"+error.getMessage());
            }
        };

        JSONObject params = buildParams(refresh);
        String url = buildUrl(refresh);
        // Sends a POST with the JSON body to the chosen URL through ThemeDao, passing along the
        // host activity's simple class name.
        themeManager.requestTheme(Request.Method.POST, getActivity().getClass().getSimpleName(), url, params, listener, errorListener);
    }

    /**
     * When paging, the offset is the inner adapter's item count, placed in the query string as
     * well as in the body; a refresh uses the bare endpoint. Example: after 30 items the URL ends
     * in ?startIndex=30.
     */
    private String buildUrl(boolean refresh){
        String categoryUrl = CATEGORY_URLS.get(category);
        String url ;
        if (!refresh) {
            url = categoryUrl + "?startIndex=" + adapter.getItemCount();
        } else {
            url = categoryUrl;
        }
        return url;
    }

    /**
     * Builds the request body from the device language code, a start offset (0 on refresh,
     * otherwise the inner adapter's item count) and a fixed page size of 30. Example: a refresh on
     * an English device sends language en, startIndex 0, pageNum 30.
     */
    private JSONObject buildParams(boolean refresh){
        Map<String, Object> params = new HashMap<>();
        params.put("language", getResources().getConfiguration().locale.getLanguage());
        if (refresh) {
            params.put("startIndex", 0);
        } else {
            params.put("startIndex", adapter.getItemCount());
        }
        params.put("pageNum",30);

        JSONObject paramsObj = new JSONObject(params);
        Log.d("ThemeOnlineFragment", "getUrlParams: "+params.toString());
        return paramsObj;
    }

    @Override
    public void onRefresh() {
        loadThemes(true);
    }

    @Override
    public void onNativeAdLoaded(FacebookNativeAdBean bean) {
        // Hands the loaded ad to the wrapper adapter, which holds it for its ad row.
        loadMoreAdapter.setNativeAd(bean);
        hasNativeAd = true;
    }

    public void loadNativeAd() {
        if(!hasNativeAd){
            AdLoader.loadAdBean(getContext(), AdLoader.placementId, this);
        }
    }

    /**
     * Drives load-more paging. loading starts true, so nothing pages before onResume clears it,
     * and total stays 0 until the first reply is parsed.
     */
    public class OnlineScrollListener extends RecyclerView.OnScrollListener{
        private boolean loading = true;
        private int total;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Ignores scrolls while a request is pending or before any theme exists.
            if (!loading && themes.size() > 0) {
                // A known total that the list already reaches ends paging instead of sending
                // another request.
                if(scrollListener.total>0 && scrollListener.total <= themes.size()){
                    loadMoreAdapter.setNoMoreData();
                } else if (scrollHelper.findLastVisibleItemPosition() >= adapter.getItemCount()-1 && dy > 0) {
                    loadMoreAdapter.setLoadingMore(true);
                    loadThemes(false);
                    // Set after the request is queued; the response and error handlers clear it.
                    loading = true;
                }
            }
        }
    }

    public void scrollTo(int position){
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // Retry continues from the current item count rather than refreshing, so themes
                // already shown are kept.
                loadThemes(false);
                loadProgress.setVisibility(View.VISIBLE);
                retryArea.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing position argument; newInstance always supplies one, so the string
        // category argument, defaulting to latest, applies only to fragments created with other
        // arguments.
        int position = getArguments().getInt("position", -1);
        if(position != -1){
            // Positions past the end of ThemeDao.TAGS fall back to its first tag.
            category = position<ThemeDao.TAGS.length? ThemeDao.TAGS[position]:ThemeDao.TAGS[0];
        } else {
            String cat = getArguments().getString("category", null);
            category = cat==null? "latest":cat;
        }

        themeManager = ThemeDao.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.theme_online_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        loadProgress = (ProgressBar) view.findViewById(R.id.load_progress);
        retryArea = (RelativeLayout)view.findViewById(R.id.retry_area);
        retryButton = (Button) retryArea.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeListAdapter(this, category, themes);
        scrollHelper = RecyclerPositionHelper.create(recyclerView);
        // The RecyclerView gets the wrapper, which adds ad and footer rows around the inner theme
        // adapter; paging offsets come from the inner adapter alone.
        loadMoreAdapter = new AdWrapperAdapter(adapter);
        recyclerView.setAdapter(loadMoreAdapter);

        // Created here, so parseThemes and the reply handlers that write its fields depend on
        // onCreateView having run.
        scrollListener = new OnlineScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout = (SwipeRefreshGlobalLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first show, displays the spinner and requests a page, then clears loading so that
        // scrolling can page.
        if(themes.size()==0){
            loadProgress.setVisibility(View.VISIBLE);
            loadThemes(false);
            scrollListener.loading = false;
        } else {
            // Favorites may have changed while this tab was away, so each cached theme's flag is
            // read again before redrawing.
            for (ThemeBean theme : themes) {
                theme.isFavorite = themeManager.isFavorite(theme.pkgName);
            }
            loadProgress.setVisibility(View.GONE);
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible){
            // category is still null if visibility is set before onCreate, in which case the first
            // tag is logged.
            EventTracker.logEvent("theme_online_list_page_tab_"+(category==null? ThemeDao.TAGS[0]:category));
        }
    }
}
