/*
 * Fetches the wallpaper categories for the device language and shows them in a pull-to-refresh
 * list wrapped by an AdWrapperAdapter. onCreateView builds both request URLs from the category's
 * base URL plus the language code; onResume loads when the list is empty, and refresh and retry
 * reload the same URL. Every caller passes refresh as true, so each non-empty reply replaces the
 * whole list rather than adding to it. The views and adapters made in onCreateView are used by the
 * response handlers, so no load may start before the view exists.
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
import com.zenrinor.launcher.theme.adapter.WallpaperCategoryAdapter;
import com.zenrinor.launcher.theme.bean.WallpaperCategoryBean;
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

public class WallpaperCategoriesFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener{
    private String category;
    /**
     * Base URLs keyed by the sort type chosen in onCreate; each ends in a language= parameter that
     * onCreateView completes.
     */
    public static HashMap<String, String> CATEGORY_URLS = new HashMap<>();

    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WallpaperCategoryAdapter adapter;
    private AdWrapperAdapter loadMoreAdapter;
    /**
     * Handed to the adapter; the response handler clears and refills this same list.
     */
    private List<WallpaperCategoryBean> categories = new ArrayList<>();
    private WallpaperDao wallpaperManager;
    private ProgressBar loadProgress;
    private RelativeLayout retryArea;
    private Button retryButton;
    /**
     * Both hold the same URL: refreshUrl serves pull-to-refresh and retry, categoriesUrl the first
     * load in onResume.
     */
    private String refreshUrl, categoriesUrl;
    private RecyclerPositionHelper scrollHelper;

    static {
        CATEGORY_URLS.put("categories", "http://theme.themes.example/v1/wallpapers/all/tags?language=");
    }

    public static WallpaperCategoriesFragment newInstance(int position) {
        WallpaperCategoriesFragment fragment = new WallpaperCategoriesFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Issues a GET with no body through WallpaperDao; when url is null nothing is sent and neither
     * handler runs, so the spinner and retry area stay as the caller left them.
     */
    private void loadCategories(String url, final boolean refresh) {
        Log.d("WallpaperCategories", "loadData: "+url);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                List<WallpaperCategoryBean> categories = new ArrayList<>();
                // Parsing stops at the first bad entry, and entries parsed before it are kept.
                // Example: if the third of five items lacks icon, the first two still show.
                try {
                    JSONArray array = response.getJSONArray("data");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        WallpaperCategoryBean category = new WallpaperCategoryBean();
                        JSONObject object = array.getJSONObject(i);
                        category.category = object.getString("category");
                        category.iconUrl = object.getString("icon");
                        category.id = object.getString("id");
                        categories.add(category);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Only a non-empty result replaces the list; an empty or wholly unparsable reply
                // keeps the old entries and shows the retry area.
                if(categories.size()>0){
                    if(refresh){
                        WallpaperCategoriesFragment.this.categories.clear();
                    }
                    WallpaperCategoriesFragment.this.categories.addAll(categories);
                    loadProgress.setVisibility(View.GONE);
                    retryArea.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // Notifies the wrapper, which covers the inner category adapter's rows.
                    loadMoreAdapter.notifyDataSetChanged();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    loadProgress.setVisibility(View.GONE);
                    retryArea.setVisibility(View.VISIBLE);
                }
                if(TextUtils.isEmpty(categoriesUrl)){
                    loadMoreAdapter.setNoMoreData();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                loadProgress.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                Log.e("WallpaperCategories", "fail get wallpapers:"+error.getMessage());
            }
        };
        if(url!=null){
            wallpaperManager.postRequest(Request.Method.GET, null, getActivity().getClass().getSimpleName(), url, listener, errorListener);
        }
    }

    @Override
    public void onRefresh() {
        loadCategories(refreshUrl, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // Retry reloads from the start with refresh set, replacing any entries.
                loadCategories(refreshUrl, true);
                loadProgress.setVisibility(View.VISIBLE);
                retryArea.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing position defaults to 0, and positions past the end of sortTypes fall back to
        // the first sort type.
        int position = getArguments().getInt("position", 0);
        category = position<WallpaperDao.sortTypes.length?
                WallpaperDao.sortTypes[position] :WallpaperDao.sortTypes[0];
        Log.d("WallpaperCategories", "onCreate: "+category);
        wallpaperManager = WallpaperDao.getInstance(getContext());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wallpaper_online_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        loadProgress = (ProgressBar) view.findViewById(R.id.load_progress);
        retryArea = (RelativeLayout)view.findViewById(R.id.retry_area);
        retryButton = (Button) retryArea.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WallpaperCategoryAdapter(this, category, categories);
        scrollHelper = RecyclerPositionHelper.create(recyclerView);
        loadMoreAdapter = new AdWrapperAdapter(adapter);
        recyclerView.setAdapter(loadMoreAdapter);
        swipeRefreshLayout = (SwipeRefreshGlobalLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The language code, e.g. en, is appended straight after the base URL's trailing language=
        // parameter.
        refreshUrl = CATEGORY_URLS.get(category) + getResources().getConfiguration().locale.getLanguage();
        Log.d("WallpaperCategories", "onCreateView: "+refreshUrl);
        categoriesUrl = CATEGORY_URLS.get(category) + getResources().getConfiguration().locale.getLanguage();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while no categories are held; otherwise the held list is redrawn.
        if(categories.size()==0){
            loadProgress.setVisibility(View.VISIBLE);
            loadCategories(categoriesUrl, true);
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible){
            // Logs the sort type, or the first one when onCreate has not set it yet.
            EventTracker.logEvent("wallpaper_online_list_page_tab_"+(category==null? WallpaperDao.sortTypes[0]:category));
        }
    }
}
