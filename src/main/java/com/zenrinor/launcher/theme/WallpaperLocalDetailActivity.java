package com.zenrinor.launcher.theme;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.adapter.WallpaperListPagerAdapter;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.themelauncher.pokemon.R;

import java.util.List;

/**
 * Pager of the wallpapers on the phone, opened at the one of the "wallpaperId" extra.
 */
public class WallpaperLocalDetailActivity extends AppCompatActivity {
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

        wallpapers = WallpaperDao.getInstance(this).getLocalWallpapers();
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.setAdapter(new WallpaperListPagerAdapter(getSupportFragmentManager(), wallpapers));
        viewPager.setCurrentItem(indexOf(getIntent().getStringExtra("wallpaperId")));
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackPage("wallpaper_local_detail_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_wallpaper_local_detail");
    }
}
