/*
 * Shows a list of theme categories fetched with a GET request through ThemeDao, with
 * pull-to-refresh and a retry area. The tab position given to newInstance picks a tag from
 * ThemeDao.TAGS in onCreate, and that tag selects the base URL in categoryUrls. Replies are parsed
 * into ThemeCategoryBean items and put into the list shared with ThemeCategoryAdapter, which the
 * recycler shows inside AdWrapperAdapter. Every load, whether from onResume, retry or refresh,
 * starts at index 0 and replaces the list when items arrive.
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

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.adapter.AdWrapperAdapter;
import com.zenrinor.launcher.theme.adapter.ThemeCategoryAdapter;
import com.zenrinor.launcher.theme.bean.ThemeCategoryBean;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;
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

public class ThemeCategoryFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener {
    /**
     * Static map shared by all instances and keyed by category. The static block fills its only
     * entry.
     */
    public static HashMap<String, String> categoryUrls;
    private List<ThemeCategoryBean> categories = new ArrayList<>();

    private SwipeRefreshGlobalLayout refreshLayout;
    private RecyclerView recyclerView;
    private ThemeCategoryAdapter categoryAdapter;
    private ProgressBar progressBar;
    private RelativeLayout retryArea;
    private Button retryButton;
    private ThemeDao themeRepository;
    private LinearLayoutManager layoutManager;
    private AdWrapperAdapter wrapperAdapter;
    private String category;

    static {
        categoryUrls = new HashMap<>();
        categoryUrls.put("categories", "https://api.themes.example:3001/v2/themes/categories?language=");
    }

    /**
     * The position is stored in the arguments and mapped to a tag in onCreate.
     */
    public static ThemeCategoryFragment newInstance(int position) {
        ThemeCategoryFragment fragment = new ThemeCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads category, icon and id from each item of data. A missing key throws, and the caller
     * treats the page as failed. No total count is read here.
     */
    private ArrayList<ThemeCategoryBean> parseCategories(JSONObject response) throws JSONException {
        JSONArray themes = response.getJSONArray("data");
        int length = themes.length();
        ArrayList<ThemeCategoryBean> beans = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ThemeCategoryBean themeCategoryBean = new ThemeCategoryBean();
            JSONObject jsonObject = themes.getJSONObject(i);
            themeCategoryBean.category = jsonObject.getString("category");
            themeCategoryBean.iconUrl = jsonObject.getString("icon");
            themeCategoryBean.id = jsonObject.getString("id");
            beans.add(themeCategoryBean);
        }

        return beans;
    }

    /**
     * Sends the request and applies the reply on the Volley callbacks. Every caller in this class
     * passes refresh=true, so buildParams always sends startIndex 0.
     */
    private void loadCategories(final boolean refresh) {
        Response.Listener<JSONObject> loadCategoryListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<ThemeCategoryBean> THemes = parseCategories(response);
                    // An empty result leaves the list untouched and only ends the loading state. The
                    // old list is cleared only when new items arrived.
                    if (THemes.size() > 0) {
                        if (refresh) {
                            categories.clear();
                        }
                        progressBar.setVisibility(View.GONE);
                        retryArea.setVisibility(View.GONE);
                        categories.addAll(THemes);
                        categoryAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        wrapperAdapter.notifyDataSetChanged();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // An empty reply shows the retry area only when nothing is on screen yet;
                        // existing items stay visible.
                        if (categories.isEmpty()) {
                            retryArea.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // Only JSON errors are caught here. A malformed reply shows the retry area and
                    // keeps the list.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }

        };

        // Network failures show the retry area but keep any categories already shown.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                Log.e("ThemeOnlineFragment", "fail get themes:" + volleyError.getMessage());
            }

        };

        JSONObject params = buildParams(refresh);
        // The URL is the base looked up by category plus the locale's full string form, such as
        // en_US, while the body carries only the language code.
        themeRepository.requestTheme(Request.Method.GET, getActivity().getClass().getSimpleName(),
                categoryUrls.get(category) + getResources().getConfiguration().locale, params, loadCategoryListener, errorListener);
    }

    /**
     * pageNum is fixed at 30. The next-page branch would start at the adapter's item count.
     */
    private JSONObject buildParams(boolean refresh) {
        JSONObject params;
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("language", getResources().getConfiguration().locale.getLanguage());
        if (refresh) {
            urlParams.put("startIndex", 0);
        } else {
            urlParams.put("startIndex", categoryAdapter.getItemCount());
        }
        urlParams.put("pageNum", 30);
        params = new JSONObject(urlParams);
        return params;
    }

    @Override
    public void onRefresh() {
        loadCategories(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                loadCategories(true);
                progressBar.setVisibility(View.VISIBLE);
                retryArea.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance; 0 is used when no position was stored.
        int position = getArguments().getInt("position", 0);

        // Positions at or beyond the tag count fall back to the first tag, so position 7 with 5
        // tags uses TAGS[0].
        category = position < ThemeDao.TAGS.length ? ThemeDao.TAGS[position] : ThemeDao.TAGS[0];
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
        // The adapter receives the shared categories list and the chosen tag.
        categoryAdapter = new ThemeCategoryAdapter(this, category, categories);
        wrapperAdapter = new AdWrapperAdapter(categoryAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        refreshLayout = (SwipeRefreshGlobalLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads; later resumes only redraw what is already held.
        if (categories.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            loadCategories(true);
        } else {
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
}
