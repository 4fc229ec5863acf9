package com.zenrinor.launcher.theme;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.themelauncher.pokemon.R;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;

/**
 * A screen of the theme store: the store layout with its toolbar and drawer, whose entry for this screen is checked
 * while it shows; the other entries go through ThemeStoreRouter, and back closes an open drawer first.
 */
abstract class StoreDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private final int navId;
    private final int navIndex;
    private final String page;
    private final String visitTarget;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    StoreDrawerActivity(int navId, int navIndex, String page, String visitTarget) {
        this.navId = navId;
        this.navIndex = navIndex;
        this.page = page;
        this.visitTarget = visitTarget;
    }

    /** Sets the store layout with the title in the toolbar and the drawer beside it. */
    protected void setStoreContent(int titleId) {
        setContentView(R.layout.theme_store_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(titleId));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() != navId) {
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
        EventTracker.trackPage(page);
        navigationView.getMenu().getItem(navIndex).setChecked(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), visitTarget);
    }
}
