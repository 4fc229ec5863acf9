/*
 * Lists live wallpapers in a vertical RecyclerView fed by LiveWallpaperAdapter, under a toolbar
 * whose back arrow closes the screen. Data loads on resume only while the adapter is still empty.
 * Leaving the screen records store visits through ThemeStoreRouter, one on each pause and another
 * on destroy.
 */
package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.adapter.LiveWallpaperAdapter;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.themelauncher.pokemon.R;

public class LiveWallpaperActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    private LiveWallpaperAdapter adapter;

    private Toolbar toolbar;

    /**
     * Opens the screen with a plain intent; onCreate reads no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LiveWallpaperActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_live_wallpaper_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.theme_title_live_wallpaper));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        adapter = new LiveWallpaperAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recorded on destroy under a different target than the pause visit, so closing the screen
        // logs both.
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_wallpaper_online_list");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow finishes the activity, and the item is still passed on to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_live_wallpaper");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackScreen("live_wallpaper_page");
        // The empty check stops a return to this screen from loading the list a second time.
        if (adapter.getItemCount() == 0) {
            adapter.loadData();
        }
    }
}
