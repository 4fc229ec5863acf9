/*
 * Shows a full-screen native ad with a skip countdown, then opens the theme or wallpaper store
 * portal chosen by the "start_key" extra. onCreate reads the key, binds the views, starts the ad
 * load and schedules the first countdown tick on the main-thread Handler. Each tick reschedules
 * itself until the count runs out. exitAd is reached from the last tick or from a tap on the
 * countdown text; it opens the portal, finishes and cancels the pending tick.
 */
package com.zenrinor.launcher.theme;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener2;
import com.zenrinor.launcher.theme.nativead.ThemeStoreRouter;
import com.themelauncher.pokemon.R;

public class LoadAdActivity extends AppCompatActivity {

    private TextView remainTimeView;

    private String startKey;
    private String skipText;

    private RelativeLayout adContainer;
    private ImageView adImageView;
    private TextView adTitleView;
    private ImageView adIconView;
    private TextView adSummaryView;
    private TextView storeIconView;
    private TextView adTagView;
    /**
     * Seconds shown on the skip label. The first tick fires after 1 s and shows 6, the sixth shows
     * 1 at 6 s, and the seventh exits at 7 s.
     */
    private int countdown = 6;

    /**
     * Created on the UI thread, so the ticks run there and may update views.
     */
    private Handler handler = new Handler();
    /**
     * Always the most recently posted tick, because startCountdown replaces it before posting;
     * removeCallbacks on it cancels the pending one.
     */
    private Runnable countdownRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_ad_layout);
        if (getIntent() != null) {
            startKey = getIntent().getStringExtra("start_key");
        }
        initViews();

        startCountdown();
    }

    private void initViews() {
        remainTimeView = (TextView) findViewById(R.id.remain_time_tv);
        remainTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitAd(startKey);
            }
        });
        skipText = getString(R.string.skip_ad_string);
        adImageView = (ImageView) findViewById(R.id.battery_ad_iv);
        adTitleView = (TextView) findViewById(R.id.battery_ad_title);
        adIconView = (ImageView) findViewById(R.id.battery_ad_icon);
        adSummaryView = (TextView) findViewById(R.id.battery_ad_summary);
        adContainer = (RelativeLayout) findViewById(R.id.battery_ad_main_rl);
        storeIconView = (TextView) findViewById(R.id.theme_store_icon);
        adTagView = (TextView) findViewById(R.id.ad_tag);
        // setCompoundDrawables uses the drawable's own bounds, so a 48 dp square is set first.
        // Other keys keep the icon from the layout.
        if (!TextUtils.isEmpty(startKey) && startKey.equals("wallPaper")) {
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.wallpaper);
            int size = ActivityLauncher.dpToPx(this, 48.0F);
            drawable.setBounds(0, 0, size, size);
            storeIconView.setCompoundDrawables(drawable, null, null, null);
        }
        loadNativeAd();
    }

    /**
     * "theme" and "wallPaper" open their store portal; any other key only closes the screen.
     */
    private void exitAd(String startKey) {
        switch (startKey) {
            case "theme":
                ThemeStoreRouter.openPortal(this, "portal_theme");
                break;
            case "wallPaper":
                ThemeStoreRouter.openPortal(this, "portal_wallpaper");
                break;
        }
        finish();
        // Removing the pending tick stops it from reaching exitAd a second time after finish.
        handler.removeCallbacks(countdownRunnable);
    }

    private void loadNativeAd() {
        // The container is shown before any ad arrives; the ad tag becomes visible only once an ad
        // has been bound.
        adContainer.setVisibility(View.VISIBLE);
        AdLoader.loadAdBean(this, AdLoader.placementIdL, new NativeAdListener2() {
            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean fbNativeAdBean) {
                String title = fbNativeAdBean.title;
                String coverImgUrl = fbNativeAdBean.coverImgUrl;
                String iconForAdUrl = fbNativeAdBean.iconForAdUrl;
                String textForAdBody = fbNativeAdBean.textForAdBody;
                adTitleView.setText(title);
                Glide.with(getApplicationContext()).load(coverImgUrl).into(adImageView);
                Glide.with(getApplicationContext()).load(iconForAdUrl).into(adIconView);
                adSummaryView.setText(textForAdBody);
                com.facebook.ads.NativeAd nativeAd = fbNativeAdBean.nativeAd;
                nativeAd.a(adContainer);
                adTagView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNativeAdClick(com.facebook.ads.a_2 nativeAd) {
                nativeAd.a();
            }

            @Override
            public void onNativeAdLoadError() {

            }
        });
    }

    private void startCountdown() {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (countdown > 0) {
                    remainTimeView.setText(countdown + " " + skipText);
                    // Schedules the next tick before the decrement below; that tick reads the
                    // field when it runs, so it sees the lowered value.
                    startCountdown();
                } else {
                    exitAd(startKey);
                }
                countdown--;
            }
        };
        handler.postDelayed(countdownRunnable, 1000L);
    }

    @Override
    protected void onDestroy() {
        // Covers leaving by the back key or any other way in which exitAd's own removal did not
        // run.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }


}
