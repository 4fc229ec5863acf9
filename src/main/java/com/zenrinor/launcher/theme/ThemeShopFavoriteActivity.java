package com.zenrinor.launcher.theme;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.favorite.FavoriteThemeFragment;
import com.zenrinor.launcher.theme.favorite.IconPackFavoriteFragment;
import com.zenrinor.launcher.theme.favorite.WallpaperFavoriteFragment;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.themelauncher.pokemon.R;

/**
 * The user's favorites: wallpapers, themes and icon packs in three tabs.
 */
public class ThemeShopFavoriteActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final int[] TITLES = {R.string.theme_title_wallpaper, R.string.theme_title_theme,
            R.string.theme_title_icon_pack};

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_store_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.theme_title_favorite));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return WallpaperFavoriteFragment.newInstance();
                } else if (position == 1) {
                    return FavoriteThemeFragment.newInstance();
                }
                return IconPackFavoriteFragment.newInstance();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.nav_favorite) {
            ThemeStoreRouter.startNavigationActivity(this, item.getItemId());
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackPage("theme_favorite_page");
        navigationView.getMenu().getItem(4).setChecked(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_theme_shop_favorite");
    }
}
