package com.zenrinor.launcher.theme;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zenrinor.launcher.theme.favorite.FavoriteThemeFragment;
import com.zenrinor.launcher.theme.favorite.IconPackFavoriteFragment;
import com.zenrinor.launcher.theme.favorite.WallpaperFavoriteFragment;
import com.themelauncher.pokemon.R;

/**
 * The user's favorites: wallpapers, themes and icon packs in three tabs.
 */
public class ThemeShopFavoriteActivity extends StoreDrawerActivity {
    public ThemeShopFavoriteActivity() {
        super(R.id.nav_favorite, 4, "theme_favorite_page", "target_theme_shop_favorite");
    }

    private static final int[] TITLES = {R.string.theme_title_wallpaper, R.string.theme_title_theme,
            R.string.theme_title_icon_pack};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStoreContent(R.string.theme_title_favorite);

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

}
