package com.zenrinor.launcher.theme;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.adapter.WallpaperPagerAdapter;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.themelauncher.pokemon.R;

import java.util.List;

/**
 * Swipeable pager of online wallpapers. "detailFrom" 0 pages through the list cached under "tag",
 * 2 through the favorites; "wallpaperId" picks the first page. Back reports the page as
 * "currentPosition".
 */
public class WallpaperDetailActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private List<WallpaperBean> wallpapers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.theme_detail_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        toolbar.setBackgroundColor(0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        WallpaperDao wallpaperDao = WallpaperDao.getInstance(this);
        if (intent.getIntExtra("detailFrom", 0) == 2) {
            wallpapers = wallpaperDao.getFavorites();
        } else {
            wallpapers = wallpaperDao.loadCachedOrFetch(intent.getStringExtra("tag"), null, null, null, false);
        }
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        WallpaperPagerAdapter adapter = new WallpaperPagerAdapter(getSupportFragmentManager(), wallpapers);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(indexOf(intent.getStringExtra("wallpaperId")));
    }

    private int indexOf(String id) {
        if (!TextUtils.isEmpty(id) && wallpapers != null) {
            for (int i = 0; i < wallpapers.size(); i++) {
                if (id.equals(wallpapers.get(i).id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("currentPosition", viewPager.getCurrentItem());
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackPage("wallpaper_online_detail_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_wallpaper_online_detail");
    }
}
