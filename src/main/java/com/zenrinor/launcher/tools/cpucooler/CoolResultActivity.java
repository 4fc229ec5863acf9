/*
 * Shows the cooling tool's result screen. onCreate binds the views, reads the animAction extra to
 * pick which snow animation to play, and requests a native ad for the ad area. When the snow
 * animation ends, the result layout is revealed. For action 0 it also saves a start time and runs
 * a once-per-second countdown on the result layout until it reaches zero. Countdown state lives in
 * countdownSeconds and countdownTick, which onDestroy cancels, while onResume and onPause start
 * and stop the shimmer.
 */
package com.zenrinor.launcher.tools.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener2;
import com.zenrinor.launcher.tools.cpucooler.launcher.CoolerStarter;
import com.zenrinor.launcher.tools.cpucooler.ui.CoolResultLayout;
import com.zenrinor.launcher.tools.cpucooler.ui.MainTitle;
import com.zenrinor.launcher.tools.cpucooler.ui.ShimmerFrameLayout;
import com.zenrinor.launcher.tools.cpucooler.ui.SnowAnimLayout;
import com.zenrinor.launcher.util.NetworkUtils;
import com.facebook.ads.m;
import com.themelauncher.pokemon.R;

public class CoolResultActivity extends AppCompatActivity {
    private SnowAnimLayout snowAnimLayout;
    private TextView coolDownText;
    private MainTitle mainTitle;
    private CoolResultLayout coolResultLayout;
    private ShimmerFrameLayout shimmerLayout;

    private m nativeAd;
    private PercentRelativeLayout adLayout;
    private ImageView adCoverImage;
    private ImageView adIconImage;
    private TextView adTitleText;
    private TextView adBodyText;
    private TextView adInstallText;

    /**
     * Decremented on every startCountdown call and never reset, so the countdown runs once per
     * activity instance.
     */
    private long countdownSeconds = 30;
    private String pendingText = null;
    /**
     * A single shared instance, so that onDestroy removes exactly the callback that startCountdown
     * posts on coolResultLayout.
     */
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            startCountdown();
        }
    };

    /**
     * Only plays when the snow layout supplies an animator set; with null, the result layout is
     * never revealed and no countdown starts.
     */
    private void playResultAnimation(final int action) {
        AnimatorSet animatorSet = snowAnimLayout.getSnowAnimSet();
        if (animatorSet != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    snowAnimLayout.onSnowAnimStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    snowAnimLayout.onSnowAnimEnd();
                    coolResultLayout.setVisibility(View.VISIBLE);
                    coolResultLayout.startAnimation(action);

                    // Only action 0 saves the current time under cool_start and starts the
                    // countdown; actions 97, 98 and 99 show the result without it.
                    if (action == 0) {
                        NetworkUtils.putValue(getApplicationContext(), LauncherApp.getPreferencesName(),
                                "cool_start", System.currentTimeMillis());
                        // Shows 30 without a unit, which the startCountdown call on the next line
                        // immediately replaces with "30 s".
                        coolResultLayout.setSecond(String.valueOf(30));
                        startCountdown();
                    }
                }
            });

            animatorSet.start();
        }

    }

    private void bindAdViews() {
        adLayout = (PercentRelativeLayout) findViewById(R.id.cool_result_ad_rl);
        adCoverImage = (ImageView) findViewById(R.id.cool_result_ad_cover_iv);
        adIconImage = (ImageView) findViewById(R.id.cool_result_ad_icon);
        adTitleText = (TextView) findViewById(R.id.cool_result_ad_title);
        adBodyText = (TextView) findViewById(R.id.cool_result_ad_body);
        adInstallText = (TextView) findViewById(R.id.cool_result_ad_install_tv);
    }

    private void loadNativeAd() {
        // The callback writes into the views found by bindAdViews, so that method must run before
        // this one.
        AdLoader.loadAdBean(this, AdLoader.placementId, new NativeAdListener2() {
            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean ad) {
                adLayout.setVisibility(View.VISIBLE);
                final String title = ad.title;
                String coverUrl = ad.coverImgUrl;
                final String iconUrl = ad.iconForAdUrl;
                String bodyText = ad.textForAdBody;
                String actionText = ad.actionBtnText;
                nativeAd = ad.nativeAd;
                adTitleText.setText(title);
                // An empty action text hides the install label instead of leaving a blank one.
                if (TextUtils.isEmpty(actionText)) {
                    adInstallText.setVisibility(View.GONE);
                } else {
                    adInstallText.setText(actionText);
                }
                adBodyText.setText(bodyText);
                Glide.with(getApplicationContext()).load(coverUrl).into(adCoverImage);
                Glide.with(getApplicationContext()).load(iconUrl).into(adIconImage);

                ad.nativeAd.a(adLayout);
            }

            @Override
            public void onNativeAdLoadError() {
            }

            @Override
            public void onNativeAdClick(com.facebook.ads.a_2 ad) {
                ad.a();
            }
        });
    }

    private void handleAnimAction() {
        Intent intent = getIntent();
        // A missing extra defaults to 0; values other than 0, 97, 98 and 99 match no case and play
        // no animation at all.
        int action = intent.getIntExtra("animAction", 0);
        Log.d(CoolResultActivity.class.getSimpleName(), "handleAction: " + action);
        switch (action) {
            case 0:
                playResultAnimation(0);
                break;
            case 99:
                playResultAnimation(99);
                break;
            case 98:
                playResultAnimation(98);
                break;
            case 97:
                // Case 97 swaps in the no-process message before the animation starts, so the
                // animation plays with the new text.
                coolDownText.setText(R.string.no_process_optimized_result_msg);
                playResultAnimation(97);
                break;
        }
    }

    /** Shows the remaining seconds and ticks once per second until zero. */
    public void startCountdown() {
        // Example starting at 30: the first call shows "30 s", leaves 29 and posts a tick one
        // second later. The call that shows "1 s" leaves 0, so no tick is posted and the snow flip
        // and random temperature play at once, about 29 seconds after the first call.
        coolResultLayout.setSecond(String.valueOf(countdownSeconds) + " s");

        countdownSeconds--;
        if (countdownSeconds > 0) {
            coolResultLayout.postDelayed(countdownTick, 1000);
        } else {
            coolResultLayout.playSnowFlip();
            coolResultLayout.showRandomTemperature();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_result);
        CoolerStarter.setFullScreen(this);
        EventTracker.logEvent("cooler_result");
        // coolDownText is looked up inside snowAnimLayout and mainTitle inside coolResultLayout,
        // so each parent must be found first.
        snowAnimLayout = (SnowAnimLayout) findViewById(R.id.layout_snow_anim);

        coolResultLayout = (CoolResultLayout) findViewById(R.id.cool_down_result);
        coolDownText = (TextView) snowAnimLayout.findViewById(R.id.tv_cool_down);
        mainTitle = (MainTitle) coolResultLayout.findViewById(R.id.main_title);
        mainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmerframe_layout);

        // Ad views are bound before loadNativeAd so its callback finds them set.
        bindAdViews();
        handleAnimAction();
        loadNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending tick so that startCountdown does not run after the activity is
        // destroyed.
        coolResultLayout.removeCallbacks(countdownTick);
        // nativeAd is set only by the load callback, so it stays null when no ad arrived.
        if (nativeAd != null) {
            nativeAd.a();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shimmer runs only while the activity is in the foreground; onResume restarts it.
        shimmerLayout.stopShimmer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shimmerLayout.startShimmer();
    }
}
