/*
 * Shows a swipeable pager with one IconPackLocalDetailFragment per icon pack returned by
 * IconPackDao.getIconPacks, opening on the pack named by the "pkgName" extra. onCreate loads the
 * list first, then builds the PackPagerAdapter over that same list, then positions the pager. The
 * toolbar's home arrow just finishes the activity without setting a result.
 */
package com.zenrinor.launcher.theme.iconpack;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.favorite.IconPackLocalDetailFragment;
import com.zenrinor.launcher.theme.wallpaper.IconPackDao;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class IconPackLocalDetailActivity extends AppCompatActivity {

    private PackPagerAdapter adapter;
    private IconPackDao iconPackManager;

    /**
     * onCreate replaces this with the DAO's list; the adapter keeps a reference to that same list.
     */
    private List<IconPackBean> packList = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * Linear search by package name. It returns 0 when the name is empty, the list is empty or
     * nothing matches, so the pager opens on its first page. For example, with packs [a, b], "b"
     * gives 1.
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

    @TargetApi(21)
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.icon_pack_detail_activity);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        this.toolbar.setBackgroundColor(0);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.iconPackManager = IconPackDao.getInstance(this);
        this.packList = this.iconPackManager.getIconPacks();
        // Must come after packList is assigned, or the lookup would search the initial empty list
        // and always return 0.
        int indexOfPackage = indexOfPackage(getIntent().getStringExtra("pkgName"));
        this.adapter = new PackPagerAdapter(getSupportFragmentManager(), this.packList);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.setAdapter(this.adapter);
        viewPager.setCurrentItem(indexOfPackage);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Only finishes the activity; no result is passed back to the caller.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        EventTracker.trackPage("icon_pack_local_detail_page");
    }

    /**
     * FragmentStatePagerAdapter creates page fragments on demand and may destroy off-screen ones
     * while saving their state, so getItem must be able to rebuild any page from its position
     * alone.
     */
    public class PackPagerAdapter extends FragmentStatePagerAdapter {

        private List<IconPackBean> packs;

        public PackPagerAdapter(FragmentManager fragmentManager, List<IconPackBean> list) {
            super(fragmentManager);
            this.packs = list;
        }

        // Builds the page fragment for the given position
        @Override
        public Fragment getItem(int position) {
            // Each fragment gets both its page index and the pack at that index.
            return IconPackLocalDetailFragment.newInstance(position, this.packs.get(position));
        }

        public int getCount() {
            // Reads the shared list each time, so the page count follows the list's current size.
            return this.packs.size();
        }
    }
}
