package com.zenrinor.launcher.theme;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.zenrinor.launcher.theme.adapter.ThemeTabsAdapter;
import com.themelauncher.pokemon.R;

/**
 * What is on the phone: wallpapers, themes and icon packs in three tabs. The int extra "theme"
 * picks the tab shown first. Storage access (request code 10) is asked here, and the answer goes
 * to every tab.
 */
public class ThemeShopLocalActivity extends StoreDrawerActivity {
    public ThemeShopLocalActivity() {
        super(R.id.nav_local, 3, "theme_local_page", "target_theme_Shop_local_list");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStoreContent(R.string.theme_title_local);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content);
        ThemeTabsAdapter adapter = new ThemeTabsAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        int tab = getIntent().getIntExtra("theme", 0);
        if (tab >= 0 && tab < adapter.getCount()) {
            viewPager.setCurrentItem(tab);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
