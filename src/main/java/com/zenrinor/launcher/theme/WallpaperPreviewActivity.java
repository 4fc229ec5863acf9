package com.zenrinor.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.themelauncher.pokemon.R;

/**
 * Full-screen look at a downloaded wallpaper (the "wallpaperInfo" extra); a tap closes it.
 */
public class WallpaperPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_preview_activity);
        ImageView image = (ImageView) findViewById(R.id.preview_image);
        WallpaperBean wallpaper = (WallpaperBean) getIntent().getSerializableExtra("wallpaperInfo");
        if (wallpaper != null && wallpaper.localFilePath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(wallpaper.localFilePath);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThemeStoreRouter.recordStoreVisit(getApplicationContext(), "target_wallpaper_preview");
    }
}
