/*
 * Shows a full-screen charging screen over the lock screen and keeps it in step with battery, time
 * and date callbacks. SystemEventMonitor is created in initLocker with this activity as its
 * listener. Its battery intents go through updateBattery, which sets the ring, the colors, the
 * percent texts and the charging animation. A native ad is loaded only when shouldShowAd allows
 * it; it slides in with showAdAnimated, and a tap or drag on it runs hideAdAnimated. The settings
 * menu item opens LockSettingsFragment, and the fragment turns swipe-back off and on through
 * setPullToBackEnabled.
 */
package com.zenrinor.launcher.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.FragmentManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.battery.settings.LockSettingsFragment;
import com.zenrinor.launcher.battery.util.BatteryHelper;
import com.zenrinor.launcher.battery.util.BatteryPrefs;
import com.zenrinor.launcher.battery.view.CircularProgress;
import com.zenrinor.launcher.battery.view.DragAdViewLayout;
import com.zenrinor.launcher.battery.view.FlashTextView;
import com.zenrinor.launcher.battery.view.SwipeBackActivity;
import com.zenrinor.launcher.battery.view.SwipeConstants;
import com.zenrinor.launcher.simplelocker.event.EventListener;
import com.zenrinor.launcher.simplelocker.event.SystemEventMonitor;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener2;
import com.facebook.ads.m;
import com.themelauncher.pokemon.R;

/**
 * The main activity for the battery lock.
 */
public class BatteryActivity extends SwipeBackActivity implements EventListener {

    // Battery
    private CircularProgress circularProgress;
    private TextView timeText;
    private TextView dateText;
    private TextView speedText;
    private TextView continuousText;
    private TextView trickleText;
    private TextView chargingTimeText;
    private TextView chargingPercentText;
    private TextView centerPercentText;
    private ImageView stateImage;
    private ImageView animImage;
    private ImageView backgroundImage;
    private LinearLayout stateLayout;
    private LinearLayout chargingStateLayout;
    private FrameLayout progressLayout;
    /**
     * Loaded in initChargingAnimator with animImage as its target. updateBattery starts it while
     * charging and cancels it otherwise, so it must exist before the first battery callback.
     */
    private Animator chargingAnimator;
    /**
     * Cached in initViews and read by updateBattery, updateBatteryColors and buildFullTimeSpan, so
     * it must be set before any battery update runs.
     */
    private Resources resources;
    private LinearLayout centerPercentLayout;
    // Tips
    private FlashTextView unlockTipsText;
    // Native Ad
    private m nativeAd;
    /**
     * The ad views are looked up only when shouldShowAd returned true in initAdViews; otherwise
     * they stay null. The methods that use them are reached only through the listeners set up in
     * that same branch.
     */
    private RelativeLayout adLayout;
    private ImageView adImage;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adSummary;
    private DragAdViewLayout dragAdLayout;
    /**
     * Created in initLocker and unregistered in onDestroy.
     */
    private SystemEventMonitor screenLocker;

    /**
     * 86,400,000 ms is 24 hours: the ad stays hidden this long after the user drags it away.
     */
    private static long adIntervalMillis = 86400000L;

    /**
     * Launch BatteryActivity if the battery lock feature is active.
     *
     * @param context The Context from which to launch the activity
     */
    public static void launchIfCharging(Context context) {
        // Nothing happens unless the battery lock preference is on. FLAG_ACTIVITY_NEW_TASK is
        // needed because the caller's Context may not be an Activity.
        if (BatteryPrefs.isBatteryLockActive(context)) {
            Intent intent = new Intent(context, BatteryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBatteryLevel(int percentage) {
        // NO-OP
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        // Every battery intent from the monitor is routed here; level-only and temperature
        // callbacks are ignored.
        updateBattery(intent);
    }

    @Override
    public void onTimeChanged(String currentTime) {
        timeText.setText(currentTime);
    }

    /**
     * LockSettingsFragment calls this to turn swipe-to-close off while it is shown and back on
     * when it closes.
     */
    public void setPullToBackEnabled(boolean enabled) {
        if (getSwipeBackLayout() != null) {
            getSwipeBackLayout().setEnablePullToBack(enabled);
        }
    }

    private void updateBattery(Intent intent) {
        // Missing level or scale extras default to 0 before BatteryHelper.computePercent turns
        // them into a percent.
        int percentage = BatteryHelper.computePercent(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // A full battery counts as charging, so a device that is plugged in at 100% keeps the
        // charging view rather than the large centered percent.
        boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
        circularProgress.setCircularProgress(percentage);
        circularProgress.setProgressColor(BatteryHelper.getLevelColor(resources, percentage));
        updateBatteryColors(percentage);
        chargingPercentText.setText(String.valueOf(percentage) + "%");
        if (isCharging) {
            // Checking isRunning keeps repeated battery broadcasts from restarting the animation
            // on every update.
            if (!chargingAnimator.isRunning()) {
                animImage.setVisibility(View.VISIBLE);
                chargingAnimator.start();
            }
            stateImage.setVisibility(View.VISIBLE);
            centerPercentLayout.setVisibility(View.INVISIBLE);
            chargingTimeText.setVisibility(View.VISIBLE);
            chargingPercentText.setVisibility(View.VISIBLE);
            String fullTime = BatteryHelper.buildFullTimeText(getApplicationContext(), intent, percentage);
            // The time text is handled in three cases. An empty text hides the line, the "battery
            // is full" string is shown plain, and any other text gets the two-color span.
            if (TextUtils.isEmpty(fullTime)) {
                chargingTimeText.setVisibility(View.INVISIBLE);
            } else if (resources.getString(R.string.battery_is_full).equals(fullTime)) {
                chargingTimeText.setText(fullTime);
            } else {
                chargingTimeText.setText(buildFullTimeSpan(fullTime));
            }
        } else {
            // When not charging, the animation stops and the large centered percent replaces the
            // state icon and the charging texts.
            if (chargingAnimator.isRunning()) {
                animImage.setVisibility(View.INVISIBLE);
                chargingAnimator.cancel();
            }
            stateImage.setVisibility(View.INVISIBLE);
            centerPercentLayout.setVisibility(View.VISIBLE);
            centerPercentText.setText(String.valueOf(percentage));
            chargingTimeText.setVisibility(View.INVISIBLE);
            chargingPercentText.setVisibility(View.INVISIBLE);
        }
    }

    private void hideAdAnimated(final boolean isShieldAd) {
        // The ad disappears at once. The three layouts then run the "_reset" animators, which are
        // the reverse of the ones played in showAdAnimated.
        dragAdLayout.setVisibility(View.GONE);
        Animator scale = AnimatorInflater.loadAnimator(BatteryActivity.this,
                R.animator.battery_pb_layout_scale_reset);
        scale.setTarget(progressLayout);
        Animator tran = AnimatorInflater.loadAnimator(BatteryActivity.this,
                R.animator.battery_percent_layout_trans_y_reset);
        tran.setTarget(chargingStateLayout);
        Animator tran2 = AnimatorInflater.loadAnimator(BatteryActivity.this,
                R.animator.battery_pb_layout_trans_y_reset);
        tran2.setTarget(stateLayout);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scale, tran, tran2);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A drag (isShieldAd true) saves the current time, so shouldShowAd returns false
                // for the next adIntervalMillis. A tap keeps no record and only resets the drag
                // layout.
                if (isShieldAd) {
                    // Record when the ad was removed, so it stays hidden for a while.
                    BatteryPrefs.setLongPref(getApplicationContext(), "SHOW_ADS_KEY", System.currentTimeMillis());
                } else {
                    dragAdLayout.reset();
                }
            }
        });
    }

    /**
     * Colors the leading battery_full_time_start_text white and the rest of the text gray.
     * fullTime must begin with that text and be at least as long. Example: a 9-character start
     * text in a 15-character fullTime gives white for [0,9) and gray for [9,15).
     */
    private SpannableStringBuilder buildFullTimeSpan(String fullTime) {
        SpannableStringBuilder builder = new SpannableStringBuilder(fullTime);
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
        ForegroundColorSpan grayishSpan = new ForegroundColorSpan(resources.getColor(R.color.settings_set_def_text_color));
        String startText = resources.getString(R.string.battery_full_time_start_text);
        // [0, start text length) -> white
        builder.setSpan(whiteSpan, 0, startText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // [start text length, full time length) -> grayish
        builder.setSpan(grayishSpan, startText.length(), fullTime.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Picks the highlight stage from the percent. Below 80, only "speed" is tinted with the level
     * color. From 80 to 94, "continuous" is tinted as well. At 95 and above, all three are tinted.
     * Example: at 85, speed and continuous take the level color, trickle stays white, and
     * stateImage shows the continuous icon.
     */
    private void updateBatteryColors(int percentage) {
        Drawable speed;
        Drawable continuous;
        Drawable trickle;
        if (percentage < 80) {
            speed = BatteryHelper.tintDrawable(resources, resources.getDrawable(R.drawable.battery_charging_speed), percentage);
            continuous = BatteryHelper.whiteTint(resources.getDrawable(R.drawable.battery_continuous_normal));
            trickle = BatteryHelper.whiteTint(resources.getDrawable(R.drawable.battery_trickle_normal));
            stateImage.setImageDrawable(speed);
            speedText.setTextColor(BatteryHelper.getLevelColor(resources, percentage));
            continuousText.setTextColor(Color.WHITE);
            trickleText.setTextColor(Color.WHITE);
        } else if (percentage < 95) {
            speed = BatteryHelper.tintDrawable(resources, resources.getDrawable(R.drawable.battery_charging_speed), percentage);
            continuous = BatteryHelper.tintDrawable(resources, resources.getDrawable(R.drawable.battery_continuous_normal), percentage);
            trickle = BatteryHelper.whiteTint(resources.getDrawable(R.drawable.battery_trickle_normal));
            stateImage.setImageDrawable(continuous);
            speedText.setTextColor(BatteryHelper.getLevelColor(resources, percentage));
            continuousText.setTextColor(BatteryHelper.getLevelColor(resources, percentage));
            trickleText.setTextColor(Color.WHITE);
        } else {
            speed = BatteryHelper.tintDrawable(resources, resources.getDrawable(R.drawable.battery_charging_speed), percentage);
            continuous = BatteryHelper.tintDrawable(resources, resources.getDrawable(R.drawable.battery_continuous_normal), percentage);
            trickle = BatteryHelper.tintDrawable(resources, resources.getDrawable(R.drawable.battery_trickle_normal), percentage);
            stateImage.setImageDrawable(trickle);
            speedText.setTextColor(BatteryHelper.getLevelColor(resources, percentage));
            continuousText.setTextColor(BatteryHelper.getLevelColor(resources, percentage));
            trickleText.setTextColor(BatteryHelper.getLevelColor(resources, percentage));
        }
        // Each stage icon is drawn above its label as the top compound drawable.
        speedText.setCompoundDrawablesWithIntrinsicBounds(null, speed, null, null);
        continuousText.setCompoundDrawablesWithIntrinsicBounds(null, continuous, null, null);
        trickleText.setCompoundDrawablesWithIntrinsicBounds(null, trickle, null, null);
    }

    private void initAdViews() {
        // The check is made once, when the views are set up. An ad dismissed while the screen is
        // open stays off only through the GONE visibility set in hideAdAnimated.
        boolean shouldShowAd = shouldShowAd();
        if (shouldShowAd) {
            adLayout = (RelativeLayout) findViewById(R.id.battery_ad_main_rl);
            adImage = (ImageView) findViewById(R.id.battery_ad_iv);
            adIcon = (ImageView) findViewById(R.id.battery_ad_icon);
            adTitle = (TextView) findViewById(R.id.battery_ad_title);
            adSummary = (TextView) findViewById(R.id.battery_ad_summary);
            dragAdLayout = (DragAdViewLayout) findViewById(R.id.battery_main_drag_layout);
            // Passes the ad's drag layout to the swipe-back layout via setRangeView.
            getSwipeBackLayout().setRangeView(dragAdLayout);
            dragAdLayout.setOnDragListener(new DragAdViewLayout.OnDragListener() {
                @Override
                public void onTap() {
                    // A tap hides the ad without saving a timestamp, then performClick runs the
                    // layout's own click handling.
                    hideAdAnimated(false);
                    dragAdLayout.performClick();
                }

                @Override
                public void onDragged() {
                    // A drag logs an analytics event and hides the ad with the timestamp saved.
                    EventTracker.sendEvent("battery_charging", "battery_remove_ad_action");
                    hideAdAnimated(true);
                }
            });
            loadNativeAd();
        }
    }

    private void loadNativeAd() {
        // Requests an ad for BATTERY_AD_SLOT. On load, the views are filled and the ad is animated
        // in. On a load error nothing is changed.
        AdLoader.loadAdBean(this, AdLoader.BATTERY_AD_SLOT,
                new NativeAdListener2() {
                    @Override
                    public void onNativeAdClick(com.facebook.ads.a_2 ad) {
                        ad.a();
                        hideAdAnimated(false);
                    }

                    @Override
                    public void onNativeAdLoaded(FacebookNativeAdBean nativeAdBean) {
                        // showAdAnimated is the last step, so any exception while filling the
                        // views leaves the ad unshown.
                        try {
                            String adName = nativeAdBean.title;
                            String imgForAdUrl = nativeAdBean.coverImgUrl;
                            String iconForAdUrl = nativeAdBean.iconForAdUrl;
                            String desc = nativeAdBean.textForAdBody;
                            nativeAd = nativeAdBean.nativeAd;
                            adTitle.setText(adName);
                            adSummary.setText(desc);
                            Glide.with(getApplicationContext())
                                    .load(imgForAdUrl)
                                    .into(adImage);
                            Glide.with(getApplicationContext())
                                    .load(iconForAdUrl)
                                    .into(adIcon);
                            nativeAd.a(dragAdLayout);
                            showAdAnimated();
                        } catch (Exception e) {
                            // The ad is simply not shown if anything fails here.
                        }
                    }

                    @Override
                    public void onNativeAdLoadError() {
                        // No-op
                    }
                });
    }

    /**
     * Example: with no saved timestamp the default is 0, so now - 0 is far above 24 hours and the
     * ad shows. One hour after a drag, the difference is 3,600,000, which is below 86,400,000, so
     * it does not show.
     */
    private boolean shouldShowAd() {
        long now = System.currentTimeMillis();
        long lastShownAdTs = BatteryPrefs.getLongPref(getApplicationContext(), "SHOW_ADS_KEY", 0);
        return now - lastShownAdTs > adIntervalMillis;
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED and FLAG_DISMISS_KEYGUARD let the screen appear over the keyguard. On
     * Lollipop and later, the content is also laid out behind transparent status and navigation
     * bars.
     */
    private void setupFullScreenWindow() {
        // Setup full-screen mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.transparent));
        }
    }

    private void updateTimeAndDate() {
        timeText.setText(BatteryHelper.formatCurrentTime(this));
        dateText.setText(BatteryHelper.formatCurrentDateTime(this));
    }

    private void initLocker() {
        // This activity serves as both the Context and the EventListener that gets battery, time,
        // date and home-key callbacks.
        screenLocker = new SystemEventMonitor(this, this);
    }

    private void initChargingAnimator() {
        chargingAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_charging_anim);
        chargingAnimator.setTarget(animImage);
        // The 1600 ms set here replaces whatever duration the animator resource declares.
        chargingAnimator.setDuration(1600L);
    }

    /**
     * The progress and state layouts move first. The drag layout becomes visible only when the set
     * ends, so the ad appears in the space they cleared.
     */
    private void showAdAnimated() {
        Animator scale = AnimatorInflater.loadAnimator(BatteryActivity.this,
                R.animator.battery_pb_layout_scale);
        scale.setTarget(progressLayout);
        Animator tran = AnimatorInflater.loadAnimator(BatteryActivity.this,
                R.animator.battery_percent_layout_trans_y);
        tran.setTarget(chargingStateLayout);
        Animator tran2 = AnimatorInflater.loadAnimator(BatteryActivity.this,
                R.animator.battery_pb_layout_trans_y);
        tran2.setTarget(stateLayout);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scale, tran, tran2);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dragAdLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does the same as the fragment branch of onBackPressed. It runs on pause so the settings page
     * is closed the next time the screen is shown.
     */
    private void closeSettingsFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            setPullToBackEnabled(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_battery_main;
    }

    @Override
    public void initViews() {
        setupFullScreenWindow();
        getSwipeBackLayout().setEnablePullToBack(true);
        setSwipeDirection(SwipeConstants.SwipeDirection.LEFT);
        Toolbar tool = (Toolbar) findViewById(R.id.battery_toolbar);
        this.setSupportActionBar(tool);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        resources = getResources();
        // Battery
        circularProgress = (CircularProgress) findViewById(R.id.battery_circular_pb);
        circularProgress.setProgressColor(getResources().getColor(R.color.colorAccent));
        timeText = (TextView) findViewById(R.id.battery_time);
        dateText = (TextView) findViewById(R.id.battery_date);
        speedText = (TextView) findViewById(R.id.battery_progress_speed);
        continuousText = (TextView) findViewById(R.id.battery_progress_continuous);
        trickleText = (TextView) findViewById(R.id.battery_progress_trickle);
        chargingTimeText = (TextView) findViewById(R.id.battery_charging_time);
        chargingPercentText = (TextView) findViewById(R.id.battery_charging_percent);
        stateImage = (ImageView) findViewById(R.id.battery_state_iv);
        animImage = (ImageView) findViewById(R.id.battery_anim_iv);
        backgroundImage = (ImageView) findViewById(R.id.battery_main_layout_bg);
        centerPercentLayout = (LinearLayout) findViewById(R.id.battery_center_percent_ll);
        centerPercentText = (TextView) findViewById(R.id.battery_center_percent_tv);
        progressLayout = (FrameLayout) findViewById(R.id.battery_pb_main_fl);
        stateLayout = (LinearLayout) findViewById(R.id.battery_state_main_ll);
        chargingStateLayout = (LinearLayout) findViewById(R.id.battery_charging_state_ll);
        // setupFullScreenWindow lays the content out behind the navigation bar. When the device
        // has one, the unlock tip's bottom margin is raised by the bar's height so the tip stays
        // above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ActivityLauncher.hasNavigationBar(this)) {
                unlockTipsText = (FlashTextView) findViewById(R.id.unlock_tips_text);
                int margin = (int) getResources().getDimension(R.dimen.settings_item_margin);
                ActivityLauncher.setMargins(unlockTipsText, 0,
                        margin, 0, ActivityLauncher.getNavigationBarHeight(this) + margin);
            }
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplication());
        // The background is a blurred copy of the current wallpaper, taken once here.
        backgroundImage.setImageBitmap(BatteryHelper.getBlurredWallpaper(wallpaperManager));
        updateTimeAndDate();
        initChargingAnimator();
        initAdViews();
        initLocker();
    }

    @Override
    public void onBatteryTemperature(int temperature) {
        // NO-OP
    }

    @Override
    public void onDateChanged(String currentDate) {
        dateText.setText(currentDate);
    }

    @Override
    public void onHomeKeyPressed() {
        // Pressing home closes the charging screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // Back first closes an open settings page and turns swipe-back on again. It leaves the
        // activity only when no settings page is on the back stack.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            setPullToBackEnabled(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.battery_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        screenLocker.unregister(this);
        // nativeAd is assigned only in onNativeAdLoaded, so it is null when no ad was loaded.
        if (nativeAd != null) {
            nativeAd.a();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id == R.id.battery_action_settings) {
            // The settings page replaces battery_charging_content. The fragment turns swipe-back
            // off itself in its onCreate.
            LockSettingsFragment.show(getFragmentManager(), R.id.battery_charging_content);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeSettingsFragment();
    }

    @Override
    protected void onResume() {
        EventTracker.sendPageView("battery_page");
        super.onResume();
    }
}
