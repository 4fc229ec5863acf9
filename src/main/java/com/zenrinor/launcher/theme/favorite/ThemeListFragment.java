/*
 * Shows a paged list of online themes for one tag, with pull-to-refresh, a retry area and a native
 * ad slot. newInstance stores the tag in the arguments and registers it in the static categoryUrls
 * map. loadThemes then posts language, start index, tag and page size to that URL through
 * ThemeDao. Replies become ThemeBean items with favorite flags from the DAO; they are appended to
 * the themes list shared with ThemeListAdapter and cached per tag. ThemeScrollListener asks for
 * the next page on downward scrolls past the last row, and it shares isLoading and the server
 * total with the response handler.
 */
package com.zenrinor.launcher.theme.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener;
import com.zenrinor.launcher.theme.adapter.AdWrapperAdapter;
import com.zenrinor.launcher.theme.adapter.ThemeListAdapter;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.ThemeBean;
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

public class ThemeListFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshGlobalLayout.OnRefreshListener, NativeAdListener {
    /**
     * Every tag registered in newInstance maps to this single endpoint; the tag itself goes in the
     * request body.
     */
    private static String baseUrl = "https://api.themes.example:3001/themes";
    /**
     * Static map shared by every instance and filled only by newInstance.
     */
    public static HashMap<String, String> categoryUrls = new HashMap<>();

    private SwipeRefreshGlobalLayout refreshLayout;
    private RecyclerView recyclerView;
    private ThemeListAdapter themeListAdapter;
    private List<ThemeBean> themes = new ArrayList<>();

    private ProgressBar progressBar;
    private RelativeLayout retryArea;
    private Button retryButton;

    private ThemeDao themeRepository;
    private LinearLayoutManager layoutManager;
    private AdWrapperAdapter wrapperAdapter;
    /**
     * Tag from the arguments, or latest when none was given. It is used in the URL lookup, the
     * request body, the cache key and the analytics event.
     */
    private String category;

    private boolean adLoaded;

    /**
     * Registers the tag's URL in the static map as a side effect; loadThemes reads it back by tag.
     */
    public static ThemeListFragment newInstance(String category) {
        ThemeListFragment fragment = new ThemeListFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        categoryUrls.put(category, baseUrl);
        fragment.setArguments(args);
        return fragment;
    }

    private ThemeScrollListener scrollListener;
    private RecyclerPositionHelper scrollTracker;


    /**
     * Catches JSONException itself and returns null rather than a partial list. It writes the
     * server total into the scroll listener first, so the listener must exist. timg is optional;
     * every other key is required.
     */
    private ArrayList<ThemeBean> parseThemes(JSONObject response) {
        ArrayList<ThemeBean> beans = null;
        try {
            JSONArray themes = response.getJSONArray("data");
            scrollListener.total = response.getInt("total");
            int length = themes.length();
            beans = new ArrayList<>();

            for (int i = 0; i < length; i++) {
                ThemeBean themeBean = new ThemeBean();
                JSONObject jsonObject = themes.getJSONObject(i);

                themeBean.title = jsonObject.getString("title");
                themeBean.themeCover = jsonObject.getString("promoteImg");
                themeBean.pkgName = jsonObject.getString("pname");
                themeBean.author = jsonObject.getString("author");
                themeBean.summary = jsonObject.getString("summary");
                themeBean.logo = jsonObject.getString("logo");
                if (jsonObject.has("timg")) {
                    themeBean.img = jsonObject.getString("timg");
                }
                themeBean.gpUrl = jsonObject.getString("gpurl");
                themeBean.zipUrl = jsonObject.getString("zipurl");
                themeBean.downloadNum = jsonObject.getString("dcount");
                themeBean.tag = jsonObject.getString("tag");

                JSONArray thumbnails = jsonObject.getJSONArray("dimg");
                ArrayList<String> imgUrls = new ArrayList<>();
                Log.d("ThemeCategoryList", "parseData: " + thumbnails.length());
                for (int j = 0; j < thumbnails.length(); j++) {
                    // request the scaled-down preview instead of the original image
                    String imgUrl = thumbnails.getString(j).replace("original.jpg", "360x640x100x0x0x1.jpg");
                    imgUrls.add(imgUrl);
                }
                themeBean.thumbnails = imgUrls;
                themeBean.isFavorite = themeRepository.isFavorite(themeBean.pkgName);
                beans.add(themeBean);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ThemeCategoryList", "parseData: " + e);
            beans = null;
        }
        return beans;
    }

    /**
     * Requests one page. With refresh the request restarts at index 0, and the list is replaced
     * only when the reply has items.
     */
    private void loadThemes(final boolean refresh) {
        // An ad is requested on every load while this page is visible, regardless of adLoaded.
        if (isMenuVisible()) {
            AdLoader.loadAdBean(getContext(), AdLoader.THEME_LIST_PLACEMENT, this);
        }
        Response.Listener<JSONObject> loadThemeListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("ThemeCategoryList", "onResponse: " + response.toString());

                    // parseThemes yields null on bad JSON. The size() call then throws into the
                    // catch below, which shows the retry area.
                    ArrayList<ThemeBean> THemes = parseThemes(response);
                    if (THemes.size() > 0) {
                        if (refresh) {
                            themes.clear();
                        }
                        Log.d("ThemeCategoryList", "onResponse: " + THemes.size());
                        progressBar.setVisibility(View.GONE);
                        retryArea.setVisibility(View.GONE);
                        themes.addAll(THemes);
                        // Caches the whole accumulated list under this tag.
                        themeRepository.cacheThemes(category, themes);
                        themeListAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        scrollListener.isLoading = false;
                        wrapperAdapter.notifyDataSetChanged();
                        // This test fires only once the list exceeds total. The equal case is
                        // picked up by ThemeScrollListener: for example, total 60 after two pages
                        // of 30 gives 60 > 60 false here, and the next scroll marks the end.
                        if (themes.size() > scrollListener.total) {
                            wrapperAdapter.setNoMoreData();
                        }
                    } else {
                        // An empty next page removes the loading footer and shows a toast.
                        // isLoading stays true, so scrolling requests no further page until a
                        // non-empty response clears it. An empty refresh only stops the animation.
                        refreshLayout.setRefreshing(false);
                        if (!refresh) {
                            wrapperAdapter.setLoadingMore(false);
                            wrapperAdapter.notifyDataSetChanged();
                            Toast.makeText(getContext(), R.string.wallpaper_nomore_wallpapers, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }

        };

        // Network failures show the retry area and leave both the list and isLoading as they were.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                Log.e("ThemeCategoryList", "fail get themes:" + volleyError.getMessage());
            }

        };

        JSONObject params = buildParams(refresh);
        // POST to the base URL registered for this tag in newInstance.
        themeRepository.requestTheme(Request.Method.POST, getActivity().getClass().getSimpleName(),
                categoryUrls.get(category), params, loadThemeListener, errorListener);
    }

    /**
     * For a next page, startIndex is the inner adapter's item count, so 30 shown rows request from
     * 30. The tag and a fixed pageNum of 30 are sent too.
     */
    private JSONObject buildParams(boolean refresh) {
        JSONObject params;
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("language", getResources().getConfiguration().locale.getLanguage());
        if (refresh) {
            urlParams.put("startIndex", 0);
        } else {
            urlParams.put("startIndex", themeListAdapter.getItemCount());
        }
        urlParams.put("tag", category);
        urlParams.put("pageNum", 30);
        params = new JSONObject(urlParams);
        Log.d("ThemeCategoryList", "getUrlParams: " + urlParams);
        return params;
    }

    @Override
    public void onRefresh() {
        loadThemes(true);

    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // Retry continues from the current count rather than refreshing.
                loadThemes(false);
                progressBar.setVisibility(View.VISIBLE);
                retryArea.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or null argument falls back to latest.
        String argument = getArguments().getString("category", null);

        category = argument == null ? "latest" : argument;

        themeRepository = ThemeDao.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_online_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.load_progress);
        retryArea = (RelativeLayout) view.findViewById(R.id.retry_area);
        retryButton = (Button) retryArea.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        themeListAdapter = new ThemeListAdapter(this, category, themes);
        scrollTracker = RecyclerPositionHelper.create(recyclerView);
        wrapperAdapter = new AdWrapperAdapter(themeListAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        // Built before any load, because parseThemes writes its total.
        scrollListener = new ThemeScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout = (SwipeRefreshGlobalLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onNativeAdLoaded(FacebookNativeAdBean ad) {
        wrapperAdapter.setNativeAd(ad);
        adLoaded = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        // With an empty list, the first page is requested from the adapter count and scroll paging
        // is enabled at once. Otherwise favorites are re-read from the DAO and the list is
        // redrawn.
        if (themes.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            loadThemes(false);
            scrollListener.isLoading = false;
        } else {
            for (ThemeBean themeBean : themes) {
                themeBean.isFavorite = themeRepository.isFavorite(themeBean.pkgName);
            }
            progressBar.setVisibility(View.GONE);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Logs a tab view event each time this page becomes visible, using the first tag while
        // category is still unset.
        if (menuVisible) {
            EventTracker.trackEvent("theme_online_list_page_tab_" + (category == null ? ThemeDao.TAGS[0] : category));
        }
    }

    /**
     * isLoading starts true, so scrolling fetches no page until onResume or a non-empty reply
     * clears it. total is 0 until the first reply is parsed.
     */
    public class ThemeScrollListener extends RecyclerView.OnScrollListener {
        private boolean isLoading = true;
        private int total = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);

            if (!isLoading) {
                if (themes.size() > 0) {
                    // Once a known total has been reached, the end is marked instead of requesting
                    // more.
                    if (scrollListener.total > 0 && scrollListener.total <= themes.size()) {
                        wrapperAdapter.setNoMoreData();
                    } else if (scrollTracker.findLastVisibleItemPosition() >= themeListAdapter.getItemCount() - 1) {
                        // load the next page when scrolling down past the last item
                        if (dy > 0) {
                            // Example: with 30 rows, reaching position 29 while scrolling down
                            // shows the loading footer and requests from index 30. isLoading then
                            // blocks repeats until a non-empty reply.
                            wrapperAdapter.setLoadingMore(true);
                            loadThemes(false);
                            isLoading = true;
                        }
                    }
                }
            }
        }

    }
}
