/*
 * Pages through theme details in a ViewPager, with the theme list chosen by the "detailFrom"
 * extra: 0 and 3 load themes by the "tag" extra, 2 loads favorites and 4 loads online themes. Any
 * other value leaves the pager empty. The pager opens at the theme whose package matches the
 * "pkgName" extra. On back it returns the shown index as "currentPosition" with RESULT_OK, except
 * for source 3, and leaving the screen records store visits and clears Glide's memory cache.
 */
package com.zenrinor.launcher.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.adapter.ThemePagerAdapter;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeDetailActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private Toolbar toolbar;

    private ThemeDao themeRepository;
    private String tag;
    /**
     * Source of the list, from the "detailFrom" extra; it also decides whether a result is
     * returned on back (3 skips it) and whether a visit is recorded on pause (4 skips it).
     */
    private int detailFrom = 0;

    private List<ThemeBean> themes = new ArrayList<ThemeBean>();

    private ThemePagerAdapter pagerAdapter;

    /**
     * Set only for source 3, so that onBackPressed returns no result.
     */
    private boolean skipResult;

    /**
     * Linear search for the first theme with this package name. An empty name, an empty list or no
     * match all give 0; for packages p1, p2 and p3, p3 gives 2.
     */
    private int findPackagePosition(String packageName) {
        int position = 0;
        if (TextUtils.isEmpty(packageName) || themes == null || themes.size() == 0) {
            return position;
        }
        int size = themes.size();
        for (int i = 0 ; i < size ; i++) {
            String pkg = themes.get(i).pkgName;
            if (packageName.equals(pkg)) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public void onBackPressed() {
        if (!skipResult) {
            Intent intent = new Intent();
            // Set before super.onBackPressed finishes the activity, because a result set after
            // finish is not delivered.
            intent.putExtra("currentPosition", viewPager.getCurrentItem());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
        finish();
    }

    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence this check alongside @TargetApi.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setContentView(R.layout.theme_detail_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.vp_content);
        themeRepository = ThemeDao.getInstance(this);
        Intent intent = getIntent();
        detailFrom = intent.getIntExtra("detailFrom", 0);
        tag = intent.getStringExtra("tag");
        List<ThemeBean> list = null;
        switch (detailFrom) {
            case 0:
                list = themeRepository.fetchThemesByTag(tag, null, null, false);
                break;
            case 2:
                list = themeRepository.getFavoriteThemes();
                break;
            case 3:
                list = themeRepository.fetchThemesByTag(tag, null, null, false);
                skipResult = true;
                break;
            case 4:
                list = themeRepository.getOnlineThemes();
                break;
        }
        // A null list, from an unhandled source, leaves themes empty.
        if (list != null && list.size() > 0) {
            themes.addAll(list);
        }
        int current = findPackagePosition(intent.getStringExtra("pkgName"));
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), themes);
        viewPager.setAdapter(pagerAdapter);
        // Set before the listener is attached, so opening at this page records no swipe event.
        viewPager.setCurrentItem(current);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                EventTracker.trackEvent("theme_store", "theme_online_detail_page_action", "theme_detail_page_swipe");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Log.d("ThemeDetailActivity", "onCreate");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.d("ThemeDetailActivity", "onDestroy");
        super.onDestroy();
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_theme_online_list");
        // Clears Glide's in-memory image cache as the screen goes away.
        Glide.get((Context) this).clearMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow takes the same path as the back key, so the result is
                // returned here too.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (detailFrom != 4) {
            ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_theme_online_detail");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
