package com.zenrinor.launcher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.launcher.theme.favorite.WallpaperOnlineFragment;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.themelauncher.pokemon.R;

/**
 * Online wallpapers of one category or tag: the title is "categories", the list is for "id".
 */
public class WallpaperCategoriesListActivity extends AppCompatActivity {
    private WallpaperOnlineFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_categories_list_activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Intent intent = getIntent();
        toolbar.setTitle(intent.getStringExtra("categories"));
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        listFragment = WallpaperOnlineFragment.newInstance(intent.getStringExtra("id"));
        getSupportFragmentManager().beginTransaction().replace(R.id.content, listFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            listFragment.scrollToPosition(data.getIntExtra("currentPosition", 0) / 2);
        }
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
    protected void onPause() {
        super.onPause();
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_wallpaper_category_list");
    }
}
