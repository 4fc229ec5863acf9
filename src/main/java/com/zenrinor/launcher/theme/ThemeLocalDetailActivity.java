package com.zenrinor.launcher.theme;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.favorite.ThemeDetailFragment2;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;
import com.themelauncher.pokemon.R;

import java.util.List;

/**
 * Pager of the themes on the phone, one detail page each, opened at the theme of the "pkgName"
 * extra.
 */
public class ThemeLocalDetailActivity extends AppCompatActivity {
    private List<ThemeBean> themes;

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

        themes = ThemeDao.getInstance(this).getLocalThemes();
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ThemeDetailFragment2.newInstance(position, themes.get(position));
            }

            @Override
            public int getCount() {
                return themes == null ? 0 : themes.size();
            }
        });
        viewPager.setCurrentItem(indexOfPackage(getIntent().getStringExtra("pkgName")));
    }

    private int indexOfPackage(String pkgName) {
        if (!TextUtils.isEmpty(pkgName) && themes != null) {
            for (int i = 0; i < themes.size(); i++) {
                if (pkgName.equals(themes.get(i).pkgName)) {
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
        EventTracker.trackPage("theme_local_detail_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_theme_local_detail");
    }
}
