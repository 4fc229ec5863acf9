/*
 * Shows a swipeable pager of icon pack detail pages and opens it on the pack named by the
 * "pkgName" extra. The pack list comes from IconPackDao, chosen by the "detailFrom" extra.
 * onCreate fills packList before building the DetailPagerAdapter over it, and only then moves the
 * pager to the requested page. On leaving, the page the user ended on is returned to the caller as
 * the "currentPosition" result extra. Page views and page swipes are reported to EventTracker.
 */
package com.zenrinor.launcher.theme.iconpack;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.adapter.DetailPagerAdapter;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.wallpaper.IconPackDao;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class IconPackDetailActivity extends AppCompatActivity {

    private DetailPagerAdapter adapter;
    /**
     * Selects the list source in onCreate: 0 loads packs for the "tag" extra, 1 loads favorites,
     * and any other value leaves packList empty.
     */
    private int detailFrom;
    private IconPackDao iconPackManager;

    private List<IconPackBean> packList = new ArrayList<>();
    private String tag;
    private Toolbar toolbar;
    private ViewPager viewPager;

    /**
     * Linear search by package name. It falls back to 0 (the first page) when the name is empty,
     * the list is empty or no pack matches. For example, with packs [a, b, c], "c" gives 2 and "z"
     * gives 0.
     */
    private int indexOfPackage(String str) {
        if (!TextUtils.isEmpty(str) && this.packList != null && this.packList.size() != 0) {
            int size = this.packList.size();
            for (int i = 0; i < size; i++) {
                if (str.equals(this.packList.get(i).pkgName)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void onBackPressed() {
        Intent intent = new Intent();
        // The index is read from the pager at exit time, so it reflects any swipes, not the page
        // the activity opened on.
        intent.putExtra("currentPosition", this.viewPager.getCurrentItem());
        // -1 is Activity.RESULT_OK; the result must be set before super.onBackPressed finishes the
        // activity.
        setResult(-1, intent);
        super.onBackPressed();
    }

    @TargetApi(21)
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.icon_pack_detail_activity);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        // 0 is a fully transparent ARGB color, so the layout behind shows through the toolbar.
        this.toolbar.setBackgroundColor(0);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.viewPager = (ViewPager) findViewById(R.id.vp_content);
        this.iconPackManager = IconPackDao.getInstance(this);
        Intent intent = getIntent();
        this.detailFrom = intent.getIntExtra("detailFrom", 0);
        this.tag = intent.getStringExtra("tag");
        List<IconPackBean> fetchIconPacks;
        switch (this.detailFrom) {
            case 0:
                fetchIconPacks = this.iconPackManager.fetchIconPacks(this.tag, null, null, false);
                break;
            case 1:
                fetchIconPacks = this.iconPackManager.getFavoriteIconPacks();
                break;
            default:
                fetchIconPacks = null;
                break;
        }
        // A null or empty result leaves packList empty, and the adapter then has no pages.
        if (fetchIconPacks != null && fetchIconPacks.size() > 0) {
            this.packList.addAll(fetchIconPacks);
        }
        // This has to run after packList is filled; on an empty list the lookup always yields 0.
        int indexOfPackage = indexOfPackage(intent.getStringExtra("pkgName"));
        this.adapter = new DetailPagerAdapter(getSupportFragmentManager(), this.packList);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setCurrentItem(indexOfPackage);
        // The listener is attached after setCurrentItem, so the initial positioning is not counted
        // as a swipe.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                EventTracker.trackEvent("theme_store", "theme_online_detail_page_action", "theme_detail_page_swipe");
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar arrow goes through onBackPressed so the "currentPosition" result is set
            // here too.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        EventTracker.trackPage("icon_pack_detail_page");
        super.onResume();
    }
}
