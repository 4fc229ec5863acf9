/*
 * Hosts the online icon pack screen: an IconPackOnlineFragment in the content container, a toolbar
 * wired to a navigation drawer, and a download action in the menu. The drawer's theme, wallpaper,
 * local and favorite entries are handed to ThemeStoreRouter, and the drawer closes after any
 * selection. When a result arrives for request code 4 with a "currentPosition" extra, the fragment
 * is scrolled to half that index. Back closes an open drawer before it leaves the screen.
 */
package com.zenrinor.launcher.theme.iconpack;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.ThemeShopLocalActivity;
import com.zenrinor.launcher.theme.favorite.IconPackOnlineFragment;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.themelauncher.pokemon.R;

public class IconPackOnlineActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private IconPackOnlineFragment contentFragment;
    /**
     * The last page index reported back by a detail screen.
     */
    private int currentPosition;
    private NavigationView navigationView;
    private Toolbar toolbar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 4 with RESULT_OK (-1) is handled, and this branch expects the result
        // intent to carry extras.
        if (requestCode == 4 && resultCode == -1) {
            this.currentPosition = intent.getExtras().getInt("currentPosition", 0);
            if (this.contentFragment != null) {
                // The position is halved with integer division; for example, 7 becomes 3.
                this.contentFragment.scrollToPosition(this.currentPosition / 2);
            }
        }
    }

    /**
     * If the drawer is open, Back closes it and stays on this screen; otherwise the default Back
     * handling runs.
     */
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // 8388611 is Gravity.START
        if (drawerLayout.isDrawerOpen(8388611)) {
            drawerLayout.closeDrawer(8388611);
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.icon_pack_online_activity_main);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(getString(R.string.theme_icon_pack));
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState then sets the
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        this.navigationView.setNavigationItemSelectedListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        this.contentFragment = new IconPackOnlineFragment();
        // The fragment is also kept in contentFragment so onActivityResult can scroll it.
        transaction.replace(R.id.content, this.contentFragment);
        transaction.commit();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.theme_online_menu, menu);
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // These four items open another screen through the router. Any other item only closes the
        // drawer.
        switch (itemId) {
            case R.id.nav_theme:
            case R.id.nav_wallpaper:
            case R.id.nav_local:
            case R.id.nav_favorite:
                ThemeStoreRouter.startNavigationActivity(this, itemId);
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(8388611);
        // Returning true shows the tapped item as selected.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_download) {
            Intent intent = new Intent(this, ThemeShopLocalActivity.class);
            // Passes the value 2 in the "theme" extra to the local shop activity.
            intent.putExtra("theme", 2);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        EventTracker.trackPage("icon_pack_online_page");
        // Re-checks the drawer item at index 2 every time the activity resumes, so it stays
        // checked after the user returns from another screen.
        this.navigationView.getMenu().getItem(2).setChecked(true);
    }
}
