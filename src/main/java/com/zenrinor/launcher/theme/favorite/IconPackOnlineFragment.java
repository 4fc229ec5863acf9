/*
 * Shows a paged list of online icon packs with pull-to-refresh, a retry area and a native ad slot.
 * Each page is posted through IconPackDao as JSON holding language, start index and page size. The
 * reply is parsed into IconPackBean items, which are appended to the shared iconPacks list and
 * cached. IconPackScrollListener requests the next page when the user scrolls down past the last
 * row, and it shares its isLoading flag and total count with the response handler. onCreateView
 * must run before any load, because parsing and the handlers use the views and the listener it
 * creates.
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

import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener;
import com.zenrinor.launcher.theme.adapter.AdWrapperAdapter;
import com.zenrinor.launcher.theme.adapter.IconPackAdapter;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.wallpaper.IconPackDao;
import com.zenrinor.launcher.util.RecyclerPositionHelper;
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

public class IconPackOnlineFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshGlobalLayout.OnRefreshListener, NativeAdListener {

    private SwipeRefreshGlobalLayout refreshLayout;
    private RecyclerView recyclerView;
    private IconPackAdapter iconPackAdapter;
    private ProgressBar progressBar;
    private RelativeLayout retryArea;
    private Button retryButton;
    /**
     * Backing list handed to IconPackAdapter in onCreateView. Pages are added to it in place, and
     * only a non-empty refresh clears it, so each change reaches the adapter through a notify
     * call.
     */
    private List<IconPackBean> iconPacks = new ArrayList<>();

    private IconPackDao iconPackRepository;
    private LinearLayoutManager layoutManager;
    private AdWrapperAdapter wrapperAdapter;
    /**
     * Set once an ad arrives in onNativeAdLoaded. While it is false, every load also requests an
     * ad.
     */
    private boolean adLoaded;
    private IconPackScrollListener scrollListener;
    private RecyclerPositionHelper scrollTracker;
    /**
     * Passed to the adapter and used as the cache key for the accumulated list.
     */
    private String packType = "iconPack";
    private final String apiUrl = "https://api.themes.example:3002/iconpacks/";

    public IconPackOnlineFragment() {
    }

    /**
     * Turns one page reply into beans. As a side effect it stores the server's total count in the
     * scroll listener, so the listener must already exist. A missing key throws JSONException, and
     * the whole page is dropped. Each dimg entry becomes a preview URL, and isFavorite is read
     * from the repository by package name.
     */
    private ArrayList<IconPackBean> parseIconPacks(JSONObject response) throws JSONException {

        JSONArray iconPacks = response.getJSONArray("data");
        Log.d("iconPacks:", iconPacks.toString());
        scrollListener.total = response.getInt("total");
        int length = iconPacks.length();
        ArrayList<IconPackBean> beans = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            IconPackBean iconPackBean = new IconPackBean();
            JSONObject jsonObject = iconPacks.getJSONObject(i);
            iconPackBean.title = jsonObject.getString("title");
            iconPackBean.pkgName = jsonObject.getString("pname");
            iconPackBean.author = jsonObject.getString("author");
            iconPackBean.summary = jsonObject.getString("summary");
            iconPackBean.logo = jsonObject.getString("logo");
            iconPackBean.img = jsonObject.getString("timg");
            iconPackBean.gpUrl = jsonObject.getString("gpurl");
            iconPackBean.zipUrl = jsonObject.getString("zipurl");
            iconPackBean.downloadNum = jsonObject.getString("dcount");
            JSONArray thumbnails = jsonObject.getJSONArray("dimg");
            ArrayList<String> imgUrls = new ArrayList<>();
            for (int j = 0; j < thumbnails.length(); j++) {
                // request the scaled-down preview instead of the original image
                String imgUrl = thumbnails.getString(j).replace("original.jpg", "360x640x100x0x0x1.jpg");
                imgUrls.add(imgUrl);
            }
            iconPackBean.thumbnails = imgUrls;
            iconPackBean.isFavorite = iconPackRepository.isFavorite(iconPackBean.pkgName);
            beans.add(iconPackBean);
        }

        return beans;
    }

    /**
     * Requests one page. With refresh the request restarts at index 0 and replaces the list,
     * otherwise the page is appended after what the adapter already holds. The reply arrives later
     * on the Volley listeners, which update the views and the scroll listener.
     */
    private void loadIconPacks(final boolean refresh) {
        // Asks for an ad only until one has been delivered; the fragment itself receives it in
        // onNativeAdLoaded.
        if (!adLoaded) {
            AdLoader.loadAdBean(getContext(), AdLoader.placementId, this);
        }
        Response.Listener<JSONObject> loadIconPackListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<IconPackBean> IconPacks = parseIconPacks(response);
                    // The loading state ends before the size check, so even an empty page stops
                    // the spinner and lets scrolling ask again.
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    scrollListener.isLoading = false;
                    // An empty page leaves the list as it was.
                    if (IconPacks.size() > 0) {
                        if (refresh) {
                            iconPacks.clear();
                        }
                        progressBar.setVisibility(View.GONE);
                        retryArea.setVisibility(View.GONE);
                        iconPacks.addAll(IconPacks);
                        // Caches the whole accumulated list, not just the new page.
                        iconPackRepository.cacheIconPacks(packType, iconPacks);
                        iconPackAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        scrollListener.isLoading = false;
                        wrapperAdapter.notifyDataSetChanged();
                        // Example: with a total of 45, pages of 30 and 15 give 45 items; 45 >= 45,
                        // so the wrapper switches to no more data.
                        if (iconPacks.size() >= scrollListener.total) {
                            wrapperAdapter.setNoMoreData();
                        }
                    }

                } catch (Exception e) {
                    // Parse and UI errors are logged and the retry area is shown, while the list
                    // stays as it was.
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }

        };

        // Network failures show the retry area. The list and isLoading are left untouched, so
        // after a failed page it is the retry button that restarts paging.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                Log.e("ThemeOnlineFragment", "fail get iconPacks:" + volleyError.getMessage());
            }

        };

        JSONObject params = buildParams(refresh);
        iconPackRepository.postIconPacks(apiUrl, params, loadIconPackListener, errorListener);
    }

    /**
     * Builds the JSON body. For a next page, startIndex is the inner adapter's item count, so with
     * 30 items shown the next request starts at 30. pageNum is fixed at 30.
     */
    private JSONObject buildParams(boolean refresh) {
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("language", getResources().getConfiguration().locale.getLanguage());
        if (refresh) {
            urlParams.put("startIndex", 0);
        } else {
            urlParams.put("startIndex", iconPackAdapter.getItemCount());
        }
        urlParams.put("pageNum", 30);
        JSONObject params = new JSONObject(urlParams);
        return params;
    }

    @Override
    public void onRefresh() {
        loadIconPacks(true);

    }

    /**
     * Works only after onCreateView has set recyclerView.
     */
    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // Retry appends from the current adapter count rather than refreshing, and brings
                // the spinner back in place of the retry area.
                loadIconPacks(false);
                progressBar.setVisibility(View.VISIBLE);
                retryArea.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO is fetched here, before onCreateView and onResume start any load that needs it.
        iconPackRepository = IconPackDao.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.icon_pack_online_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.load_progress);
        retryArea = (RelativeLayout) view.findViewById(R.id.retry_area);
        retryButton = (Button) retryArea.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list object that the response handler fills.
        iconPackAdapter = new IconPackAdapter(this, packType, iconPacks);
        scrollTracker = RecyclerPositionHelper.create(recyclerView);
        // The recycler shows the wrapper, which receives the ad and the loading and no-more-data
        // states. The handler notifies both adapters after each page.
        wrapperAdapter = new AdWrapperAdapter(iconPackAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        // Created after the adapters and tracker it reads, and before any load, because parsing
        // writes its total.
        scrollListener = new IconPackScrollListener();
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
        // With an empty list, the first page is requested from the adapter count, and scroll
        // paging is enabled right away by clearing the flag the listener starts with.
        if (iconPacks.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            loadIconPacks(false);
            scrollListener.isLoading = false;
        } else {
            // Returning with data, favorite flags are re-read from the repository and the list is
            // redrawn without a network call.
            for (IconPackBean iconPackBean : iconPacks) {
                iconPackBean.isFavorite = iconPackRepository.isFavorite(iconPackBean.pkgName);
            }
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Decides when to fetch the next page. isLoading starts true, so scrolling fetches nothing
     * until onResume or a page reply clears it. total stays 0 until the first reply is parsed.
     */
    public class IconPackScrollListener extends RecyclerView.OnScrollListener {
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
                if (iconPacks.size() > 0) {
                    // Once a known total has been reached, the end is marked instead of loading
                    // more.
                    if (scrollListener.total > 0 && scrollListener.total <= iconPacks.size()) {
                        wrapperAdapter.setNoMoreData();
                    } else if (scrollTracker.findLastVisibleItemPosition() >= iconPackAdapter.getItemCount() - 1) {
                        // load the next page when scrolling down past the last item
                        if (dy > 0) {
                            // Example: with 30 rows in the inner adapter, reaching position 29
                            // while dy is positive shows the footer and requests index 30.
                            // isLoading then blocks repeats until the reply clears it.
                            wrapperAdapter.setLoadingMore(true);
                            loadIconPacks(false);
                            isLoading = true;
                        }
                    }
                }
            }
        }
    }
}
