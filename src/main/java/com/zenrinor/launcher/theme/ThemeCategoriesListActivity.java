/*
 * Shows the themes of one category in a ThemeListFragment, titled by the "categories" extra and
 * filtered by the "id" extra passed to the fragment. When a detail screen returns its pager
 * position, the list scrolls back near that theme. Store visits are recorded on pause and on
 * destroy.
 */
package com.zenrinor.launcher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.launcher.theme.favorite.ThemeListFragment;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.themelauncher.pokemon.R;

public class ThemeCategoriesListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ThemeListFragment themeListFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 with RESULT_OK carries "currentPosition", the key ThemeDetailActivity
        // sets on back. The list scrolls to half that index, so 7 gives 3 by integer division.
        if (requestCode == 0x4 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int currentPosition = bundle.getInt("currentPosition", 0);
            themeListFragment.scrollToPosition(currentPosition / 2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_categories_list_activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Intent intent = getIntent();
        String categoriesTag = intent.getStringExtra("categories");
        String tagName = intent.getStringExtra("id");
        toolbar.setTitle(categoriesTag);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        // Kept in a field so onActivityResult can scroll it.
        themeListFragment = ThemeListFragment.newInstance(tagName);
        fragTransaction.replace(R.id.content, themeListFragment).commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy and pause record different targets, so leaving the screen logs both.
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_theme_online_list");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_theme_category_list");
    }
}
